/*
 * Wraps a single expression parameter as a function named "CLF" whose evaluate casts that
 * expression's result for a feature to a Color. Any failure is printed to standard error and white
 * is returned instead.
 */
package com.talvalor.gislib3.legend;

import java.awt.Color;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.FunctionExpressionImpl;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;

public class ColorLookupFunction extends FunctionExpressionImpl
{
    //ColorLookupFunction is taking an expression as input and returns its value as a Color (white on failure)

    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2(null);

    public ColorLookupFunction ()
    {
        super("CLF");
        this.fallback = filterFactory.literal(Color.WHITE);
    }

    public ColorLookupFunction (Expression llegRef)
    {
        super("CLF");
        this.params.add(llegRef);
        this.fallback = filterFactory.literal(Color.WHITE);
    }

    public int getArgCount()
    {
        return 1;
    }

    @Override
    public Object evaluate(Object feature)
    {
        Color  fillColor = Color.WHITE;

        try
        {
            // The no-argument constructor leaves params empty, so get(0) throws and white is
            // returned. A result that is not a Color throws ClassCastException, which is caught
            // the same way.
            fillColor = (Color) this.params.get(0).evaluate(feature);

        }
        catch(Exception ex)
        {
            System.err.println("ColorLookupFunction.evaluate - " + ex.toString());
        }

        return fillColor;
    }
}
