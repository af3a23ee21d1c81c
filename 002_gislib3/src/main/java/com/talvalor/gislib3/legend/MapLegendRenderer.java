/*
 * Renders a map layer's legend into a transparent-by-default ARGB image. The constructor works out
 * the text of every row and the image size once. drawLegend() later paints the title, one sample
 * row per legend element and a closing default row at the same 25-pixel steps the sizing assumed,
 * so the two must change together. The layer type picks the sample style: a filled box for point
 * and raster layers, a zigzag line for line layers, and a filled box with a styled frame for
 * polygon layers. A disabled layer is painted in grays, and a null legend produces only a
 * placeholder message.
 */
package com.talvalor.gislib3.legend;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.ImgUtils;
import com.talvalor.gislib3.utils.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class MapLegendRenderer {

    /**
     * Placeholder drawn when the legend is null; its length in characters also sets the image
     * width in that case.
     */
    private static final String NO_LEGEND = "<No legend available>";

    /**
     * Compared against the GisUtils.LTYPE_* constants in drawLegend; any other value draws no
     * sample rows, although their height is still reserved.
     */
    private int layerType = -1;
    // map layer legend
    private MapLayerLegend legend = null;
    // is map layer enabled
    private boolean enabled = true;
    // legend bg color
    private Color bgColor = new Color(255, 255, 255, 0);
    // legend title
    private String legendTitle = null;
    // legend text elements
    private String[] legendText = null;

    // image dimension
    private int height = 0;
    // title width
    private int titleWidth = 0;
    // text legend width
    private int legendWidth = 8;

    private int alpha = 0;

    /**
     * All sizes and row texts are computed here once. drawLegend reads the legend's element list
     * again and indexes legendText in step with it, so the elements must not change after
     * construction.
     */
    public MapLegendRenderer(int layerType, MapLayerLegend legend, boolean enabled) {
        this.layerType = layerType;
        this.legend = legend;
        this.enabled = enabled;
        initComponents();
    }

    /**
     * Sizes are counted in characters and then turned into pixels at 8 per character. For example,
     * title "Roads", rows "1: A" and "2: Bridge" and no default text give a height of 5 + 25 +
     * 2*25 + 25 = 105, a row width of 9*8 + 32 = 104 and a title width of 5*8 + 5 = 45, so the
     * legend is 104 wide.
     */
    private void initComponents() {

        if (legend != null) {
            ArrayList<LegElem> legendElements = legend.getVecElems();
            // get map layer transparency
            alpha = legend.getAlpha();
            // default height
            this.height = 5;
            // define title
            if (legend.getTitle() != null && !"".equals(legend.getTitle())) {
                this.legendTitle = legend.getTitle();
                // define title width
                this.titleWidth = legendTitle.length();
                // add title height
                height += 25;
            }
            // define legend elements
            if (legendElements != null) {
                // define LegendElements' text count
                StringBuffer strBuf = null;
                // i advances only for non-null elements. drawLegend skips null elements the same
                // way, so row i in both places refers to the same element.
                int i = 0;
                this.legendText = new String[legendElements.size()];
                // define LegendElements' text as (value: textLabel)
                for (LegElem elem : legendElements) {
                    // Each row's text is "value: label", or just the value when the label is
                    // empty; an empty value leaves the row text empty.
                    if (elem != null) {
                        String value = getValue(elem, legend.getType());
                        String label = elem.getTextLabel() == null ? "" : elem.getTextLabel();
                        // if label text is empty
                        if ("".equals(label)) {
                            if (value != null && !"".equals(value)) {
                                strBuf = new StringBuffer(value.length());
                                strBuf.append(value);
                            }
                            // if labale text is not empty
                        } else {
                            if (value != null && !"".equals(value)) {
                                // The capacity is exactly the length of value, ": " and label.
                                strBuf = new StringBuffer(value.length() + 2 + label.length());
                                strBuf.append(value);
                                strBuf.append(": ");
                                strBuf.append(label);
                            }
                        }
                        // define text legend
                        if (strBuf == null) {
                            legendText[i++] = "";
                        } else {
                            legendText[i++] = strBuf.toString();
                            // define legend witdh
                            legendWidth = Math.max(legendWidth, strBuf.length());
                            strBuf = null;
                        }
                        // add element height
                        height += 25;
                    }
                }

            }
            // add default element height
            height += 25;
            // the default row's text is as wide as the element texts may be
            if (legend.getDefText() != null) {
                // The default row is drawn with the same text offset, so its text also counts
                // toward the width.
                legendWidth = Math.max(legendWidth, legend.getDefText().length());
            }
            // convert title width from characters to pixels
            titleWidth = titleWidth * 8;
            // add extra width
            titleWidth += 5;
            // convert text legend width from characters to pixels
            legendWidth = legendWidth * 8;
            // add width of LegendExample (line)
            legendWidth += 32;
            // if legend is empty
        } else {
            // define text legend width
            legendWidth = NO_LEGEND.length() * 8 + 10;
            // define height
            height += 20;
        }
    }

    /**
     * Joins all of the element's values with ", " according to the legend type. A range becomes
     * "[min : max)", each end passed through Utils.roundValue(…, 1, false). An integer is parsed
     * from its toString(), which throws NumberFormatException on non-integer text, and a string
     * becomes "[ v ]". For example, integer values 3 and 7 give "3, 7". A null element, an empty
     * list or an unknown type gives "".
     */
    private String getValue(LegElem legElem, int valueType) {
        String str = "";
        if (legElem != null) {
            ArrayList<Object> values = legElem.getVecValue();
            switch (valueType) {
                case MapLayerLegend.LEG_TYPE_RANGE:
                    for (Object v : values) {
                        if (str.length() > 0) {
                            str += ", ";
                        }
                        // Assumes every value of a range legend is a DoubleRange; any other object
                        // throws ClassCastException.
                        DoubleRange range = (DoubleRange) v;
                        StringBuilder strBuf = new StringBuilder();
                        strBuf.append('[');
                        strBuf.append(Utils.roundValue(range.getMin().doubleValue(), 1, false));
                        strBuf.append(" : ");
                        strBuf.append(Utils.roundValue(range.getMax().doubleValue(), 1, false));
                        strBuf.append(')');
                        str += strBuf.toString();
                    }
                    break;
                case MapLayerLegend.LEG_TYPE_INT:
                    for (Object v : values) {
                        if (str.length() > 0) {
                            str += ", ";
                        }
                        str += Integer.parseInt(v.toString());
                    }
                    break;
                case MapLayerLegend.LEG_TYPE_STR:
                    for (Object v : values) {
                        if (str.length() > 0) {
                            str += ", ";
                        }
                        str += "[ " + v.toString() + " ]";
                    }
                    break;
                default:
                    break;
            }
        }
        return str;
    }

    /**
     * Drawing starts at (7, 7). The title and each row move y down by 25, and text baselines sit
     * 12 pixels below the row top, which matches the heights added in initComponents.
     */
    private void drawLegend(Graphics2D imgGDC) {
        int x = 7;
        int y = 7;
        // draw legend
        if (legend != null) {
            ArrayList<LegElem> legendElements = legend.getVecElems();
            // set text color
            if (enabled) {
                imgGDC.setColor(Color.BLACK);
            } else {
                imgGDC.setColor(Color.LIGHT_GRAY);
            }
            // draw title
            if (legendTitle != null && !"".equals(legendTitle)) {
                imgGDC.drawString(legendTitle, x, y + 12);
                y += 25;
            }
            // draw legend elements
            if (legendElements != null) {
                int i = 0;
                for (LegElem elem : legendElements) {
                    if (elem != null) {
                        switch (layerType) {
                            case GisUtils.LTYPE_POINTS:
                            case GisUtils.LTYPE_RASTER_WIMAGE:
                            case GisUtils.LTYPE_RASTER_GRID:
                                if (enabled) {
                                    // legendText[i++] relies on initComponents having stored
                                    // exactly one entry per non-null element in the same order.
                                    drawRasterPointLegend(imgGDC, x, y, legendText[i++], elem.getPaint(), Color.BLACK, Color.BLACK);
                                } else {
                                    drawRasterPointLegend(imgGDC, x, y, legendText[i++], Color.LIGHT_GRAY, Color.GRAY, Color.LIGHT_GRAY);
                                }
                                y += 25;
                                break;
                            case GisUtils.LTYPE_LINES:
                                if (enabled) {
                                    drawLinearLegend(imgGDC, x, y, legendText[i++], elem.getLineColor(),
                                                     Color.BLACK, legend.getDefLineType(), legend.getDefLineWidth());
                                } else {
                                    drawLinearLegend(imgGDC, x, y, legendText[i++], Color.LIGHT_GRAY, Color.LIGHT_GRAY,
                                                     legend.getDefLineType(), legend.getDefLineWidth());
                                }
                                y += 25;
                                break;
                            case GisUtils.LTYPE_POLYGONS:
                                if (enabled) {
                                    drawPolygonalLegend(imgGDC, x, y, legendText[i++], elem.getPaint(), elem.getLineColor(),
                                                        Color.BLACK, legend.getDefLineType(), legend.getDefLineWidth());
                                } else {
                                    drawPolygonalLegend(imgGDC, x, y, legendText[i++], Color.LIGHT_GRAY, Color.GRAY,
                                                        Color.LIGHT_GRAY, legend.getDefLineType(), legend.getDefLineWidth());
                                }
                                y += 25;
                                break;
                        }
                    }
                }
            }
            // The default row is drawn last, under the element rows, and fills the extra 25 pixels
            // that initComponents always adds.
            switch (layerType) {
                case GisUtils.LTYPE_POINTS:
                case GisUtils.LTYPE_RASTER_WIMAGE:
                case GisUtils.LTYPE_RASTER_GRID:
                    if (enabled) {
                        drawRasterPointLegend(imgGDC, x, y, legend.getDefText(), legend.getDefFillColor(), Color.BLACK, Color.BLACK);
                    } else {
                        drawRasterPointLegend(imgGDC, x, y, legend.getDefText(), Color.LIGHT_GRAY, Color.GRAY, Color.LIGHT_GRAY);
                    }
                    break;
                case GisUtils.LTYPE_LINES:
                    if (enabled) {
                        drawLinearLegend(imgGDC, x, y, legend.getDefText(), legend.getDefLineColor(), Color.BLACK,
                                         legend.getDefLineType(), legend.getDefLineWidth());
                    } else {
                        drawLinearLegend(imgGDC, x, y, legend.getDefText(), Color.LIGHT_GRAY, Color.LIGHT_GRAY,
                                         legend.getDefLineType(), legend.getDefLineWidth());
                    }
                    break;
                case GisUtils.LTYPE_POLYGONS:
                    if (enabled) {
                        drawPolygonalLegend(imgGDC, x, y, legend.getDefText(), legend.getDefFillColor(), legend.getDefLineColor(),
                                            Color.BLACK, legend.getDefLineType(), legend.getDefLineWidth());
                    } else {
                        drawPolygonalLegend(imgGDC, x, y, legend.getDefText(), Color.LIGHT_GRAY, Color.GRAY,
                                            Color.LIGHT_GRAY, legend.getDefLineType(), legend.getDefLineWidth());
                    }
                    break;
            }
            // if legend is empty
        } else {
            // Null legend: the placeholder is drawn in gray whatever the enabled flag is.
            imgGDC.setColor(Color.GRAY);
            imgGDC.drawString(NO_LEGEND, x, y + 10);
        }
    }

    /**
     * The sample is a 25x15 filled box with a one-pixel frame just outside it. The text starts 32
     * pixels right of the box's left edge.
     */
    private void drawRasterPointLegend(Graphics2D gr2, int x, int y, String text, Paint fillPaint, Color lineColor,
                                       Color textColor) {
        // set colors
        gr2.setPaint(fillPaint);
        // draw legend sample
        gr2.fillRect(x, y, 25, 15);
        // draw frame
        gr2.setColor(lineColor);
        gr2.drawRect(x - 1, y - 1, 26, 16);
        // draw text
        gr2.setColor(textColor);
        gr2.drawString((text == null ? "" : text), x + 32, y + 12);

    }

    /**
     * The frame is drawn with the legend's line type and width. The previous stroke is restored so
     * that the text and the later rows are not drawn with a dashed or wide stroke.
     */
    private void drawPolygonalLegend(Graphics2D gr2, int x, int y, String text, Paint fillPaint, Color lineColor,
                                     Color textColor, int[] lineType, int lineWidth) {
        // save graphics's stroke
        Stroke defStroke = gr2.getStroke();
        // set colors
        gr2.setPaint(fillPaint);
        // draw legend sample
        gr2.fillRect(x, y, 25, 15);
        // set graphics stroke
        gr2.setStroke(ImgUtils.createStoke(lineType, lineWidth));
        // set frame color
        gr2.setColor(lineColor);
        // draw frame
        gr2.drawRect(x - 1, y - 1, 26, 16);
        // restore graphics's stroke
        gr2.setStroke(defStroke);
        // draw text
        gr2.setColor(textColor);
        gr2.drawString((text == null ? "" : text), x + 32, y + 12);

    }

    /**
     * A four-point zigzag fills the same 25x15 box the other samples use, drawn with the legend's
     * stroke. The stroke is restored before the text is drawn.
     */
    private void drawLinearLegend(Graphics2D gr2, int x, int y, String text, Color lineColor, Color textColor,
                                  int[] lineType, int lineWidth) {
        // save graphics's stroke
        Stroke defStroke = gr2.getStroke();
        // set graphics stroke
        gr2.setStroke(ImgUtils.createStoke(lineType, lineWidth));
        // set frame color
        gr2.setColor(lineColor);
        // draw legend sample
        gr2.drawPolyline(new int[]{x, x + 10, x + 15, x + 25}, new int[]{y, y + 15, y, y + 15}, 4);
        // restore graphics's stroke
        gr2.setStroke(defStroke);
        // draw text
        gr2.setColor(textColor);
        gr2.drawString((text == null ? "" : text), x + 32, y + 12);
    }

    /**
     * A null colour is ignored, so the previous background (transparent white by default) stays.
     */
    public void setBgColor(Color bgColor) {
        if (bgColor != null) {
            this.bgColor = bgColor;
        }
    }

    public Color getBgColor() {
        return bgColor;
    }

    public BufferedImage drawLegend() {
        // Each dimension gets one extra pixel so the last row and column of the frame fit inside
        // the image. Filling with the default background, whose alpha is 0, keeps the image
        // transparent.
        BufferedImage img = new BufferedImage(getLegendWidth() + 1, getLegendHeight() + 1, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D imgGDC = (Graphics2D) img.getGraphics();
        // fill background
        imgGDC.setColor(bgColor);
        imgGDC.fillRect(0, 0, img.getWidth(), img.getHeight());
        // draw legend
        drawLegend(imgGDC);
        imgGDC.dispose();
        return img;
    }

    public int getLegendHeight() {
        return this.height;
    }

    public int getLegendWidth() {
        // The image is as wide as the wider of the title and the widest row.
        return (titleWidth > legendWidth ? titleWidth : legendWidth);
    }

}
