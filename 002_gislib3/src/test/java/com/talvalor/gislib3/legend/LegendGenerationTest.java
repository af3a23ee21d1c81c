/*
 * Builds legends with MapLayerLegend's generators from small value arrays and checks how many
 * elements they get, which theme colour each element takes and which element getElemByValue
 * returns. Ranges, unique values and uniform segments are covered, along with the case of no
 * usable values and the width of the rendered legend image.
 */
package com.talvalor.gislib3.legend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The legends MapLayerLegend generates from data with ColorThemeFactory themes.
 */
class LegendGenerationTest
{
    /** A theme colour as the legend keeps it, with the default alpha 200. */
    private static Color themeColor(ColorTheme theme, int i)
    {
        // Colour equality includes alpha, so the theme colour must be rebuilt with the alpha the
        // legend stores before comparing.
        Color c = theme.getColors().get(i);
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), 200);
    }

    @Test
    void rangeLegendSplitsTheDistinctValues()
    {
        ColorTheme theme = ColorThemeFactory.createSet2Theme();
        // Five distinct values 1..5, a null and a repeated 3 go into two classes; the asserts
        // place 1 in the first class and 3 and 5 in the second, and the second class takes theme
        // colour 1.
        MapLayerLegend leg = MapLayerLegend.generateVectorLegend(MapLayerLegend.LEG_TYPE_RANGE, 2, theme,
                                                                 new Object[] { 5, 1, 3, null, 2, 4, 3 });

        List<LegElem> elems = leg.getVecElems();
        assertEquals(2, elems.size());
        assertEquals(themeColor(theme, 1), elems.get(1).getFillColor());
        assertSame(elems.get(0), leg.getElemByValue(1));
        assertSame(elems.get(1), leg.getElemByValue(3));
        assertSame(elems.get(1), leg.getElemByValue(5));
    }

    @Test
    void rangeLegendOfOnlyNullsHasNoElements()
    {
        MapLayerLegend leg = MapLayerLegend.generateVectorLegend(MapLayerLegend.LEG_TYPE_RANGE, 8, ColorThemeFactory.createSet6Theme(),
                                                                 new Object[] { null, null });

        assertEquals(MapLayerLegend.LEG_TYPE_RANGE, leg.getType());
        // With no non-null values the element list is null, not empty, while the legend type is
        // still kept.
        assertNull(leg.getVecElems());
    }

    @Test
    void legendImageIsWideEnoughForTheDefaultText()
    {
        MapLayerLegend leg = MapLayerLegend.generateVectorLegend(MapLayerLegend.LEG_TYPE_INT, 1, ColorThemeFactory.createSet2Theme(),
                                                                 new Object[] { 1, 2 });
        leg.setDefText("All other land use classes");

        BufferedImage img = new MapLegendRenderer(3, leg, true).drawLegend();

        // The default text is measured with font metrics from a Graphics2D on the rendered image,
        // which is disposed at once since it serves only for measuring.
        Graphics2D g = img.createGraphics();
        // the row text starts 39 px from the left edge
        int textEnd = 39 + g.getFontMetrics().stringWidth(leg.getDefText());
        g.dispose();
        assertTrue(img.getWidth() >= textEnd, img.getWidth() + " < " + textEnd);
    }

    @Test
    void uniqueValueLegendReusesThemeColoursInTurn()
    {
        ColorTheme theme = ColorThemeFactory.createDarkTheme();
        // Twelve values with 9 and 0 repeated give ten elements; value 9, first in the input,
        // lands in element 9, so elements follow ascending value, and element 8 wraps round to
        // theme colour 0.
        MapLayerLegend leg = MapLayerLegend.generateVectorLegend(MapLayerLegend.LEG_TYPE_INT, 1, theme,
                                                                 new Object[] { 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 });

        List<LegElem> elems = leg.getVecElems();
        assertEquals(10, elems.size());
        assertEquals(themeColor(theme, 0), elems.get(8).getFillColor());
        assertSame(elems.get(9), leg.getElemByValue(9));
    }

    @Test
    void uniformSegmentsLegendCoversMinToMax()
    {
        ColorTheme theme = ColorThemeFactory.createSet6Theme();
        // Four segments over 0..10 are each 2.5 wide: 2.5 opens the second, the maximum 10 still
        // falls in the last, and -1, below the range, gets a fallback element with fill type -1
        // rather than null.
        MapLayerLegend leg = MapLayerLegend.generateUniformSegmentsLegend(4, theme, 0, 10);

        List<LegElem> elems = leg.getVecElems();
        assertEquals(4, elems.size());
        assertEquals(themeColor(theme, 3), elems.get(3).getFillColor());
        assertSame(elems.get(1), leg.getElemByValue(2.5));
        assertSame(elems.get(3), leg.getElemByValue(10));
        assertEquals(-1, leg.getElemByValue(-1).getFillType());
    }
}
