package com.talvalor.gislib3.utils;

import java.awt.geom.Point2D;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.measure.unit.Unit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * General helpers of the library: XML, numbers, units, distances, ids, dates and file names.
 */
public class Utils
{
    /**
     * Returns the text of the first descendant element named tag, or null when there is none or
     * it holds no text.
     */
    public static String getSimpleElemValueAsStr(Element parent, String tag)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() <= 0)
            return null;
        Node child = nodes.item(0).getFirstChild();
        if (child instanceof CharacterData)
            return ((CharacterData) child).getData();
        return null;
    }

    public static Document loadXMLFromString(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Escapes the XML special characters; blank text gives null.
     */
    public static String getXmlFormattedText(String text)
    {
        if (text == null || text.trim().length() <= 0)
            return null;
        // "&" first, so the entities added below are not escaped again
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                   .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Rounds half up to the given number of decimals. Example: (2.50, 2, false) gives "2.5" and
     * (2.5, 2, true) gives "2.50".
     *
     * @param keepZeros  true keeps trailing zeros up to the given number of decimals
     */
    public static String roundValue(double value, int digits, boolean keepZeros)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        BigDecimal bd = BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP);
        if (!keepZeros)
            bd = bd.stripTrailingZeros();
        return bd.toPlainString();
    }

    @SuppressWarnings("unchecked")
    public static double convertUnits(Unit from, Unit to, double value)
    {
        return from.getConverterTo(to).convert(value);
    }

    /**
     * The "nice" values 1, 2, 5 times the power of ten of max that do not exceed it, in increasing
     * order; the last is the largest. Example: 1250 gives {1000}, 6000 gives {1000, 2000, 5000}.
     * A max that is not positive gives {0}.
     */
    public static double[] computeFineValues(double max)
    {
        if (!(max > 0) || Double.isInfinite(max))
            return new double[] { 0 };
        double pow = Math.pow(10, Math.floor(Math.log10(max)));
        ArrayList<Double> vec = new ArrayList<Double>();
        for (int m : new int[] { 1, 2, 5 })
        {
            if (m * pow <= max)
                vec.add(m * pow);
        }
        // rounding in log10 may put pow just above max
        if (vec.isEmpty())
            vec.add(pow / 10 * 5);
        double[] res = new double[vec.size()];
        for (int i = 0; i < res.length; i++)
            res[i] = vec.get(i);
        return res;
    }

    /**
     * A distance in metres as a label: "1 km" from 1000 m up, else "500 m".
     */
    public static String getDistanceAsStr(double metres, int digits)
    {
        if (Math.abs(metres) >= 1000)
            return roundValue(metres / 1000, digits, false) + " km";
        return roundValue(metres, digits, false) + " m";
    }

    /**
     * The length of the polyline through the points, in their own units.
     */
    public static double getDistanceOnPlane(ArrayList<Point2D> points)
    {
        double sum = 0;
        for (int i = 1; i < points.size(); i++)
            sum += points.get(i - 1).distance(points.get(i));
        return sum;
    }

    /**
     * 32 lowercase hex digits, usable in an unquoted SQL identifier after a letter prefix.
     */
    public static String genUniqueID()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The current date and time in the given SimpleDateFormat pattern.
     */
    public static String getDateTime(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * The last component of a path or URL, with its extension. Example: "/data/dem.asc" and
     * "file:/data/dem.asc" give "dem.asc".
     */
    public static String getFileName(String path)
    {
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(pos + 1);
    }
}
