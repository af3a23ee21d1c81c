/*
 * Builds a read-only HTML report of one map layer and shows it in a scrollable pane that serves as
 * a dialog item. The constructor builds the report once. createLayerDescription writes the layer
 * ID and type, then calls the data-source helper, then adds the CRS WKT. It ends with either the
 * raster helper or the vector bounds and the attribute-table helper. The pane holds no editable
 * state, so both dialog actions accept right away.
 */
package com.selredex.gisde.ui.layer;

import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.I18nHelper;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.data.RasterMapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.utils.DlgContainerItem;
import com.selredex.gisde.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.ViewType;
import org.geotools.map.Layer;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class LayerPropsPane extends JPanel implements DlgContainerItem {
    /**
     * Because the constructor sets the text/html content type, the tags built below are rendered
     * rather than shown as plain text.
     */
    private JEditorPane txtViewer = new JTextPane(new DefaultStyledDocument());

    
    public LayerPropsPane(MapDataSource mds, Layer mapLayer) {
        setLayout(new BorderLayout());
        
        txtViewer.setEditable(false);
        txtViewer.setContentType("text/html");
        txtViewer.setBackground(new Color(250,250,250));
        
        JScrollPane scroll = new JScrollPane(txtViewer);
        scroll.setPreferredSize(new Dimension(450,250));
        add(scroll, BorderLayout.CENTER);


        // The report is built once from the constructor arguments, so later changes to the layer
        // or data source do not show in the pane.
        String html = createLayerDescription(mds, mapLayer);
        txtViewer.setText(html);
        // Moves the caret back to the start after setText, so the scroll pane opens at the top of
        // the report.
        txtViewer.setCaretPosition(0);
    }

    /**
     * Builds the report by concatenation in a fixed order: heading, type, data source, CRS, then
     * details for the layer type. A null layer yields only the empty html and body wrapper, and a
     * null data source just leaves out that line.
     */
    private String createLayerDescription(MapDataSource mds, Layer mapLayer) {
        String html = "<html>\n";
        
        html += "<head></head>" + '\n';

        html += "<body bgcolor=\"#fafafa;\">" + '\n';

        if (mapLayer != null) {
            html += "<h2>" + GisUtils.getMapLayerID(mapLayer) + "</h2>" + '\n';
            
            int layerType = GisUtils.getMapLayerType(mapLayer);
            html += Utils.getMapLayerTypeAsStr(layerType) + '\n';

            html += "<br/>";
            
            if (mds != null) {
                html += createDataSourceDescription(mds);
                html += "<br/>";
            }
            html += "<br/>" + '\n';

            // The CRS is taken from the feature source's schema. When it is null the CRS section
            // is left out; otherwise its full WKT is printed.
            CoordinateReferenceSystem crs = mapLayer.getFeatureSource().getSchema().getCoordinateReferenceSystem();
            if (crs != null) {
                html += "<b>" + I18nHelper.getLangResources().getString("lp_crs") + ":</b>" + "<br/>";
                html += crs.toWKT() + "<br/><br/>";
            }

            // An unknown type stops after the CRS. Both raster kinds (grid and world image) get
            // the coverage details, and every other type is treated as vector, with bounds and
            // attributes.
            if (layerType != GisUtils.LTYPE_UNKNOWN) {
                if (layerType == GisUtils.LTYPE_RASTER_GRID || layerType == GisUtils.LTYPE_RASTER_WIMAGE) {
                    html += createRasterDescription(mapLayer);
                }
                else {
                    html += "<b>" + I18nHelper.getLangResources().getString("lp_bounds") + ":</b>" + "<br/>";
                    // Bounds are written as [minX : maxX, minY : maxY]; a layer spanning x 0 to 10
                    // and y 5 to 20 gives [0.0 : 10.0, 5.0 : 20.0].
                    html += "[" + mapLayer.getBounds().getMinX() + " : " + mapLayer.getBounds().getMaxX() + ", " + 
                            mapLayer.getBounds().getMinY() + " : " + mapLayer.getBounds().getMaxY() + "]";
                    html += "<br/><br/>";

                    html += createAttrsDescription(mapLayer);
                }
            }
        }

        html += "</body>" + '\n';

        html +=  "</html>";
        
        return html;
    }

    /**
     * Returns one line naming the kind of source and its location. Each case casts mds to the
     * subclass that matches its type constant, so getType must agree with the object's class.
     * PostGIS shows host:port, database. The three raster cases read the same file path and differ
     * only in their label. Unmatched types get the unknown label with no location.
     */
    private String createDataSourceDescription(MapDataSource mds) {
        String str = I18nHelper.getLangResources().getString("lp_ds") + " ";
        
        switch (mds.getType()) {
            case MapDataSource.DS_POSTGIS:
                PostgisMapDataSource pmds = (PostgisMapDataSource) mds;
                str += I18nHelper.getLangResources().getString("lp_dspostgis") + ": " + "<i>";
                str += pmds.getHostIp() + ":" + pmds.getPort() + ", " + pmds.getDbName();
                str += "</i>";
                break;
            case MapDataSource.DS_SHAPE:
                str += I18nHelper.getLangResources().getString("lp_dsshape") + ": " + "<i>";
                str += ((ShapeMapDataSource)mds).getShapeFile().getPath();
                str += "</i>";
                break;
            case MapDataSource.DS_ARCGRID:
                str += I18nHelper.getLangResources().getString("lp_dsraster") + " (arcgrid or grass grid): " + "<i>";
                str += ((RasterMapDataSource)mds).getRasterFile().getPath();
                str += "</i>";
                break;
            case MapDataSource.DS_WORLDIMAGE:
                str += I18nHelper.getLangResources().getString("lp_dsraster") + " (world image): " + "<i>";
                str += ((RasterMapDataSource)mds).getRasterFile().getPath();
                str += "</i>";
                break;
            case MapDataSource.DS_GEOTIFF:
                str += I18nHelper.getLangResources().getString("lp_dsraster") + " (geotiff): " + "<i>";
                str += ((RasterMapDataSource)mds).getRasterFile().getPath();
                str += "</i>";
                break;
            default:
                str += I18nHelper.getLangResources().getString("lp_dsunknown");
                break;
        }
        
        return str;
    }

    /**
     * Lists the schema's attributes in schema order as a two-column table: local name and the
     * simple name of the bound Java class.
     */
    private String createAttrsDescription(Layer mapLayer) {
        String str = "<b>Attributes:</b><br/>" + '\n';

        str += "<table border=\"0\">";

        PropertyDescriptor pdescr;
        FeatureType ftype = mapLayer.getFeatureSource().getSchema();
        for (Iterator<PropertyDescriptor> pitr = ftype.getDescriptors().iterator(); pitr.hasNext(); ) {
            pdescr = pitr.next();
            
            // skip the geometry type
            if (ftype.getGeometryDescriptor().getType().getBinding().isAssignableFrom(pdescr.getType().getBinding())) {
                // An attribute is dropped when its binding is the geometry binding or a subtype of
                // it, so a second geometry column of a compatible class is hidden too.
                continue;
            }
            
            str += "<tr>";
            str += "<td>" + pdescr.getName().getLocalPart() + "</td>";
            str += "<td>" + pdescr.getType().getBinding().getSimpleName() + "</td>";
            str += "</tr>";
        }

        str += "</table>";
        
        return str;
    }

    /**
     * Reads the grid coverage with default parameters and views it as geophysics values. It then
     * reports the grid size in cells and the 2D envelope in the same bracket format as vector
     * bounds. Any failure is printed to stderr, and the text gathered before it is returned, so
     * the report still displays.
     */
    private String createRasterDescription(Layer mapLayer) {
        String str = "<b>" + I18nHelper.getLangResources().getString("lp_rdetails") + ":</b>" + "<br/>";
        // get grid coverage
        try {
            GridCoverage2D coverage = 
                    GisUtils.getGridCoverageReader(mapLayer).read(null).view(ViewType.GEOPHYSICS);
            str += I18nHelper.getLangResources().getString("lp_gridd") + " " + 
                    coverage.getGridGeometry().getGridRange2D().width + " x " + 
                    coverage.getGridGeometry().getGridRange2D().height;
            str += "<br/>";
            str += I18nHelper.getLangResources().getString("lp_bbox") + ": [" + coverage.getEnvelope2D().getMinX() + " : " + 
                    coverage.getEnvelope2D().getMaxX() + ", " + 
                    coverage.getEnvelope2D().getMinY() + " : " + 
                    coverage.getEnvelope2D().getMaxY() + "]";
            // Passing true forces the coverage to release its resources once the values above have
            // been copied into the string.
            coverage.dispose(true);
        } catch(Exception ex) {
            System.err.println("LayerPropsPane.createRasterDescription: " + ex.toString());
        }
        return str;
    }

    @Override
    public JPanel getContentPane() {
        return this;
    }

    @Override
    public boolean handleOkAction() {
        // The report is read-only, so there is nothing to check on OK or Cancel.
        return true;
    }
    
    @Override
    public boolean handleCancelAction() {
        return true;
    }
}
