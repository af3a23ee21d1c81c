/*
 * Builds legends by hand, writes them with toXml (and once with toJson) and reads them back
 * through the XML constructors of MapLayerLegend and LayerLegInfo. The checks cover escaped text,
 * alpha, line dashes and fonts surviving the trip, a second write giving the same XML, and
 * getElemByValue still matching integer, range and string values after parsing.
 */
package com.talvalor.gislib3.legend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * A layer legend written with toXml and read back with the XML constructors.
 */
class LegendXmlTest
{
    /** One element per group of values, filled with a colour of its own. */
    private static MapLayerLegend legendOf(int type, Object[]... groups)
    {
        MapLayerLegend leg = new MapLayerLegend();
        leg.setType(type);
        ArrayList<LegElem> elems = new ArrayList<LegElem>();
        for (int i = 0; i < groups.length; i++)
        {
            LegElem elem = new LegElem();
            for (Object v : groups[i])
                elem.addValue(v);
            // Red steps 50, 100, 150 and so on; a sixth group would ask for 300, which
            // java.awt.Color rejects with IllegalArgumentException, so at most five groups fit.
            elem.setFillColor(new Color(50 * (i + 1), 0, 0));
            elems.add(elem);
        }
        leg.setVecElems(elems);
        return leg;
    }

    private static MapLayerLegend roundTrip(MapLayerLegend leg)
    {
        return new MapLayerLegend(leg.toXml());
    }

    @Test
    void legendSettingsSurviveXmlRoundTrip()
    {
        MapLayerLegend leg = legendOf(MapLayerLegend.LEG_TYPE_STR, new Object[] { "main" });
        LegElem elem = leg.getVecElems().get(0);
        // The label, the title and the layer ID carry & and < so that the round trip tests the
        // escaping of markup characters.
        elem.setTextLabel("Main & side");
        elem.setLineColor(Color.MAGENTA);
        elem.setFillType(1);
        leg.setTitle("Roads <2024>");
        leg.setDefLineWidth(3);
        leg.setDefLineType(new int[] { 4, 2 });
        leg.setDefLineColor(Color.BLUE);
        leg.setDefFillColor(new Color(10, 20, 30));
        leg.setDefPointType(MapLayerLegend.PTYPE_STAR);
        leg.setDefPointSize(7);
        leg.setDefText("Other");
        leg.setLabelFont(new Font("Serif", Font.BOLD, 12));
        leg.setLabelColor(Color.GREEN);
        leg.setLabelHaloColor(Color.YELLOW);
        // Alpha 120 turns up in the read-back fill colours of the element and the default alike,
        // replacing the opaque alpha they were set with.
        leg.setAlpha(120);
        LayerLegInfo info = new LayerLegInfo(3, leg, "kind", 4);
        info.setLayerID("roads & rails");

        LayerLegInfo back = new LayerLegInfo(info.toXml());

        MapLayerLegend bl = back.getLayerLegend();
        assertEquals("roads & rails", back.getLayerID());
        assertEquals("Roads <2024>", bl.getTitle());
        assertEquals("Main & side", bl.getVecElems().get(0).getTextLabel());
        assertEquals(new Color(50, 0, 0, 120), bl.getVecElems().get(0).getFillColor());
        assertEquals(new Color(10, 20, 30, 120), bl.getDefFillColor());
        assertArrayEquals(new int[] { 4, 2 }, bl.getDefLineType());
        assertEquals(new Font("Serif", Font.BOLD, 12), bl.getLabelFont());
        // Writing the read-back info again must give exactly the XML of the original, so nothing
        // is lost or reformatted on the way.
        assertEquals(info.toXml(), back.toXml());
    }

    @Test
    void unsetNoDataValueIsWrittenAsJsonNull()
    {
        // The two-argument constructor leaves noDataValue unset; the JSON must still write the
        // key, as null followed by a comma.
        String json = new LayerLegInfo(3, legendOf(MapLayerLegend.LEG_TYPE_STR, new Object[] { "main" })).toJson();

        assertTrue(json.contains("\"noDataValue\":null,"), json);
    }

    @Test
    void integerValuesStillMatchAfterRoundTrip()
    {
        MapLayerLegend back = roundTrip(legendOf(MapLayerLegend.LEG_TYPE_INT, new Object[] { 1, 3 }, new Object[] { -7 }));

        // Integer 3 finds the first element and the string "-7" the second, so after parsing a
        // value matches whether given as number or text; 5 is in no element and gets the fill type
        // -1 fallback.
        assertSame(back.getVecElems().get(0), back.getElemByValue(3));
        assertSame(back.getVecElems().get(1), back.getElemByValue("-7"));
        assertEquals(-1, back.getElemByValue(5).getFillType());
    }

    @Test
    void rangeAndStringValuesStillMatchAfterRoundTrip()
    {
        MapLayerLegend ranges = roundTrip(legendOf(MapLayerLegend.LEG_TYPE_RANGE,
            new Object[] { new DoubleRange(0, 2.5) }, new Object[] { new DoubleRange(2.5, 10) }));
        MapLayerLegend strings = roundTrip(legendOf(MapLayerLegend.LEG_TYPE_STR,
            new Object[] { "main", "side" }, new Object[] { "path" }));

        // The shared bound 2.5 resolves to the second range and 10, the top of the last range, to
        // the fallback; "SIDE" finding "side" shows the string lookup ignores case.
        assertSame(ranges.getVecElems().get(1), ranges.getElemByValue(2.5));
        assertEquals(-1, ranges.getElemByValue(10).getFillType());
        assertSame(strings.getVecElems().get(0), strings.getElemByValue("SIDE"));
        assertSame(strings.getVecElems().get(1), strings.getElemByValue("path"));
        assertEquals(-1, strings.getElemByValue("lane").getFillType());
    }
}
