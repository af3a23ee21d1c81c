/*
 * Turns map layers into GeoTools rendering styles in two steps: genMapLayerDefLegend inspects a
 * layer's type and builds a LayerLegInfo holding a default MapLayerLegend, and genMapLayerStyle
 * later turns such a LayerLegInfo into a Style by dispatching on the stored layer type to the
 * point, line, polygon or raster builders. Vector builders compose strokes, fills and marks from
 * the legend's default colours, widths and alpha. They add a text symbolizer when a label
 * attribute is set, and switch to a fixed highlight look when the selection flag is on. Raster
 * styles depend on the reader's format name: grid formats get a colour map from the legend's class
 * values, image formats get an RGB channel selection. The style and filter factories and the
 * selection colours and image are instance fields shared by all builders.
 */
package com.talvalor.gislib3.legend;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.ImgUtils;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.geotools.coverage.GridSampleDimension;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.map.Layer;
import org.geotools.styling.ChannelSelection;
import org.geotools.styling.ColorMap;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.ContrastEnhancement;
import org.geotools.styling.ExternalMarkImpl;
import org.geotools.styling.Fill;
import org.geotools.styling.Font;
import org.geotools.styling.Graphic;
import org.geotools.styling.LabelPlacement;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.SLD;
import org.geotools.styling.SelectedChannelType;
import org.geotools.styling.Stroke;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.geotools.styling.TextSymbolizer;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.style.ContrastMethod;

public class LegToStyleBuilder {

    //GeoTools styles
    private StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);
    /**
     * Wraps plain values (colours, widths, opacities, quantities) as literal expressions, since
     * the GeoTools style setters used here take expressions rather than raw numbers.
     */
    private FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2(null);

    //selection style
    private Color selectionFillColor = new Color(255, 255, 204); //light yellow
    private Color selectionOutlineColor = Color.DARK_GRAY; //dark gray
    /**
     * Loaded once per builder instance and used as the external mark inside the polygon selection
     * fill; the outline colour above is used by the point, line and polygon highlight styles.
     */
    private ImageIcon selectionImg = ImgUtils.createImageIcon("img/selection.png");
//=========================================================================================================================================================
//						Generate default map layer legend
//=========================================================================================================================================================

    /**
     * Generate default map layer legend for raster layers.
     * 
     * @param mapLayer the map layer
     * @return the map layer legend
     */
    private MapLayerLegend genDefLegend_Raster(Layer mapLayer) {

        // Stays null when the format is none of the four names checked below or when reading
        // fails; genMapLayerDefLegend then substitutes an empty MapLayerLegend.
        MapLayerLegend legend = null;
        AbstractGridCoverage2DReader reader = null;
        try {
            reader = GisUtils.getGridCoverageReader(mapLayer);
            // The format name, matched case-insensitively, picks the legend kind, with the same
            // four names that createRasterStyle tests when it later draws the layer.
            String formatName = reader.getFormat().getName();

            if (formatName.equalsIgnoreCase("ArcGrid") || formatName.equalsIgnoreCase("grass")) {
                ColorTheme colorTheme = ColorThemeFactory.createSet2Theme();
                // Only band 0 is scanned; e.g. a band spanning 0 to 800 is split into 8 uniform
                // segments between those bounds, coloured from the Set2 theme.
                double[] minMaxValues = GisUtils.getRasterMinMaxValues(mapLayer, 0);
                if (minMaxValues != null && minMaxValues.length >= 2) {
                    legend = MapLayerLegend.generateUniformSegmentsLegend(8, colorTheme, minMaxValues[0], minMaxValues[1]);
                }
                else {
                    // Without usable min and max values the grid gets a single-colour legend
                    // instead of classes.
                    legend = MapLayerLegend.generateSimpleLegend(Color.BLACK, Color.LIGHT_GRAY, 200, 1);
                }
            }
            else if (formatName.equalsIgnoreCase("WorldImage") || formatName.equalsIgnoreCase("GeoTiff")) {
                // Image formats are later drawn from their own bands by createRGBStyle, which does
                // not read the legend, so this legend only supplies defaults.
                legend = MapLayerLegend.generateSimpleLegend(Color.BLACK, Color.WHITE, 200, 1);
            }

        }
        catch (Exception ex) {
            // Any failure, including one inside the legend generators, is only logged, and the
            // method then returns null.
            System.err.println("LegToStyleBuilder.genDefLegend_Raster - " + ex.toString());
        }
        finally {
            if (reader != null) {
                // Released in finally so the reader is disposed whether the legend was built,
                // skipped or failed.
                reader.dispose();
            }
        }

        return legend;
    }

    /**
     * Generate default map layer legend for point layers.
     * 
     * @return the map layer legend
     */
    private MapLayerLegend genDefLegend_Points() {

        // Points get fixed defaults with no classed elements, so createPointStyle draws every
        // feature with the same mark.
        MapLayerLegend leg = new MapLayerLegend();
        leg.setDefLineColor(Color.BLACK);
        leg.setDefFillColor(Color.LIGHT_GRAY);
        leg.setDefLineWidth(1);
        leg.setAlpha(200);
        return leg;
    }

    /**
     * Generate default map layer legend for line layers.
     * 
     * @return the map layer legend
     */
    private MapLayerLegend genDefLegend_Lines() {

        MapLayerLegend leg = new MapLayerLegend();
        // Lines differ from points in a dark grey colour and a 2-unit width; the line style built
        // from this legend does not read the fill colour.
        leg.setDefLineColor(Color.DARK_GRAY);
        leg.setDefFillColor(Color.LIGHT_GRAY);
        leg.setDefLineWidth(2);
        leg.setAlpha(200);
        return leg;
    }

    /**
     * Generate default map layer legend for polygon layers.
     * 
     * @param mapLayer the map layer
     * @param attrName the attribute name
     * @return the map layer legend
     */
    private MapLayerLegend genDefLegend_Polygons(Layer mapLayer, String attrName) {

        MapLayerLegend legend = null;
        try {
            // Polygons are classed on one attribute: its values across the layer are split into 8
            // range classes coloured from the Set6 theme.
            ColorTheme colorTheme = ColorThemeFactory.createSet6Theme();
            Object[] attrValues = GisUtils.getAttributeValues(mapLayer, attrName);
            // With elements present, createFillExpression later colours each polygon through
            // ColorLookupFunction instead of one default fill.
            legend = MapLayerLegend.generateVectorLegend(MapLayerLegend.LEG_TYPE_RANGE, 8, colorTheme, attrValues);
        }
        catch (Exception ex) {
            // A failure leaves the legend null, which genMapLayerDefLegend replaces with an empty
            // MapLayerLegend.
            System.err.println("LegToStyleBuilder.genDefLegend_Polygons - " + ex.toString());
        }
        return legend;
    }

    /*
     * Create an RGB style from the red, green and blue bands of the coverage.
     */
    private Style createRGBStyle(GridCoverage2D coverage) {

        // These are indexes into channelNum and sct, not band numbers; the band numbers stored in
        // channelNum count from 1.
        int RED = 0;
        int GREEN = 1;
        int BLUE = 2;

        int numBands = coverage.getNumSampleDimensions();
        // With fewer than three bands there is no RGB style; the default raster symbolizer draws
        // the image instead.
        if (numBands < 3) {
            return SLD.wrapSymbolizers(new Symbolizer[]{styleFactory.getDefaultRasterSymbolizer()});
        }
        // Get the names of the bands
        String[] sampleDimensionNames = new String[numBands];
        for (int i = 0; i < numBands; i++) {
            GridSampleDimension dim = coverage.getSampleDimension(i);
            // Band descriptions are the only source of colour roles here; they are lower-cased
            // below so the matching ignores case.
            sampleDimensionNames[i] = dim.getDescription().toString();
        }

        // -1 marks a colour whose band has not been found yet.
        final int[] channelNum = {-1, -1, -1};
        for (int i = 0; i < numBands; i++) {
            String name = sampleDimensionNames[i].toLowerCase();
            if (name != null) {
                // Prefix match, so "Red band" and "RED" both match; if two bands match the same
                // colour the later one wins. Example: descriptions Blue, Green, Red give
                // channelNum {3, 2, 1}, so band 3 is drawn as red.
                if (name.matches("red.*")) {
                    // Stored as i + 1 because the channel names passed to
                    // createSelectedChannelType below count bands from 1.
                    channelNum[RED] = i + 1;
                }
                else if (name.matches("green.*")) {
                    channelNum[GREEN] = i + 1;
                }
                else if (name.matches("blue.*")) {
                    channelNum[BLUE] = i + 1;
                }
            }
        }

        // Ensure we have three channel numbers.  If not (for example the channel descriptions
        // are not provided) then fall back to 1, 2 and 3.
        if (channelNum[RED] < 0 || channelNum[GREEN] < 0 || channelNum[BLUE] < 0) {
            // Partial matches are discarded too: if only "red" was found, all three are reset and
            // the first three bands are used in order.
            channelNum[RED] = 1;
            channelNum[GREEN] = 2;
            channelNum[BLUE] = 3;
        }

        // Get a ChannelSelection that brings the RGB bands to the front
        SelectedChannelType[] sct = new SelectedChannelType[coverage.getNumSampleDimensions()];
        // One NORMALIZE contrast enhancement with gamma 1.0 is shared by all three channels,
        // stretching each band's values over the display range.
        ContrastEnhancement ce = styleFactory.contrastEnhancement(filterFactory.literal(1.0), ContrastMethod.NORMALIZE);
        for (int i = 0; i < 3; i++) {
            // The channel name is the band number as a string, e.g. "3".
            sct[i] = styleFactory.createSelectedChannelType(String.valueOf(channelNum[i]), ce);
        }
        // Starting from the default symbolizer keeps its other settings; only the channel
        // selection is set on it.
        RasterSymbolizer sym = styleFactory.getDefaultRasterSymbolizer();
        ChannelSelection sel = styleFactory.channelSelection(sct[RED], sct[GREEN], sct[BLUE]);
        sym.setChannelSelection(sel);

        return SLD.wrapSymbolizers(new Symbolizer[]{sym});
    }

    /*
     * Create a raster color map from the legend elements, starting with a transparent 'no data' entry.
     */
    private ColorMap createColorMapFromLegend(LayerLegInfo legInfo) {

        MapLayerLegend legend = legInfo.getLayerLegend();
        // Entries are added in order: the no-data entry first, then either one default entry or
        // one entry per class value.
        ColorMap colorMap = styleFactory.createColorMap();
        ColorMapEntry entry = styleFactory.createColorMapEntry();
        entry.setLabel("no data");
        entry.setColor(filterFactory.literal(new Color(255, 255, 255, 0)));
        // The entry colour has zero alpha, and its opacity is zero too, since the opacity, not the
        // colour's alpha, governs transparency.
        entry.setOpacity(filterFactory.literal(0.0));
        // A NaN no-data value, as stored when the grid could not report one, is replaced by
        // -9999.0 so the no-data entry still has a numeric quantity.
        double noDataValue = legInfo.getNoDataValue();
        if (Double.isNaN(noDataValue)) {
            noDataValue = -9999.0;
        }
        entry.setQuantity(filterFactory.literal(noDataValue)); //-9999.0 denotes 'no data' when the layer has none
        colorMap.addColorMapEntry(entry);

        // Types below zero and string legends have no numeric class values, so they take the
        // single default entry below.
        int legType = legInfo.getLayerLegend().getType();
        ArrayList<LegElem> vecElems = legend.getVecElems();
        // This branch also covers a legend with no elements; the colour map then holds just the
        // no-data entry and one default-colour entry.
        if (vecElems == null || vecElems != null && vecElems.size() <= 0 || legType < 0 || legType == MapLayerLegend.LEG_TYPE_STR) {
            entry = styleFactory.createColorMapEntry();
            entry.setLabel("default color");
            entry.setColor(filterFactory.literal(legend.getDefFillColor()));
            entry.setOpacity(filterFactory.literal(legend.getAlphaNorm()));
            // The quantity -9998 sits next to the -9999 fallback no-data value and stands for all
            // other data.
            entry.setQuantity(filterFactory.literal(-9998.0)); //entry value to -9998 denoting 'other data'.
            colorMap.addColorMapEntry(entry);
        }
        else {

            double value;
            for (LegElem elem : vecElems) {
                ArrayList<Object> vecValue = elem.getVecValue();
                // An element may hold several values; each value of a range or integer legend
                // becomes its own colour map entry with the element's label and colour.
                for (Object obj : vecValue) {
                    switch (legType) {
                        case MapLayerLegend.LEG_TYPE_RANGE:
                            DoubleRange dr = (DoubleRange) obj;
                            // A range contributes its lower bound: ranges 0–10 and 10–20 give
                            // entries at quantities 0 and 10, after the no-data entry.
                            value = dr.getMin();
                            break;
                        case MapLayerLegend.LEG_TYPE_INT:
                            // Integer class values are read through their string form, so an
                            // Integer 5 and a String "5" both give 5.0.
                            value = Double.parseDouble(obj.toString());
                            break;
                        default:
                            // Other legend types add no entry; continue moves on to the next value
                            // of the element.
                            continue;
                    }
                    entry = styleFactory.createColorMapEntry();
                    entry.setLabel(elem.getTextLabel());

                    entry.setColor(filterFactory.literal(elem.getFillColor()));
                    // Every class uses the legend-wide alpha rather than an opacity of its own.
                    entry.setOpacity(filterFactory.literal(legend.getAlphaNorm()));
                    entry.setQuantity(filterFactory.literal(value));

                    colorMap.addColorMapEntry(entry);
                }
            }
        }
        return colorMap;
    }

    /*
     * Create raster style: a color map for grid formats, an RGB style for images, a simple style otherwise.
     */
    private Style createRasterStyle(Layer mapLayer, LayerLegInfo legInfo) {
        String formatName = null;
        GridCoverage2D coverage = null;
        AbstractGridCoverage2DReader reader = GisUtils.getGridCoverageReader(mapLayer);
        try {
            formatName = reader.getFormat().getName();
            // The coverage is read only for the RGB branch, which needs its band count and
            // descriptions; any failure in the format lookup or the read falls back to a simple
            // light grey style.
            coverage = reader.read(null);

        }
        catch (Exception ex) {
            System.err.println("MapData.createRasterStyle - Error getting grid coverage! " + ex.toString());
            return SLD.createSimpleStyle(mapLayer.getFeatureSource().getSchema(), Color.LIGHT_GRAY);
        }

        // The format name decides the branch; the layer type that led genMapLayerStyle here is not
        // checked again.
        if (formatName.equalsIgnoreCase("ArcGrid") || formatName.equalsIgnoreCase("grass")) {
            //--------------------------------------------------------------------------------------------------------------------------------------------
            ColorMap colorMap = createColorMapFromLegend(legInfo);

            // A fresh raster symbolizer carries only the colour map built from the legend classes.
            RasterSymbolizer rsym = styleFactory.createRasterSymbolizer();
            rsym.setColorMap(colorMap);
            return SLD.wrapSymbolizers(new Symbolizer[]{rsym});
            //--------------------------------------------------------------------------------------------------------------------------------------------
        }
        else if (formatName.equalsIgnoreCase("WorldImage") || formatName.equalsIgnoreCase("GeoTiff")) {
            // Images with fewer than three bands get the default raster symbolizer.
            return createRGBStyle(coverage);
        }
        // Formats other than the four named ones get a simple light grey style built from the
        // layer's feature source schema.
        return SLD.createSimpleStyle(mapLayer.getFeatureSource().getSchema(), Color.LIGHT_GRAY);
    }

//=========================================================================================================================================================
//						Create fill expression for polygons
//=========================================================================================================================================================

    /*
     * Create fill expression for polygons.
     * 
     * @param legInfo the layer legend info
     * @return the expression
     */
    private Expression createFillExpression(LayerLegInfo legInfo) {

        MapLayerLegend legend = legInfo.getLayerLegend();
        // Classed legends colour each feature through ColorLookupFunction, which receives the
        // whole legend info; a null or empty element list means one default fill colour for all
        // features.
        if (legend.getVecElems() != null && legend.getVecElems().size() > 0) {
            return new ColorLookupFunction(legInfo);
        }
        else {
            return filterFactory.literal(legend.getDefFillColor());
        }
    }

    private TextSymbolizer createTextSymbolizer(String labelAttrName, MapLayerLegend legend, boolean linePlacement) {

        // A StyleBuilder over the shared filter factory supplies the fills, font and placements
        // used below.
        StyleBuilder sb = new StyleBuilder(filterFactory);
        //---------------------------------------   
        LabelPlacement placement;
        if (linePlacement) {
            // Line layers get a line placement with offset 1, so labels follow the geometry;
            // points and polygons get a default point placement.
            placement = sb.createLinePlacement(1);
        }
        else {
            placement = sb.createPointPlacement();
        }

        // The label colour fills the text, a halo of radius 1 in the halo colour outlines it, and
        // the text is read per feature from the named attribute.
        return styleFactory.createTextSymbolizer(
                sb.createFill(legend.getLabelColor()) //Color
                , new Font[]{sb.createFont(legend.getLabelFont())} //Font
                , styleFactory.createHalo(sb.createFill(legend.getLabelHaloColor()), filterFactory.literal(1)) //Halo
                , sb.attributeExpression(labelAttrName) //Label <Expression>?
                , placement //LabelPlacement
                , null);
    }

//=========================================================================================================================================================
//						Create line style
//=========================================================================================================================================================

    /*
     * Create line style.
     * 
     * @param legInfo the layer legend info
     * @param selection the flag to indicate selection style
     * @return the style
     */
    private Style createLineStyle(LayerLegInfo legInfo, boolean selection) {

        MapLayerLegend legend = legInfo.getLayerLegend();
        Stroke stroke;
        // Selection strokes are 4 units wider than the legend width, e.g. 2 becomes 6, drawn in
        // opaque dark grey and without the legend's dash pattern.
        if (selection) {
            stroke = styleFactory.createStroke(filterFactory.literal(selectionOutlineColor)	//fill
                    , filterFactory.literal(legend.getDefLineWidth() + 4)									//size
                    , filterFactory.literal(1f)														//opacity
                    );
        }
        else {
            // The normal stroke takes colour, width, alpha and dash pattern from the legend
            // defaults, with dash offset 0 and no graphic fill or graphic stroke.
            stroke = styleFactory.createStroke(
                    filterFactory.literal(legend.getDefLineColor())					//fill
                    , filterFactory.literal(legend.getDefLineWidth())								//size
                    , filterFactory.literal(legend.getAlphaNorm())									//opacity
                    , null, null																	//linejoin, linecap
                    , legend.getDefLineTypeAsFloatArr()												//dashArray
                    , filterFactory.literal(0.0f), null, null										//dashOffset,graphicFill, graphicstroke												
                    );
        }
        LineSymbolizer lineSymbolizer = styleFactory.createLineSymbolizer(stroke, null);

        String labelAttrName = legInfo.getLabelAttrName();
        // Selection styles and layers without a label attribute get the line symbolizer alone;
        // otherwise the text symbolizer follows it in the same style.
        if (labelAttrName == null || selection) {
            return SLD.wrapSymbolizers(new Symbolizer[]{lineSymbolizer});
        }
        else {

            TextSymbolizer textSymbolizer = createTextSymbolizer(labelAttrName, legend, true);
            return SLD.wrapSymbolizers(new Symbolizer[]{lineSymbolizer, textSymbolizer});
        }
    }

//=========================================================================================================================================================
//						Create point style
//=========================================================================================================================================================

    /*
     * Create point style.
     * 
     * @param legInfo the layer legend info
     * @param selection the flag to indicate selection style
     * @return the style
     */
    private Style createPointStyle(LayerLegInfo legInfo, boolean selection) {

        MapLayerLegend legend = legInfo.getLayerLegend();
        float markSize = legend.getDefPointSize();
        Stroke stroke;
        Fill fill;
        if (selection) {
            // Selection marks grow by 2 and their outline by 1: a 6-unit point with width 1
            // becomes an 8-unit mark with a 2-unit dark grey outline and an opaque light yellow
            // fill.
            markSize += 2;
            stroke = styleFactory.createStroke(filterFactory.literal(selectionOutlineColor)					//fill
                    , filterFactory.literal(legend.getDefLineWidth() + 1)									//size
                    , filterFactory.literal(1f)														//opacity
                    );
            fill = styleFactory.createFill(filterFactory.literal(selectionFillColor)							//fill
                    , filterFactory.literal(1f)														//opacity
                    );
        }
        else {
            stroke = styleFactory.createStroke(
                    filterFactory.literal(legend.getDefLineColor())								//fill
                    , filterFactory.literal(legend.getDefLineWidth())									//size
                    , filterFactory.literal(legend.getAlphaNorm())									//opacity
                    );
            fill = styleFactory.createFill(
                    filterFactory.literal(legend.getDefFillColor())								//fill
                    , filterFactory.literal(legend.getAlphaNorm())									//opacity
                    );
        }
        Mark pointMark;
        // Unknown point types fall through to a circle, the same as PTYPE_CIRCLE.
        switch (legend.getDefPointType()) {
            case MapLayerLegend.PTYPE_STAR:
                pointMark = styleFactory.getStarMark();
                break;
            case MapLayerLegend.PTYPE_TRIANGLE:
                pointMark = styleFactory.getTriangleMark();
                break;
            case MapLayerLegend.PTYPE_X:
                pointMark = styleFactory.getXMark();
                break;
            case MapLayerLegend.PTYPE_CROSS:
                pointMark = styleFactory.getCrossMark();
                break;
            case MapLayerLegend.PTYPE_SQUARE:
                pointMark = styleFactory.getSquareMark();
                break;
            case MapLayerLegend.PTYPE_CIRCLE:
            default:
                pointMark = styleFactory.getCircleMark();
                break;
        }

        // The mark is fetched from the factory on each call and gets the stroke and fill chosen
        // above before it goes into the graphic.
        pointMark.setStroke(stroke);
        pointMark.setFill(fill);

        Graphic g = styleFactory.createDefaultGraphic();
        // Cleared first so the graphic holds only this mark.
        g.graphicalSymbols().clear();
        g.graphicalSymbols().add(pointMark);
        // The size applies to the whole graphic and so scales whichever mark was chosen above.
        g.setSize(filterFactory.literal(markSize)); //size
        PointSymbolizer pointSymbolizer = styleFactory.createPointSymbolizer(g, null);

        String labelAttrName = legInfo.getLabelAttrName();
        // Selection styles and unlabelled layers get the point symbolizer alone; otherwise a
        // point-placed text symbolizer follows it.
        if (labelAttrName == null || selection) {
            return SLD.wrapSymbolizers(new Symbolizer[]{pointSymbolizer});
        }
        else {
            TextSymbolizer textSymbolizer = createTextSymbolizer(labelAttrName, legend, false);
            return SLD.wrapSymbolizers(new Symbolizer[]{pointSymbolizer, textSymbolizer});
        }
    }

//=========================================================================================================================================================
//						Create polygon style
//=========================================================================================================================================================

    /*
     * Create polygon style.
     * 
     * @param legInfo the layer legend info
     * @param selection the flag to indicate selection style
     * @return the style
     */
    private Style createPolygonStyle(LayerLegInfo legInfo, boolean selection) {

        MapLayerLegend legend = legInfo.getLayerLegend();

        Stroke stroke;
        Fill fill;
        if (selection) {
            // Selection fills polygons with a graphic instead of a flat colour: a mark showing the
            // selection image, outlined 0.5 units in dark grey and filled in the selection fill
            // colour.
            Mark selMark = styleFactory.createMark();
            //Create a 0.5 pixel outline in the selection outline color
            stroke = styleFactory.createStroke(filterFactory.literal(selectionOutlineColor)	//fill
                    , filterFactory.literal(0.5f)													//size
                    , filterFactory.literal(1f)													//opacity
                    );
            selMark.setStroke(stroke);
            //Fill the mark with the selection fill color
            selMark.setFill(styleFactory.createFill(filterFactory.literal(selectionFillColor)		//fill
                    , filterFactory.literal(1f)												//opacity
                    ));
            //Use the selection image as an external mark
            ExternalMarkImpl eMark = new ExternalMarkImpl(selectionImg);
            selMark.setExternalMark(eMark);
            //Create the graphic fill                  
            Graphic graphic = styleFactory.createDefaultGraphic();
            graphic.graphicalSymbols().clear();
            graphic.graphicalSymbols().add(selMark);
            // Colour and background colour are NIL so the graphic fill alone paints the polygon,
            // with opacity 0.8.
            fill = styleFactory.createFill(Expression.NIL											//color
                    , Expression.NIL												//bgcolor
                    , filterFactory.literal(0.8f)					                                            //bg opacity
                    , graphic);
        }
        else {
            // The normal outline uses the legend's default line colour, width and alpha; the fill
            // colour comes from createFillExpression, per feature when the legend has classes.
            stroke = styleFactory.createStroke(filterFactory.literal(legend.getDefLineColor())		//fill
                    , filterFactory.literal(legend.getDefLineWidth())								//size
                    , filterFactory.literal(legend.getAlphaNorm())									//opacity
                    );

            fill = styleFactory.createFill(createFillExpression(legInfo)						//color
                    , filterFactory.literal(legend.getAlphaNorm())									//opacity
                    );
        }
        // The null geometry argument leaves the geometry property name unset, so the feature's
        // default geometry is drawn.
        PolygonSymbolizer polygonSymbolizer = styleFactory.createPolygonSymbolizer(stroke, fill, null);

        String labelAttrName = legInfo.getLabelAttrName();
        if (labelAttrName == null || selection) {
            return SLD.wrapSymbolizers(new Symbolizer[]{polygonSymbolizer});
        }
        else {
            // Polygon labels use point placement, as point labels do.
            TextSymbolizer textSymbolizer = createTextSymbolizer(labelAttrName, legend, false);
            return SLD.wrapSymbolizers(new Symbolizer[]{polygonSymbolizer, textSymbolizer});
        }
    }

//=========================================================================================================================================================
//						Set map layer legend or generate proper style 
//=========================================================================================================================================================

    /*
     * Generate default map layer legend.
     * 
     * @param mapLayer the map layer
     * @return the map layer legend 
     */
    public LayerLegInfo genMapLayerDefLegend(Layer mapLayer) {

        // A null layer yields null rather than a LayerLegInfo.
        if (mapLayer == null) {
            return null;
        }

        String attrName = null;
        // null and -1 mean that no classing attribute was chosen; only the polygon case replaces
        // them.
        Integer attrType = -1;
        MapLayerLegend legend = null;
        // The layer ID is the map's key for the layer (a raster's file name), so saved legends find
        // their layer again.
        String layerID = GisUtils.getMapLayerID(mapLayer);

        int layerType = GisUtils.getMapLayerType(mapLayer);
        LayerLegInfo legInfo;
        switch (layerType) {
            case GisUtils.LTYPE_UNKNOWN:
                // Unknown layers get an info with no legend, which genMapLayerStyle turns into a
                // simple style.
                return new LayerLegInfo(layerType, null);

            case GisUtils.LTYPE_POINTS:
                legend = genDefLegend_Points();
                // Only the point and polygon infos are built with the attribute fields; points
                // pass null and -1.
                legInfo = new LayerLegInfo(layerType, legend, attrName, attrType);
                legInfo.setLayerID(layerID);
                return legInfo;

            case GisUtils.LTYPE_LINES:
                legend = genDefLegend_Lines();
                legInfo = new LayerLegInfo(layerType, legend);
                legInfo.setLayerID(layerID);
                return legInfo;

            case GisUtils.LTYPE_POLYGONS:
                // arr holds the attribute name at index 0 and its type code at index 1; without a
                // numeric attribute the polygon keeps an empty legend and a null attribute name.
                Object[] arr = GisUtils.getFirstNumericAttr(mapLayer);
                if (arr != null) {
                    attrName = (String) arr[0];
                    attrType = (Integer) arr[1];
                    legend = genDefLegend_Polygons(mapLayer, attrName);
                }
                if (legend == null) {
                    legend = new MapLayerLegend();
                }
                legInfo = new LayerLegInfo(layerType, legend, attrName, attrType);
                legInfo.setLayerID(layerID);
                return legInfo;

            case GisUtils.LTYPE_RASTER_WIMAGE:
                // World images get a fixed simple legend without opening the reader; their style
                // is later derived from the image bands.
                legend = MapLayerLegend.generateSimpleLegend(Color.BLACK, Color.WHITE, 200, 1);
                legInfo = new LayerLegInfo(layerType, legend);
                legInfo.setLayerID(layerID);
                return legInfo;

            case GisUtils.LTYPE_RASTER_GRID:
                legend = genDefLegend_Raster(mapLayer);
                if (legend == null) {
                    legend = new MapLayerLegend();
                }
                // NaN means unknown until a real value is read; createColorMapFromLegend turns NaN
                // into -9999.0.
                double noDataValue = Double.NaN;
                try {
                    noDataValue = GisUtils.getNoDataValue(mapLayer);
                }
                catch (Exception ex) {
                    //no data value not available, keep NaN
                }
                legInfo = new LayerLegInfo(layerType, legend);
                legInfo.setLayerID(layerID);
                legInfo.setNoDataValue(noDataValue);
                return legInfo;

            default:
                return new LayerLegInfo(layerType, null);
        }
    }

    /*
     * Generate proper map layer style.
     * 
     * @param mapLayer the map layer
     * @param legInfo the layer legend info
     * @param selection the flag to indicate selection style
     * @return the style
     */
    public Style genMapLayerStyle(Layer mapLayer, LayerLegInfo legInfo, boolean selection) {
        // A missing legend info or legend gives the schema-based simple style for the layer.
        if (legInfo == null || legInfo.getLayerLegend() == null) {
            //return a simple style
            return SLD.createSimpleStyle(mapLayer.getFeatureSource().getSchema());
        }

        Style style;

        // The stored layer type, not a fresh check of mapLayer, chooses the builder, so legInfo
        // has to describe this same layer, as genMapLayerDefLegend produces it.
        switch (legInfo.getLayerType()) {
            case GisUtils.LTYPE_UNKNOWN:
                style = SLD.createSimpleStyle(mapLayer.getFeatureSource().getSchema());
                break;
            case GisUtils.LTYPE_POINTS:
                style = createPointStyle(legInfo, selection);
                break;
            case GisUtils.LTYPE_LINES:
                style = createLineStyle(legInfo, selection);
                break;
            case GisUtils.LTYPE_POLYGONS:
                style = createPolygonStyle(legInfo, selection);
                break;
            case GisUtils.LTYPE_RASTER_WIMAGE:
            case GisUtils.LTYPE_RASTER_GRID:
                // Both raster types share one builder, which reads the coverage again and decides
                // by format name; the selection flag has no effect on rasters.
                style = createRasterStyle(mapLayer, legInfo);
                break;
            default:
                //use simple style for other layers
                style = SLD.createSimpleStyle(mapLayer.getFeatureSource().getSchema());
                break;
        }
        return style;
    }

}
