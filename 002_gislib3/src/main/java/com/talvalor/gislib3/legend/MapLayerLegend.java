/*
 * Holds the styling legend for one map layer: a legend type, an ordered list of LegElem entries,
 * and default line, fill, point and label styles. Lookups go through getElemByValue, which tests
 * values against each entry according to the legend type and falls back to a freshly built default
 * entry. The alpha field is shared state: every color setter combines its color with the current
 * alpha, and setAlpha reapplies the new alpha to all stored colors, including those inside the
 * entries. Instances come from XML (string or element), from toDefaults after a parse failure, or
 * from the static generators, and toXml writes the same tags the parser reads.
 */
package com.talvalor.gislib3.legend;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.ImgUtils;
import com.talvalor.gislib3.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapLayerLegend {

    /**
     * Legend type codes stored in type; elemContainsValue picks its matching rule from them, and
     * any other value makes every lookup fall back to the default entry.
     */
    public static final int LEG_TYPE_RANGE = 1;
    public static final int LEG_TYPE_INT = 2;
    public static final int LEG_TYPE_STR = 3;
    /**
     * Point shape codes; defPointType holds one of them and starts as PTYPE_CIRCLE.
     */
    public static final int PTYPE_CIRCLE = 10;
    public static final int PTYPE_CROSS = 11;
    public static final int PTYPE_SQUARE = 12;
    public static final int PTYPE_STAR = 13;
    public static final int PTYPE_TRIANGLE = 14;
    public static final int PTYPE_X = 15;
    private String title = null;//Название легенды
    private int type = -1;//Тип легенды(1-диапазонный, 2-числовой/целочисленный, 3-буквенный)
    private ArrayList<LegElem> vecElems = null;//Массив элементов легенды
    private int defLineWidth = 1;//Ширина обводки
    /**
     * A null or empty array means no pattern; getDefLineTypeAsFloatArr returns null in both cases.
     */
    private int[] defLineType = null;//Тип линии
    private Color defLineColor = Color.BLACK;//Цвет обводки
    private Color defFillColor = Color.WHITE;//Цвет заливки
    private int defPointType = PTYPE_CIRCLE;//Тип точки
    private float defPointSize = 5;//Размер точки
    private String defText = "Def. Color";//Текст легенды
    /**
     * Applied to every color this class stores; getAlphaNorm divides it by 255.
     */
    private int alpha = 200;//Прозрачность
    private Font labelFont = new Font("Arial", Font.PLAIN, 10);//Шрифт всех подписей
    private Color labelColor = Color.BLACK;//Цвет всех подписей
    private Color labelHaloColor = Color.WHITE;//Цвет гало всех подписей

    public MapLayerLegend() {
    }

    /**
     * Any exception while parsing, including a malformed number in one tag, is printed and then
     * toDefaults wipes every field, so a half-parsed legend is never kept.
     */
    public MapLayerLegend(String xml) {
        try {
            parseMapLayerLegend(xml);
        } catch (Exception ex) {
            System.err.println("MapLayerLegend.MapLayerLegend - " + ex.toString());
            toDefaults();
        }
    }

    public MapLayerLegend(Element parentElem) {
        try {
            parseMapLayerLegend(parentElem);
        } catch (Exception ex) {
            System.err.println("MapLayerLegend.MapLayerLegend - " + ex.toString());
            toDefaults();
        }
    }

    /**
     * Only the first MAPLEG element of the document is parsed; any further ones are ignored.
     */
    private void parseMapLayerLegend(String xml) throws Exception {
        Document doc;
        NodeList nodes;
        Element element;
        doc = Utils.loadXMLFromString(xml);
        nodes = doc.getElementsByTagName("MAPLEG");
        element = (Element) nodes.item(0);
        parseMapLayerLegend(element);
    }

    /**
     * Every tag is optional, and an absent tag keeps the field's current value. Entries are stored
     * before ALPHA is read, which is still correct because setAlpha reapplies the parsed alpha to
     * the entries and to all default colors afterwards.
     */
    private void parseMapLayerLegend(Element parentElem) throws Exception {
        String value;
        NodeList elemNodes;
        ArrayList<LegElem> elems;
        value = Utils.getSimpleElemValueAsStr(parentElem, "LEGTITLE");
        if (value != null) {
            this.setTitle(value);
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "LEGTYPE");
        if (value != null) {
            this.setType(Integer.parseInt(value));
        }
        // getElementsByTagName searches all descendants, so the LEGELEM entries that toXml wraps
        // in a LEGELEMS element are still found here.
        elemNodes = parentElem.getElementsByTagName("LEGELEM");
        if (elemNodes != null && elemNodes.getLength() > 0) {
            elems = new ArrayList<>();
            for (int i = 0; i < elemNodes.getLength(); i++) {
                elems.add(new LegElem((Element) elemNodes.item(i)));
            }
            if (elems.size() > 0) {
                this.setVecElems(elems);
            }
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFLINEWIDTH");
        if (value != null) {
            this.setDefLineWidth(Integer.parseInt(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFLINETYPE");
        if (value != null) {
            // The value is a comma-separated list of integers, e.g. "4, 2" becomes {4, 2}. A
            // non-numeric item throws NumberFormatException, which reaches the constructor and
            // resets the whole legend.
            String[] ltps = value.split(",");
            int[] lineType = new int[ltps.length];
            for (int i = 0; i < ltps.length; i++) {
                lineType[i] = Integer.parseInt(ltps[i].trim());
            }
            this.setDefLineType(lineType);
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFLINECOLOR");
        if (value != null) {
            this.setDefLineColor(ImgUtils.strToColor(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFFILLCOLOR");
        if (value != null) {
            this.setDefFillColor(ImgUtils.strToColor(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFPTTYPE");
        if (value != null) {
            this.setDefPointType(Integer.parseInt(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFPTSIZE");
        if (value != null) {
            this.setDefPointSize(Float.parseFloat(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "DEFTXT");
        if (value != null) {
            this.setDefText(value);
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "ALPHA");
        if (value != null) {
            this.setAlpha(Integer.parseInt(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "TLFONT");
        if (value != null) {
            this.setLabelFont(ImgUtils.strToFont(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "TLCOLOR");
        if (value != null) {
            this.setLabelColor(ImgUtils.strToColor(value));
        }
        value = Utils.getSimpleElemValueAsStr(parentElem, "TLHALOCOLOR");
        if (value != null) {
            this.setLabelHaloColor(ImgUtils.strToColor(value));
        }
    }

    /**
     * Must stay in step with the field initializers above, since a failed parse relies on it to
     * restore a freshly constructed state.
     */
    private void toDefaults() {
        title = null;//Название легенды
        type = -1;//Тип легенды(1-диапазонный, 2-числовой/целочисленный, 3-буквенный)
        vecElems = null;//Массив элементов легенды
        defLineWidth = 1;//Ширина обводки
        defLineType = null;//Тип линии
        defLineColor = Color.BLACK;//Цвет обводки
        defFillColor = Color.WHITE;//Цвет заливки
        defPointType = PTYPE_CIRCLE;//Тип точки
        defPointSize = 5;//Размер точки
        defText = "Def. Color";//Текст легенды
        alpha = 200;//Прозрачность
        labelFont = new Font("Arial", Font.PLAIN, 10);//Шрифт всех подписей
        labelColor = Color.BLACK;//Цвет всех подписей
        labelHaloColor = Color.WHITE;//Цвет гало всех подписей
    }

    /**
     * Built anew on each call, so callers may change the returned entry without affecting later
     * lookups. It carries no label and no values, fill type -1 and the default line and fill
     * colors.
     */
    private LegElem getDefLegElem() {
        LegElem elem = new LegElem();
        elem.setTextLabel(null);
        elem.setVecValue(null);
        elem.setLineColor(defLineColor);
        elem.setFillType(-1);
        elem.setFillColor(defFillColor);
        return elem;
    }

    /**
     * The rule depends on the legend type, not on the entry. A null value list, a value of the
     * wrong class for a string legend, or a value that does not parse as a number throws inside
     * the try; the exception is printed and the method returns false. An empty value list or an
     * unknown type also gives false.
     */
    private boolean elemContainsValue(LegElem elem, Object value) {
        try {
            ArrayList<Object> vv = elem.getVecValue();
            switch (type) {
                case LEG_TYPE_RANGE:
                    // only the first range of the element is checked
                    for (Object v : vv) {
                        DoubleRange dr = (DoubleRange) v;
                        Double d = Double.parseDouble(value.toString());
                        return dr.contains(d);
                    }
                    break;
                case LEG_TYPE_INT: {
                    Integer elemInt;
                    Integer valueInt;
                    for (Object v : vv) {
                        // Both sides are parsed as integers, so the entry value "5" matches the
                        // lookup value "05". A lookup value of "5.0" fails to parse and is
                        // reported as no match.
                        elemInt = Integer.valueOf(v.toString());
                        valueInt = Integer.parseInt(value.toString());
                        if (elemInt.intValue() == valueInt.intValue()) {
                            return true;
                        }
                    }
                    break;
                }
                case LEG_TYPE_STR: {
                    String elemStr, valueStr;
                    for (Object v : vv) {
                        // Matching ignores case, so an entry "Road" matches the lookup value
                        // "ROAD".
                        elemStr = (String) v;
                        valueStr = (String) value;
                        if (elemStr.equalsIgnoreCase(valueStr)) {
                            return true;
                        }
                    }
                    break;
                }
                default:
                    return false;
            }
        } catch (Exception ex) {
            System.err.println("MapLayerLegend.elemContainsValue - " + ex.toString());
        }
        return false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the caller's list itself rather than a copy, and changes the colors of the entries
     * inside it to carry this legend's current alpha.
     */
    public void setVecElems(ArrayList<LegElem> vecElems) {
        this.vecElems = vecElems;
        if (this.vecElems != null) {
            Color color;
            for (LegElem elem : vecElems) {
                color = elem.getLineColor();
                elem.setLineColor(ImgUtils.createColor(color, this.alpha));
                color = elem.getFillColor();
                elem.setFillColor(ImgUtils.createColor(color, this.alpha));
            }
        }
    }

    public ArrayList<LegElem> getVecElems() {
        return vecElems;
    }

    public void setDefLineWidth(int width) {
        defLineWidth = width;
    }

    public int getDefLineWidth() {
        return defLineWidth;
    }

    /**
     * A null color falls back to black. The color is then combined with the current alpha, so a
     * later setAlpha will replace that alpha again.
     */
    public void setDefLineColor(Color color) {
        if (color == null) {
            color = Color.BLACK;
        }
        this.defLineColor = ImgUtils.createColor(color, this.alpha);
    }

    public Color getDefLineColor() {
        return defLineColor;
    }

    public void setDefLineType(int[] type) {
        defLineType = type;
    }

    public int[] getDefLineType() {
        return defLineType;
    }

    /**
     * Widens the integer pattern to floats, e.g. {4, 2} becomes {4.0f, 2.0f}. Both a null and an
     * empty pattern give null.
     */
    public float[] getDefLineTypeAsFloatArr() {
        if (defLineType == null) {
            return null;
        }
        float[] res = new float[defLineType.length];
        for (int i = 0; i < defLineType.length; i++) {
            res[i] = defLineType[i];
        }
        if (res.length <= 0) {
            return null;
        }
        return res;
    }

    /**
     * A null color falls back to white before the current alpha is applied.
     */
    public void setDefFillColor(Color color) {
        if (color == null) {
            color = Color.WHITE;
        }
        this.defFillColor = ImgUtils.createColor(color, this.alpha);
    }

    public Color getDefFillColor() {
        return defFillColor;
    }

    public void setDefPointType(int pointType) {
        this.defPointType = pointType;
    }

    public int getDefPointType() {
        return defPointType;
    }

    /**
     * Clamps the size to the range 1..15: 0 or a negative size becomes 1, 20 becomes 15 and 7.5 is
     * kept.
     */
    public void setDefPointSize(float ptsize) {
        if (ptsize <= 0) {
            ptsize = 1;
        }
        if (ptsize > 15) {
            ptsize = 15;
        }
        defPointSize = ptsize;
    }

    public float getDefPointSize() {
        return defPointSize;
    }

    public void setDefText(String text) {
        defText = text;
    }

    public String getDefText() {
        return defText;
    }

    /**
     * The new value is not range-checked. It is reapplied to the four default and label colors and
     * to the line and fill color of every entry; the label font is unaffected.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        defLineColor = ImgUtils.createColor(defLineColor, alpha);
        defFillColor = ImgUtils.createColor(defFillColor, alpha);
        labelColor = ImgUtils.createColor(labelColor, alpha);
        labelHaloColor = ImgUtils.createColor(labelHaloColor, alpha);
        if (vecElems != null) {
            for (LegElem elem : vecElems) {
                Color color = elem.getLineColor();
                elem.setLineColor(ImgUtils.createColor(color, alpha));
                color = elem.getFillColor();
                elem.setFillColor(ImgUtils.createColor(color, alpha));
            }
        }
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Maps alpha to the 0..1 scale, e.g. the default 200 gives about 0.784.
     */
    public float getAlphaNorm() {
        return (alpha / 255f);
    }

    /**
     * A null font falls back to the same plain 10-point Arial used by toDefaults.
     */
    public void setLabelFont(Font font) {
        if (font == null) {
            font = new Font("Arial", Font.PLAIN, 10);
        }
        labelFont = font;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    /**
     * A null color falls back to black before the current alpha is applied.
     */
    public void setLabelColor(Color color) {
        if (color == null) {
            color = Color.BLACK;
        }
        this.labelColor = ImgUtils.createColor(color, this.alpha);
    }

    public Color getLabelColor() {
        return labelColor;
    }

    /**
     * A null color falls back to white before the current alpha is applied.
     */
    public void setLabelHaloColor(Color color) {
        if (color == null) {
            color = Color.WHITE;
        }
        this.labelHaloColor = ImgUtils.createColor(color, this.alpha);
    }

    public Color getLabelHaloColor() {
        return labelHaloColor;
    }

    /**
     * Entries are scanned in list order and the first match wins. It never returns null: a missing
     * list, a null value or no match all give a fresh default entry.
     */
    public LegElem getElemByValue(Object value) {
        if (vecElems == null || value == null) {
            return getDefLegElem();
        }
        for (LegElem elem : vecElems) {
            if (elemContainsValue(elem, value)) {
                return elem;
            }
        }
        return getDefLegElem();
    }

    /**
     * The result is index-aligned with the input and starts as one default entry per value.
     * Because each later matching entry overwrites the slot, the last match wins. For example,
     * with entries A covering 0..10 and B covering 5..20, the value 7 gives B here but A from the
     * single-value lookup.
     */
    public ArrayList<LegElem> getElemByValue(ArrayList<Object> vecValue) {
        ArrayList<LegElem> vec = new ArrayList<>();
        for (int i = 0; i < vecValue.size(); i++) {
            vec.add(getDefLegElem());
        }
        if (vecElems == null) {
            return vec;
        }
        for (LegElem elem : vecElems) {
            for (int j = 0; j < vecValue.size(); j++) {
                if (elemContainsValue(elem, vecValue.get(j))) {
                    vec.set(j, elem);
                }
            }
        }
        return vec;
    }

    /**
     * Assembles JSON by string concatenation. Every optional part ends with a comma and the last
     * field, labelHaloColor, ends with none, so the object stays well formed whether or not the
     * title, entries or line pattern are present. Colors are written as bracketed arrays built
     * from ImgUtils.colorToStr.
     */
    public String toJson() {
        String json = "{";
        if (title != null) {
            json += "\"title\":\"" + LegElem.escapeJson(title) + "\",";
        }
        json += "\"type\":" + type + ",";
        if (vecElems != null && vecElems.size() > 0) {
            String items = "";
            for (int i = 0; i < vecElems.size(); i++) {
                if (i > 0) {
                    items += ",";
                }
                items += vecElems.get(i).toJson();
            }
            json += "\"vecElems\":[" + items + "],";
        }
        json += "\"defLineWidth\":" + defLineWidth + ",";
        if (defLineType != null && defLineType.length > 0) {
            String items = "";
            for (int i = 0; i < defLineType.length; i++) {
                if (i > 0) {
                    items += ",";
                }
                items += defLineType[i];
            }
            json += "\"defLineType\":[" + items + "],";
        }
        json += "\"defLineColor\":[" + ImgUtils.colorToStr(defLineColor) + "],";
        json += "\"defFillColor\":[" + ImgUtils.colorToStr(defFillColor) + "],";
        json += "\"defPointType\":" + defPointType + ",";
        json += "\"defPointSize\":" + defPointSize + ",";
        json += "\"defText\":\"" + Utils.getXmlFormattedText(defText) + "\",";
        json += "\"alpha\":" + alpha + ",";
        json += "\"labelFont\":\"" + ImgUtils.fontToStr(labelFont) + "\",";
        json += "\"labelColor\":[" + ImgUtils.colorToStr(labelColor) + "],";
        json += "\"labelHaloColor\":[" + ImgUtils.colorToStr(labelHaloColor) + "]";
        json += "}";
        return json;
    }

    /**
     * Writes the same tags that parseMapLayerLegend reads, so its output can be passed back to the
     * string constructor. The colors written here already carry the alpha, and the parser combines
     * them with the ALPHA value again.
     */
    public String toXml() {
        String xml = "<MAPLEG>";
        if (title != null) {
            xml += "<LEGTITLE>" + Utils.getXmlFormattedText(title) + "</LEGTITLE>";
        }
        xml += "<LEGTYPE>" + type + "</LEGTYPE>";
        if (vecElems != null && vecElems.size() > 0) {
            String items = "";
            for (int i = 0; i < vecElems.size(); i++) {
                items += vecElems.get(i).toXml();
            }
            xml += "<LEGELEMS>" + items + "</LEGELEMS>";
        }
        xml += "<DEFLINEWIDTH>" + defLineWidth + "</DEFLINEWIDTH>";
        if (defLineType != null && defLineType.length > 0) {
            String items = "";
            for (int i = 0; i < defLineType.length; i++) {
                if (i > 0) {
                    items += ",";
                }
                items += defLineType[i];
            }
            xml += "<DEFLINETYPE>" + items + "</DEFLINETYPE>";
        }
        xml += "<DEFLINECOLOR>" + ImgUtils.colorToStr(defLineColor) + "</DEFLINECOLOR>";
        xml += "<DEFFILLCOLOR>" + ImgUtils.colorToStr(defFillColor) + "</DEFFILLCOLOR>";
        xml += "<DEFPTTYPE>" + defPointType + "</DEFPTTYPE>";
        xml += "<DEFPTSIZE>" + defPointSize + "</DEFPTSIZE>";
        xml += "<DEFTXT>" + Utils.getXmlFormattedText(defText) + "</DEFTXT>";
        xml += "<ALPHA>" + alpha + "</ALPHA>";
        xml += "<TLFONT>" + ImgUtils.fontToStr(labelFont) + "</TLFONT>";
        xml += "<TLCOLOR>" + ImgUtils.colorToStr(labelColor) + "</TLCOLOR>";
        xml += "<TLHALOCOLOR>" + ImgUtils.colorToStr(labelHaloColor) + "</TLHALOCOLOR>";
        xml += "</MAPLEG>";
        return xml;
    }

    /**
     * Clamps alpha to 0..255 and the line width to at least 1, and replaces null colors with dark
     * gray and red. setAlpha is called before the color setters so that they pick up the clamped
     * alpha. The type stays -1 and there are no entries, so every lookup returns the default entry
     * built from these colors.
     */
    public static MapLayerLegend generateSimpleLegend(Color outlineColor, Color fillColor, int alpha, int lineWidth) {
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        if (lineWidth <= 0) {
            lineWidth = 1;
        }
        if (outlineColor == null) {
            outlineColor = Color.DARK_GRAY;
        }
        if (fillColor == null) {
            fillColor = Color.RED;
        }
        MapLayerLegend result = new MapLayerLegend();
        result.setAlpha(alpha);
        result.setDefLineWidth(lineWidth);
        result.setDefLineColor(outlineColor);
        result.setDefFillColor(fillColor);
        result.setVecElems(null);
        return result;
    }

    /**
     * Points, lines, polygons and raster grids all get a red outline, yellow fill, alpha 150 and
     * width 1. Any other layer type returns null.
     */
    public static MapLayerLegend generateDefBufferLegend(int layerType) {
        MapLayerLegend legend = null;
        switch (layerType) {
            case GisUtils.LTYPE_POINTS:
            case GisUtils.LTYPE_LINES:
            case GisUtils.LTYPE_POLYGONS:
            case GisUtils.LTYPE_RASTER_GRID:
                legend = generateSimpleLegend(Color.RED, Color.YELLOW, 150, 1);
                break;
            default:
                break;
        }
        return legend;
    }

    /**
     * Throws on non-positive segments, a missing theme, an empty color list or null data. Colors
     * are assigned in order and wrap around, e.g. 3 colors over 5 entries use indices 0, 1, 2, 0,
     * 1. A legend type other than the three known ones leaves the legend null, and null is
     * returned.
     */
    public static MapLayerLegend generateVectorLegend(int legendType, int segments, ColorTheme colorTheme, Object[] elements) throws IllegalArgumentException {
        if (segments <= 0) {
            throw new IllegalArgumentException("Cann't generate legend without segments!");
        }
        if (colorTheme == null) {
            throw new IllegalArgumentException("Cann't generate legend without colorTheme!");
        }
        if (null == colorTheme.getColors() || colorTheme.getColors().isEmpty()) {
            throw new IllegalArgumentException("Cann't generate legend without colors!");
        }
        if (elements == null) {
            throw new IllegalArgumentException("Cann't generate legend without data!");
        }
        MapLayerLegend legend = null;
        List<Color> colors = colorTheme.getColors();
        ArrayList<LegElem> legendElements = null;

        int elemsCount = elements.length;
        int colorIndex = 0;
        int colorsCount = colors.size();
        switch (legendType) {
            case MapLayerLegend.LEG_TYPE_RANGE: {
                legend = new MapLayerLegend();
                legend.setType(legendType);
                // The returned array can be shorter than requested when there are few distinct
                // values, so the loop uses its length instead of the requested count.
                DoubleRange[] ranges = vectorPrcUniformSegments(segments, elements);
                segments = ranges.length;
                legendElements = new ArrayList<>(segments);
                LegElem legElem;
                for (int i = 0; i < segments; i++) {
                    if (colorIndex == colorsCount) {
                        colorIndex = 0;
                    }
                    legElem = new LegElem();
                    legElem.addValue(ranges[i]);
                    legElem.setFillColor(colors.get(colorIndex++));
                    legendElements.add(legElem);
                }
                break;
            }
            case LEG_TYPE_INT:
            case LEG_TYPE_STR: {
                // The TreeSet removes duplicate values and orders them naturally, so each distinct
                // value gets one entry in sorted order. String values sort lexicographically, e.g.
                // "10" before "9", and mixing value classes makes the set throw
                // ClassCastException.
                TreeSet t = new TreeSet();
                legend = new MapLayerLegend();
                legend.setType(legendType);
                for (int i = 0; i < elemsCount; i++) {
                    if (elements[i] != null) {
                        t.add(elements[i]);
                    }
                }
                legendElements = new ArrayList<>(t.size());
                if ((t != null) && !t.isEmpty()) {
                    for (Object elem : t) {
                        if (elem != null) {
                            if (colorIndex == colorsCount) {
                                colorIndex = 0;
                            }
                            LegElem legElem = new LegElem();
                            legElem.addValue(elem);
                            legElem.setFillColor(colors.get(colorIndex++));
                            legendElements.add(legElem);
                        }
                    }
                }
                break;
            }
        }
        // Entries are only set when at least one was built; otherwise the legend keeps a null
        // entry list and lookups return the default entry.
        if ((legendElements != null) && (!legendElements.isEmpty())) {
            legend.setVecElems(legendElements);
        }
        return legend;
    }

    /**
     * Splits the distinct values, each parsed from its toString as a Double, into ranges that hold
     * about the same number of values. A value that does not parse throws NumberFormatException.
     * Adjacent ranges share their boundary value, and the last range ends one above the largest
     * value.
     */
    public static DoubleRange[] vectorPrcUniformSegments(int segments, Object[] elements) throws IllegalArgumentException {
        if (segments <= 0) {
            throw new IllegalArgumentException("MapLayerLegend.vectorPrcUniformSegments(): Illegal segments count: " + segments);
        }
        if (elements == null) {
            throw new IllegalArgumentException("MapLayerLegend.vectorPrcUniformSegments(): Cann't create segments without data!");
        }
        TreeSet treeSet = new TreeSet();
        int elementsSize = elements.length;
        int k = 0;
        for (int i = 0; i < elementsSize; i++) {
            if (elements[i] != null) {
                treeSet.add(Double.valueOf(elements[i].toString()));
            }
        }
        int treeSize = treeSet.size();
        double[] data = new double[treeSize];

        // There can be no more segments than gaps between distinct values. Example: 3 distinct
        // values with 5 requested segments give 2 segments. A single value gives 1 segment, and no
        // values give none.
        if (segments >= data.length) {
            if (data.length <= 1) {
                segments = data.length;
            } else {
                segments = data.length - 1;
            }
        }
        DoubleRange[] ranges = new DoubleRange[segments];

        for (Iterator i = treeSet.iterator(); i.hasNext();) {
            Double elem = (Double) i.next();
            data[k++] = elem.doubleValue();
        }
        int startIndex = 0;
        k = 0;
        // Rounds the values-per-segment ratio and lowers it by one if the segments would then need
        // more values than exist. Example: 5 values and 2 segments give round(2.5) = 3, and since
        // 3 * 2 > 5 the size becomes 2.
        int segmentSize = Math.round((float) (data.length * (1.0 / segments)));
        if ((segmentSize * segments) > data.length) {
            segmentSize--;
        }
        for (int i = 0; i < segments; i++) {

            // Trace with the values 1..7 and 3 segments: the size is round(7/3) = 2, so the ranges
            // are [1,3], [3,5] and finally [5,8]. The last range always runs to the final value
            // plus one, however many values remain.
            if ((i + 1) == segments) {
                k = data.length - 1;
                ranges[i] = new DoubleRange(data[startIndex], data[k] + 1);
            } else {
                k += segmentSize;
                // Keeps the end index inside the data when the rounded size would step past the
                // last value.
                if (k >= data.length) {
                    k = data.length - 1;
                }
                ranges[i] = new DoubleRange(data[startIndex], data[k]);
            }
            startIndex = k;
        }
        return ranges;
    }

    /**
     * Applies the same checks as generateVectorLegend, but here the ranges come from the given
     * bounds and not from data. Fill colors cycle through the theme in the same wrapping order.
     */
    public static MapLayerLegend generateUniformSegmentsLegend(int segments, ColorTheme colorTheme, double min, double max) throws IllegalArgumentException {
        if (segments <= 0) {
            throw new IllegalArgumentException("Can't generate legend without segments!");
        }
        if (colorTheme == null) {
            throw new IllegalArgumentException("Can't generate legend without colorTheme!");
        }
        if (null == colorTheme.getColors() || colorTheme.getColors().isEmpty()) {
            throw new IllegalArgumentException("Can't generate legend without colors!");
        }
        if (min >= max) {
            throw new IllegalArgumentException("Incorrect range (min >= max)!");
        }
        MapLayerLegend legend = null;
        List<Color> colors = colorTheme.getColors();
        ArrayList<LegElem> legendElements = null;

        DoubleRange[] ranges = uniformSegments(segments, min, max);
        legend = new MapLayerLegend();
        legend.setType(MapLayerLegend.LEG_TYPE_RANGE);
        int colorIndex = 0;
        int colorsCount = colors.size();
        segments = ranges.length;
        legendElements = new ArrayList<>(segments);
        LegElem legElem;
        for (int i = 0; i < segments; i++) {
            if (colorIndex == colorsCount) {
                colorIndex = 0;
            }
            legElem = new LegElem();
            legElem.addValue(ranges[i]);
            legElem.setFillColor(colors.get(colorIndex++));
            legendElements.add(legElem);
        }
        if ((legendElements != null) && (!legendElements.isEmpty())) {
            legend.setVecElems(legendElements);
        }
        return legend;
    }

    /**
     * Splits [min, max] into equal-width ranges, each starting where the previous one ended.
     * Example: min 0, max 10 and 4 segments give delta 2.5 and the ranges [0,2.5], [2.5,5],
     * [5,7.5] and [7.5,11].
     */
    public static DoubleRange[] uniformSegments(int segments, double min, double max) throws IllegalArgumentException {
        if (segments <= 0) {
            throw new IllegalArgumentException("MapLayerLegend.uniformSegments - Illegal segments count: " + segments);
        }
        if (min >= max) {
            throw new IllegalArgumentException("MapLayerLegend.uniformSegments - Incorrect range (min >= max)");
        }
        DoubleRange[] ranges = new DoubleRange[segments];
        double startRange = 0, endRange = 0;
        double delta = (max - min) / segments;
        for (int i = 0; i < segments; i++) {
            // This branch is tested first, so with a single segment the only range is [min, max]
            // and the later branch that raises the end to max + 1 is never reached.
            if (i == 0) {
                startRange = min;
                endRange = startRange + delta;
            } else if ((i + 1) == segments) {
                endRange = max + 1;
            } else {
                endRange += delta;
            }
            ranges[i] = new DoubleRange(startRange, endRange);
            startRange = endRange;
        }
        return ranges;
    }
}
