package org.geotools.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.HashSet;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.junit.jupiter.api.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.identity.FeatureId;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

class FilterFactoryImplTest
{
    private static final FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
    private static final GeometryFactory gf = new GeometryFactory();

    private static SimpleFeature point(String fid, double x, double y)
    {
        SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
        tb.setName("pts");
        tb.add("geom", com.vividsolutions.jts.geom.Point.class);
        tb.add("COLOR", String.class);
        SimpleFeatureType type = tb.buildFeatureType();
        SimpleFeatureBuilder fb = new SimpleFeatureBuilder(type);
        fb.add(gf.createPoint(new Coordinate(x, y)));
        fb.add("#00FF00");
        return fb.buildFeature(fid);
    }

    @Test
    void idFilterPassesTheListedFeaturesOnly()
    {
        HashSet<FeatureId> ids = new HashSet<FeatureId>();
        ids.add(ff.featureId("pts.1"));
        ids.add(ff.featureId("pts.1"));
        ids.add(ff.featureId("pts.3"));
        Filter filter = ff.id(ids);
        assertEquals(2, ids.size());
        assertTrue(filter.evaluate(point("pts.1", 0, 0)));
        assertTrue(filter.evaluate(point("pts.3", 0, 0)));
        assertFalse(filter.evaluate(point("pts.2", 0, 0)));
    }

    @Test
    void intersectsTestsTheFeatureGeometryAgainstTheLiteral()
    {
        Expression box = ff.literal(gf.toGeometry(new Envelope(0, 10, 0, 10)));
        Filter byName = ff.intersects(ff.property("geom"), box);
        // the project falls back to "the_geom" when the schema names no geometry: the default geometry is used
        Filter byFallback = ff.intersects(ff.property("the_geom"), box);
        assertTrue(byName.evaluate(point("pts.1", 5, 10)));
        assertTrue(byFallback.evaluate(point("pts.1", 5, 5)));
        assertFalse(byName.evaluate(point("pts.2", 11, 5)));
        assertFalse(byFallback.evaluate(point("pts.2", 11, 5)));
    }

    /** A function built like the project's ColorLookupFunction: params filled in the constructor, colours converted on request. */
    static class ColorOf extends FunctionExpressionImpl
    {
        ColorOf(Expression e)
        {
            super("ColorOf");
            this.params.add(e);
        }

        public Object evaluate(Object feature)
        {
            return this.params.get(0).evaluate(feature, Color.class);
        }
    }

    @Test
    void expressionsEvaluatePropertiesAndConvertColours()
    {
        Expression colour = new ColorOf(ff.property("COLOR"));
        assertEquals(Color.GREEN, colour.evaluate(point("pts.1", 0, 0)));
        assertEquals("#00FF00", colour.evaluate(point("pts.1", 0, 0), String.class));
        assertEquals(Float.valueOf(2.5f), ff.literal(2.5).evaluate(null, Float.class));
        assertNull(Expression.NIL.evaluate(point("pts.1", 0, 0), Color.class));
    }
}
