package com.talvalor.gislib3.legend;

import com.talvalor.gislib3.utils.ImgUtils;
import com.talvalor.gislib3.utils.Utils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents metadata about one legend element.
 * 
 */
public class LegElem
{
    /**
     * Defaults here are repeated in toDefaults(); change both together.
     */
    private String              textLabel = null;
    private ArrayList<Object>   vecValue = null;
    private Color               lineColor = Color.BLACK;
    private int                 fillType = 0;
    private Color               fillColor = Color.WHITE;
    private BufferedImage       image = null;

    public LegElem()
    {
    }

    /**
     * Constructs a new LegElem.
     *
     * @param xml       xml
     */
    public LegElem(String xml)
    {
        // Any parse failure resets every field through toDefaults(), so a partly parsed element is
        // never kept.
        try {
            parseLegElem(xml);
        }
        catch (Exception ex) {
            System.err.println("LegElem.LegElem - " + ex.toString());
            toDefaults();
        }
    }

    /**
     * Constructs a new LegElem.
     *
     * @param parentNode   parentNode
     */
    public LegElem(Element parentNode)
    {
        try {
            parseLegElem(parentNode);
        }
        catch (Exception ex) {
            System.err.println("LegElem.LegElem - " + ex.toString());
            toDefaults();
        }
    }

    /**
     * Only the first LEGELEM in the document is read; any others are ignored.
     */
    private void parseLegElem(String xml) throws Exception
    {
        Document doc = Utils.loadXMLFromString(xml);
        NodeList nodes = doc.getElementsByTagName("LEGELEM");
        Element element = (Element) nodes.item(0);
        parseLegElem(element);
    }

    /**
     * Each tag is optional, and a missing one leaves the field's default. A FILLTYPE that is not
     * an integer throws, and the constructor then resets all fields.
     */
    private void parseLegElem(Element parentNode) throws Exception
    {
        String str;

        str = Utils.getSimpleElemValueAsStr(parentNode, "TLABEL");
        if (str != null)
            setTextLabel(str);

        str = Utils.getSimpleElemValueAsStr(parentNode, "LEVALUE");
        if (str != null)
            setVecValue(parseVecValue(str));

        str = Utils.getSimpleElemValueAsStr(parentNode, "LINECOLOR");
        if (str != null)
            setLineColor(ImgUtils.strToColor(str));

        str = Utils.getSimpleElemValueAsStr(parentNode, "FILLTYPE");
        if (str != null)
            setFillType(Integer.parseInt(str));

        str = Utils.getSimpleElemValueAsStr(parentNode, "FILLCOLOR");
        if (str != null)
            setFillColor(ImgUtils.strToColor(str));
    }

    /**
     * Example: "a,1:5" gives ["a", DoubleRange(1.0, 5.0)]. Numeric tokens without a colon, such as
     * "3", stay Strings; an integer legend compares them by their text. A malformed bound like "x:5"
     * throws.
     */
    private ArrayList<Object> parseVecValue(String value) throws Exception
    {
        if (value == null || value.length() <= 0)
            return null;

        String[]            tokens;

        tokens = value.split(",");
        if (tokens == null || tokens.length <= 0)
            return null;

        ArrayList<Object>   vec = new ArrayList<Object>();

        // "min:max" tokens become ranges, anything else is kept as text
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            String[] parts = token.split(":");
            // Parts after the second are ignored, so "1:2:3" becomes the range 1 to 2.
            if (parts != null && parts.length > 1) {
                double min = Double.parseDouble(parts[0]);
                double max = Double.parseDouble(parts[1]);
                DoubleRange dr = new DoubleRange(min, max);
                vec.add(dr);
            }
            else {
                vec.add(token);
            }
        }
        return vec;
    }

    /**
     * These values must match the field initializers so a failed parse looks like a newly built
     * element.
     */
    private void toDefaults()
    {
        textLabel = null;
        vecValue = null;
        lineColor = Color.BLACK;
        fillType = 0;
        fillColor = Color.WHITE;
        image = null;
    }

    /**
     * Sets the text label.
     *
     * @param value  value
     */
    public void setTextLabel(String value)
    {
        textLabel = value;
    }

    /**
     * Returns the text label.
     *
     * @return   the text label
     */
    public String getTextLabel()
    {
        return textLabel;
    }

    /**
     * Sets the vector values.
     *
     * @param  vec  vec
     */
    public void setVecValue(ArrayList<Object> vec)
    {
        // An empty list is stored as null, so callers test getVecValue() for null, not for
        // emptiness. A non-empty list is kept by reference, not copied.
        if (vec != null && vec.size() > 0)
            vecValue = vec;
        else
            vecValue = null;
    }

    /**
     * Adds a value to the vector values.
     *
     * @param  value  value
     */
    public void addValue(Object value)
    {
        if (vecValue == null)
            vecValue = new ArrayList<Object>();
        vecValue.add(value);
    }

    /**
     * Returns the vector values.
     *
     * @return    the vector values
     */
    public ArrayList<Object> getVecValue()
    {
        return vecValue;
    }

    /**
     * Sets the line color.
     *
     * @param  color  color
     */
    public void setLineColor(Color color)
    {
        lineColor = color;
    }

    /**
     * Returns the line color.
     *
     * @return    the line color
     */
    public Color getLineColor()
    {
        return lineColor;
    }

    /**
     * Sets the fill type.
     *
     * @param  type type
     */
    public void setFillType(int type)
    {
        fillType = type;
    }

    /**
     * Returns the fill type.
     *
     * @return    the fill type
     */
    public int getFillType()
    {
        return fillType;
    }

    /**
     * Sets the fill color.
     *
     * @param  color  color
     */
    public void setFillColor(Color color)
    {
        fillColor = color;
    }

    /**
     * Returns the fill color.
     *
     * @return    the fill color
     */
    public Color getFillColor()
    {
        return fillColor;
    }

    /**
     * Returns the paint fill (either the fill color or a paint made from the fill image).
     *
     * @return   the paint fill
     */
    public Paint getPaint()
    {
        // An image, when set, takes precedence over the fill color.
        if (image == null)
            return fillColor;
        return ImgUtils.createPaint(image);
    }

    /**
     * Returns the fill image.
     *
     * @return    the fill image
     */
    public BufferedImage getFillImage()
    {
        return image;
    }

    /**
     * Sets the fill image.
     *
     * @param  image  image
     */
    public void setFillImage(BufferedImage image)
    {
        this.image = image;
    }

    /**
     * Clones a LegElem.
     *
     * @return   the cloned LegElem
     */
    @Override
    public LegElem clone()
    {
        LegElem legElem = new LegElem();

        if (textLabel != null)
            legElem.setTextLabel(new String(textLabel));

        // Integers, Strings and DoubleRanges get fresh copies. Any other value object is shared
        // between the original and the clone.
        if (vecValue != null && vecValue.size() > 0) {
            ArrayList<Object> vv = new ArrayList<Object>();
            for (Object v : vecValue) {
                if (v instanceof Integer)
                    vv.add(new Integer(((Integer) v).intValue()));
                else if (v instanceof String)
                    vv.add(new String((String) v));
                else if (v instanceof DoubleRange) {
                    vv.add(((DoubleRange) v).clone());
                }
                else
                    vv.add(v);
            }
            legElem.setVecValue(vv);
        }

        Color   lcolor = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), lineColor.getAlpha());
        legElem.setLineColor(lcolor);
        legElem.setFillType(fillType);

        Color   fcolor = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), fillColor.getAlpha());
        legElem.setFillColor(fcolor);

        // The image is shared, not copied, so drawing into it affects both elements.
        legElem.setFillImage(image);

        return legElem;
    }

    /**
     * Returns the legend element as an XML string.
     *
     * @return     the legend element as an XML string
     */
    public String toXml()
    {
        // The fill image is not written, so a round trip through this XML drops it.
        String  xml = "<LEGELEM>";

        String label = Utils.getXmlFormattedText(textLabel);
        if (label != null)
            xml = xml + "<TLABEL>" + label + "</TLABEL>";

        if (vecValue != null && vecValue.size() > 0) {
            String str = "";
            for (int i = 0; i < vecValue.size(); i++) {
                if (i > 0)
                    str = str + ",";
                // Values are written with toString(), so they are read back by parseVecValue only
                // in its comma-separated, colon-range format.
                str = str + vecValue.get(i).toString();
            }
            str = Utils.getXmlFormattedText(str);
            if (str != null)
                xml = xml + "<LEVALUE>" + str + "</LEVALUE>";
        }
        xml = xml + "<LINECOLOR>" + ImgUtils.colorToStr(lineColor) + "</LINECOLOR>";
        xml = xml + "<FILLTYPE>" + fillType + "</FILLTYPE>";
        xml = xml + "<FILLCOLOR>" + ImgUtils.colorToStr(fillColor) + "</FILLCOLOR>";
        xml = xml + "</LEGELEM>";
        return xml;
    }

    /**
     * Returns the legend element as an JSON string.
     *
     * @return     the legend element as an JSON string
     */
    public String toJson()
    {
        String  json = "{";

        if (textLabel != null)
            json = json + "\"textLabel\":\"" + escapeJson(textLabel) + "\",";

        if (vecValue != null && vecValue.size() > 0) {
            String str = "";
            for (int i = 0; i < vecValue.size(); i++) {
                if (i > 0)
                    str = str + ",";
                Object obj = vecValue.get(i);
                // Integers and DoubleRanges are written as JSON values; Strings and any other value
                // are written as JSON strings of their text.
                if (obj instanceof Integer)
                    str = str + obj.toString();
                else if (obj instanceof String)
                    str = str + "\"" + escapeJson(obj.toString()) + "\"";
                else if (obj instanceof DoubleRange)
                    str = str + ((DoubleRange) obj).toJson();
                else
                    str = str + "\"" + escapeJson(String.valueOf(obj)) + "\"";
            }
            json = json + "\"vecValue\":[" + str + "],";
        }
        json = json + "\"lineColor\":[" + ImgUtils.colorToStr(lineColor) + "],";
        json = json + "\"fillType\":" + fillType + ",";
        json = json + "\"fillColor\":[" + ImgUtils.colorToStr(fillColor) + "]";
        json = json + "}";
        return json;
    }

    // Escapes characters that would break a JSON string literal.
    static String escapeJson(String text)
    {
        // The backslash is replaced first; otherwise the backslashes added for quotes and control
        // characters would themselves be doubled.
        return text.replace("\\", "\\\\").replace("\"", "\\\"")
                   .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }
}
