/*
 * Couples a layer's legend settings with a GeoTools expression. evaluate reads the named attribute
 * from a feature, asks the MapLayerLegend for the element matching that value and returns its fill
 * color, or white when no attribute name or legend is set. The same settings are read from an
 * LLINFO XML string or element, where any parse failure resets every field to its default. They
 * are written back as XML or JSON, with the legend serialising itself in both.
 */
package com.talvalor.gislib3.legend;

import com.talvalor.gislib3.utils.Utils;

import java.awt.Color;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.DefaultExpression;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.ExpressionVisitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LayerLegInfo extends DefaultExpression implements Expression
{
    private String layerID = null;
    /**
     * The default 0 differs from attrType's -1. toXml and toJson skip layerType only when it is
     * -1, so the default 0 is written.
     */
    private int layerType = 0;
    private String attrName = null;
    /**
     * -1 marks no attribute type. toXml and toJson then omit it, and parsing leaves it at -1, so
     * the value round-trips.
     */
    private int attrType = -1;
    /**
     * Stays NaN when no value is given. toXml writes it as the text NaN, which Double.parseDouble
     * reads back, while toJson writes null.
     */
    private double noDataValue = Double.NaN;
    private String labelAttrName = null;
    private MapLayerLegend layerLegend = null;

    public LayerLegInfo(int layerType, MapLayerLegend layerLegend)
    {
        this.layerType = layerType;
        this.layerLegend = layerLegend;
    }

    public LayerLegInfo(int layerType, MapLayerLegend layerLegend, String attrName, int attrType)
    {
        this.layerType = layerType;
        this.layerLegend = layerLegend;
        this.attrName = attrName;
        this.attrType = attrType;
    }

    /**
     * Fields set before a failing element are discarded by toDefaults, so bad XML never leaves a
     * partly filled object.
     */
    public LayerLegInfo (String xml)
    {
        try
        {
            parseLayerLegInfo(xml);
        }
        catch (Exception ex)
        {
            System.err.println("LayerLegInfo.LayerLegInfo - " + ex.toString());
            this.toDefaults();
        }
    }

    public LayerLegInfo (Element parentElem)
    {
        try
        {
            parseLayerLegInfo(parentElem);
        }
        catch (Exception ex)
        {
            System.err.println("LayerLegInfo.LayerLegInfo - " + ex.toString());
            this.toDefaults();
        }
    }

    private void parseLayerLegInfo (String xml) throws Exception
    {
        Document doc = Utils.loadXMLFromString(xml);

        // Only the first LLINFO element in the document is read; any further ones are ignored.
        NodeList nodes = doc.getElementsByTagName("LLINFO");

        Element element = (Element) nodes.item(0);

        parseLayerLegInfo(element);
    }


    private void parseLayerLegInfo (Element parentElem) throws Exception
    {
        String value = null;
        NodeList legNodes = null;

        // A null value leaves the field as it was. Malformed numbers make parseInt or parseDouble
        // throw, and the exception reaches the constructor's catch.
        value = Utils.getSimpleElemValueAsStr(parentElem, "LID");

        if (value != null)
            this.setLayerID(value);

        value = Utils.getSimpleElemValueAsStr(parentElem, "LTYPE");

        if (value != null)
            this.setLayerType(Integer.parseInt(value));

        value = Utils.getSimpleElemValueAsStr(parentElem, "ATTRNAME");

        if (value != null)
            this.setAttrName(value);

        value = Utils.getSimpleElemValueAsStr(parentElem, "ATTRTYPE");

        if (value != null)
            this.setAttrType(Integer.parseInt(value));

        value = Utils.getSimpleElemValueAsStr(parentElem, "NODATAV");

        if (value != null)
            this.setNoDataValue(Double.parseDouble(value));

        value = Utils.getSimpleElemValueAsStr(parentElem, "TLATTRNAME");

        if (value != null)
            this.setLabelAttrName(value);


        // getElementsByTagName searches all descendants, so the first MAPLEG anywhere below this
        // element becomes the legend, parsed by MapLayerLegend's element constructor.
        legNodes = parentElem.getElementsByTagName("MAPLEG");

        if (legNodes.getLength() > 0)
            this.setLayerLegend(new MapLayerLegend((Element)legNodes.item(0)));

    }

    /**
     * Restores the same values as the field initializers, matching a freshly constructed object.
     */
    private void toDefaults()
    {
        this.layerID = null;
        this.layerType = 0;
        this.attrName = null;
        this.attrType = -1;
        this.noDataValue = Double.NaN;
        this.labelAttrName = null;
        this.layerLegend = null;
    }

    public String getLayerID ()
    {
        return this.layerID;
    }

    public void setLayerID (String id)
    {
        this.layerID = id;
    }

    public int getLayerType()
    {
        return layerType;
    }

    public void setLayerType(int layerType)
    {
        this.layerType = layerType;
    }

    public String getAttrName()
    {
        return attrName;
    }

    public void setAttrName(String attrName)
    {
        this.attrName = attrName;
    }

    public int getAttrType()
    {
        return attrType;
    }

    public void setAttrType(int attrType)
    {
        this.attrType = attrType;
    }

    public double getNoDataValue()
    {
        return noDataValue;
    }

    public void setNoDataValue(double noData)
    {
        this.noDataValue = noData;
    }

    public String getLabelAttrName()
    {
        return labelAttrName;
    }

    public void setLabelAttrName(String attrName)
    {
        this.labelAttrName = attrName;
    }

    public MapLayerLegend getLayerLegend()
    {
        return layerLegend;
    }

    public void setLayerLegend(MapLayerLegend legend)
    {
        this.layerLegend = legend;
    }

    public String toXml()
    {
        String xml = "<LLINFO>";

        if (this.layerID != null)
            xml += "<LID>" + Utils.getXmlFormattedText(this.layerID) + "</LID>";

        if (this.layerType != -1)
            xml += "<LTYPE>" + this.layerType + "</LTYPE>";

        if (this.attrName != null)
            xml += "<ATTRNAME>" + Utils.getXmlFormattedText(this.attrName) + "</ATTRNAME>";

        if (this.attrType != -1)
            xml += "<ATTRTYPE>" + this.attrType + "</ATTRTYPE>";

        // Always written, even when NaN, so a parsed copy gets back the same no-data value.
        xml += "<NODATAV>" + this.noDataValue + "</NODATAV>";

        if (this.labelAttrName != null)
            xml += "<TLATTRNAME>" + Utils.getXmlFormattedText(this.labelAttrName) + "</TLATTRNAME>";

        if (this.layerLegend != null)
            xml += this.layerLegend.toXml();

        xml += "</LLINFO>";

        return xml;
    }

    public String toJson()
    {
        String json = "{";

        if (this.layerID != null)
            json += "\"layerID\":\"" + this.layerID + "\",";

        if (this.layerType != -1)
            json += "\"layerType\":" + this.layerType + ",";

        if (this.attrName != null)
            json += "\"attrName\":\"" + this.attrName + "\",";

        if (this.attrType != -1)
            json += "\"attrType\":" + this.attrType + ",";

        // noDataValue is always present, so fields before it end with a comma and fields after it
        // begin with one; removing it would leave a stray comma. JSON has no NaN or Infinity, so
        // such a value is written as null.
        json += "\"noDataValue\":" + (Double.isNaN(this.noDataValue) || Double.isInfinite(this.noDataValue) ? "null" : String.valueOf(this.noDataValue));

        if (this.labelAttrName != null)
            json += ",\"labelAttrName\":\"" + this.labelAttrName + "\"";

        // The legend's JSON is nested as an object with a leading comma, which is valid because
        // noDataValue always precedes it.
        if (this.layerLegend != null)
            json += ",\"layerLegend\":" + this.layerLegend.toJson();

        json += "}";

        return json;
    }

    @Override
    public Object evaluate(Object feature)
    {
        Color  fillColor = Color.WHITE;

        if (this.attrName != null)
        {
            FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
            // A property accessor for the attribute is built on every call. The attribute value
            // may be null or of any type, and matching it is left to getElemByValue.
            Expression expr = ff.property(this.getAttrName());

            Object attrValue = expr.evaluate(feature);

            if (this.layerLegend != null)
            {
                fillColor = this.getLayerLegend().getElemByValue(attrValue).getFillColor();
            }
        }
        return fillColor;
    }

    @Override
    public Object accept(ExpressionVisitor visitor, Object extraData)
    {
        FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);

        // Visits a property expression for the attribute name rather than this object, so visitors
        // see the attribute this expression reads. The visitor's own result is dropped and this is
        // returned.
        visitor.visit(ff.property(this.getAttrName()), extraData);

        return this;
    }

}
