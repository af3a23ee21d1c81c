/*
 * Creates an empty ASCII raster grid file from the values entered on two wizard pages.
 * createWzrdPages must run first, because it builds and stores the pages that every later call
 * reads. createArcgridLayer collects the file name, format, grid size, no-data value, cell size,
 * origin and CRS from the pages. It turns them into an envelope and passes everything to
 * LayerEditorUtils.createArcgridCoverage. The remaining getters read the title, file and load
 * choice back from the first page.
 */
package com.selredex.gisde.ui.layer.creator;

import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.selredex.gisde.ui.utils.WzrdContainerItem;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;

import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class NewRasterLayerCreator
{

    /**
     * When true, the CRS comes from the second wizard page; otherwise createArcgridLayer uses the
     * map CRS passed to it.
     */
    private boolean needCrs = true;
    private PageContentR1 pageContent1 = null;
    private PageContentR2 pageContent2 = null;

    public NewRasterLayerCreator(boolean needCrs)
    {
        this.needCrs = needCrs;
    }

    private Rectangle2D createRectangle(double x, double y, double w, double h)
    {
        Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
        return rect;
    }

    /**
     * A null, empty or blank WKT string falls back to a generic 2D engineering CRS instead of
     * reaching the parser; WKT parse errors propagate to the caller.
     */
    private Envelope createEnvelope(String wktCrs, Rectangle2D rect) throws Exception
    {
        CoordinateReferenceSystem crs = null;
        if (wktCrs != null && wktCrs.trim().length() > 0)
        {
            crs = CRS.parseWKT(wktCrs);
        }
        else
        {
            crs = DefaultEngineeringCRS.GENERIC_2D;
        }
        Envelope2D bounds = new Envelope2D(crs, rect);
        return bounds;
    }

    public ArrayList<WzrdContainerItem> createWzrdPages()
    {
        ArrayList<WzrdContainerItem> vec = new ArrayList<WzrdContainerItem>();
        pageContent1 = new PageContentR1(this);
        vec.add(pageContent1);
        pageContent2 = new PageContentR2(this);
        vec.add(pageContent2);
        return vec;
    }

    public boolean isNeedCrs()
    {
        return needCrs;
    }

    public boolean createArcgridLayer(String mapCrs)
    {
        try
        {
            //extract parameters
            String fname = pageContent1.getFileName();
            // Any format id other than 1 (ESRI GRID) selects GRASS output.
            boolean grass = pageContent1.getLayerFormat() != 1;
            int ncols = pageContent2.getColNumber();
            int nrows = pageContent2.getRowNumber();
            float noData = (float) pageContent2.getNoDataValue();
            double cellSize = pageContent2.getCellSize();
            double x = pageContent2.get_X();
            double y = pageContent2.get_Y();
            // The extent is the origin plus cell size times cell count: origin (0, 0), 10-unit
            // cells, 100 columns and 50 rows give a 1000 by 500 rectangle.
            Rectangle2D rect = createRectangle(x, y,
                    cellSize * ncols, cellSize * nrows);

            String wktCrs = mapCrs;
            if (needCrs)
            {
                wktCrs = pageContent2.getCrs();
            }

            Envelope bounds = createEnvelope(wktCrs, rect);
            LayerEditorUtils.createArcgridCoverage(fname,
                    ncols, nrows, noData, bounds, grass);
            return true;
        }
        catch (Exception ex)
        {
            // Failures are only logged, and the caller just sees false.
            System.err.println("NewRasterLayerCreator.createArcgridLayer - " + ex.toString());
            return false;
        }
    }

    public String getLayerTitle()
    {
        return pageContent1.getLayerTitle();
    }

    /**
     * Returns null when no file exists at the chosen path, so a caller can tell whether the grid
     * was written.
     */
    public File getLayerFile()
    {
        //return File object for the newly created layer, if it exists
        File f = new File(pageContent1.getFileName());
        if (f != null && f.exists())
        {
            return f;
        }
        return null;
    }

    public boolean isLoadToContext()
    {
        //determine, whether new layer has to be loaded to context
        return pageContent1.isLoadToContext();
    }
}
