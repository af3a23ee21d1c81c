/*
 * Creates a new vector layer in the data store chosen on the wizard's first page. The geometry
 * type, attributes and CRS either come from a second page or, for route layers, are fixed line
 * layers with two string attributes. One of the createWzrdPages methods must run first, because
 * later calls read the stored page objects. createVectorLayer resolves the CRS, has
 * LayerEditorUtils create the layer in the page's DataStore, and then lets finishVecLayerCreation
 * dispose of a shapefile store or analyze the new PostGIS table. Getters expose the title, id,
 * data source and load-to-context choice to the caller.
 */
package com.selredex.gisde.ui.layer.creator;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.ui.utils.WzrdContainerItem;
import com.selredex.gisde.utils.DbUtils;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.sql.DataSource;

import org.geotools.data.DataStore;
import org.geotools.referencing.CRS;
import org.geotools.referencing.factory.epsg.CartesianAuthorityFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class NewVecLayerCreator
{

    private boolean needCrs = true;
    /**
     * Data sources offered on the first page as targets for the new layer.
     */
    private ArrayList<MapDataSource> vecds = null;
    private PageContentV1 pageContent1 = null;
    private PageContentV2 pageContent2 = null;

    public NewVecLayerCreator(ArrayList<MapDataSource> vecds, boolean needCrs)
    {
        this.vecds = vecds;
        this.needCrs = needCrs;
    }

    /**
     * Shapefile stores are disposed once the layer exists. For PostGIS, the source's connection
     * details open a fresh connection that runs ANALYZE on the table named by lid. Other source
     * types are left untouched, and any failure is only logged, so it never changes what
     * createVectorLayer returns.
     */
    private void finishVecLayerCreation(MapDataSource mds, String lid)
    {
        try
        {
            if (mds instanceof ShapeMapDataSource)
            {
                DataStore ds = (DataStore) mds.getDataSource();
                ds.dispose();
            }
            else if (mds instanceof PostgisMapDataSource)
            {
                //PostGis data source
                PostgisMapDataSource pmds = (PostgisMapDataSource) mds;
                String ip = pmds.getHostIp();
                int port = pmds.getPort();
                String dbname = pmds.getDbName();
                String user = pmds.getUser();
                String passwd = pmds.getPassword();
                //create connection
                DataSource dbds = DbUtils.getConnectionToPostgresDB(ip, port, dbname, user, passwd);
                //collect statistics about new layer; embedded quotes are doubled to keep the identifier intact
                String sql = "analyze \"" + String.valueOf(lid).replace("\"", "\"\"") + "\";";
                // try-with-resources closes the statement and connection even when ANALYZE throws.
                try (Connection con = dbds.getConnection(); Statement st = con.createStatement())
                {
                    st.executeUpdate(sql);
                }
            }
        }
        catch (Exception ex)
        {
            System.err.println("NewVecLayerCreator.finishVecLayerCreation - " + ex.toString());
        }
    }

    /**
     * Route layers get two string attributes of size 64; the LinkedHashMap keeps insertion order,
     * so from_site is passed before to_site.
     */
    private LinkedHashMap<String, int[]> createRouteAttrs()
    {
        LinkedHashMap<String, int[]> attrs = new LinkedHashMap<String, int[]>();
        attrs.put("from_site", new int[]
                {
                    GisUtils.STRING, 64
                });
        attrs.put("to_site", new int[]
                {
                    GisUtils.STRING, 64
                });
        return attrs;
    }

    public ArrayList<WzrdContainerItem> createWzrdPages()
    {
        ArrayList<WzrdContainerItem> vec = new ArrayList<WzrdContainerItem>();

        pageContent1 = new PageContentV1(this, vecds);
        // Both pages are told the wizard has two steps.
        pageContent1.numOfSteps = 2;
        vec.add(pageContent1);

        pageContent2 = new PageContentV2(this);
        pageContent2.numOfSteps = 2;
        vec.add(pageContent2);

        return vec;
    }

    /**
     * No second page is built here. createRouteLayer still works after this, because it supplies
     * its own type and attributes, and the private overload then uses mapCrs.
     */
    public ArrayList<WzrdContainerItem> createWzrdPagesBrief(boolean enableLoadToContext)
    {
        ArrayList<WzrdContainerItem> vec = new ArrayList<WzrdContainerItem>();

        //only preparation dialog is needed, with enabled/disabled load to context option
        pageContent1 = new PageContentV1(this, vecds, enableLoadToContext);
        vec.add(pageContent1);

        return vec;
    }

    /**
     * Returns only the PostGIS sources known to the first page's data source manager; one of the
     * page-building methods must have run.
     */
    public ArrayList<MapDataSource> getAvPostgisDataSources()
    {
        return pageContent1.getMapDsManager().getDataSourceByType(MapDataSource.DS_POSTGIS);
    }

    public boolean isNeedCrs()
    {
        return needCrs;
    }

    public String getLayerTitle()
    {
        return pageContent1.getLayerTitle();
    }

    public String getLayerId()
    {
        return pageContent1.getLayerId();
    }

    /**
     * Returns null, after logging, if the first page cannot supply its data source.
     */
    public MapDataSource getLayerDataSource()
    {
        try
        {
            return pageContent1.getDataSource();
        }
        catch (Exception ex)
        {
            System.err.println("NewVecLayerCreator.getLayerDataSource - " + ex.toString());
        }
        return null;
    }

    public boolean isLoadToContext()
    {
        //determine, whether new layer has to be loaded to context
        return pageContent1.isLoadToContext();
    }

    /**
     * Needs the full two-page wizard, since the type and attributes are read from pageContent2.
     */
    public boolean createVectorLayer(String mapCrs)
    {
        int type = pageContent2.getLayerType();
        LinkedHashMap<String, int[]> attrs = pageContent2.getLayerAttrs();
        return createVectorLayer(type, attrs, mapCrs);
    }

    /**
     * Shared path for user-defined and route layers; returns false after logging if CRS parsing,
     * the cast to DataStore or the layer creation throws.
     */
    private boolean createVectorLayer(int ltype,
            LinkedHashMap<String, int[]> lattrs, String mapCrs)
    {
        try
        {
            //extract layer name
            String lid = pageContent1.getLayerId();

            //determine coordinate reference system
            String wktCrs = mapCrs;
            // The page CRS is used only when a CRS is required and the second page exists;
            // otherwise the map CRS passed in applies.
            if (needCrs && pageContent2 != null)
            {
                wktCrs = pageContent2.getCrs();
            }
            CoordinateReferenceSystem crs;
            if (wktCrs != null && wktCrs.trim().length() > 0)
            {
                crs = CRS.parseWKT(wktCrs);
            }
            else
            {
                // Missing or blank WKT gives a generic 2D Cartesian CRS.
                crs = CartesianAuthorityFactory.GENERIC_2D;
            }

            MapDataSource mds = pageContent1.getDataSource();
            DataStore ds = (DataStore) mds.getDataSource();

            LayerEditorUtils.createVectorLayer(lid, ltype, crs, lattrs, ds);

            // Runs only after a successful creation, and its own errors never turn the result to
            // false.
            finishVecLayerCreation(mds, lid);

            return true;
        }
        catch (Exception ex)
        {
            System.err.println("NewVecLayerCreator.createVectorLayer - " + ex.toString());
            return false;
        }
    }

    public boolean createRouteLayer(String mapCrs)
    {
        // Route layers are always line layers with the attributes from createRouteAttrs.
        int type = GisUtils.LTYPE_LINES;
        LinkedHashMap<String, int[]> attrs = createRouteAttrs();
        return createVectorLayer(type, attrs, mapCrs);
    }
}
