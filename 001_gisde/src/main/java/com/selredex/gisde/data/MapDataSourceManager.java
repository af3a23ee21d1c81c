/*
 * Keeps registered map data sources in an ordered list, plus an index from each layer id to the
 * position of the source that provides it, so callers can look up a source by position or by layer
 * id. Sources come from a list, from DS elements of a saved project, or from addDataSource, and
 * every add refuses a source equal to one already held. Removing one position disposes any
 * GeoTools DataStore behind that source and rebuilds the index, because later positions shift
 * down. toXml writes the layout that parseXmlFile reads back.
 */
package com.selredex.gisde.data;

import com.talvalor.gislib3.utils.Utils;
import com.selredex.gisde.ui.prj.SettingsPane;

import java.util.ArrayList;
import java.util.HashMap;

import org.geotools.data.DataStore;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapDataSourceManager {

    private ArrayList<MapDataSource> vecAvDs = new ArrayList();
    /**
     * Maps a layer id to a list position; when two sources expose the same id, the one added later
     * wins, or after a rebuild the one with the higher position.
     */
    private HashMap<String, Integer> mapAvDsLayers = new HashMap();

    public MapDataSourceManager() {

    }

    /**
     * Any failure, such as a duplicate source, is swallowed, so a duplicate in the given list is
     * silently skipped.
     */
    public MapDataSourceManager(ArrayList<MapDataSource> vecds) {
        if(vecds != null) {
            for(int i=0; i<vecds.size(); i++)
                try {addDataSource(vecds.get(i));} catch(Exception ex) {}
        }
    }

    public MapDataSourceManager(Element parentElem) throws Exception {
        parseXmlFile(parentElem);
    }

    /**
     * Rescans every source for its layer ids; needed whenever positions change, since stored
     * positions would otherwise point at the wrong source.
     */
    private void rebuildAvDsLayersMap() {
        mapAvDsLayers.clear();

        for(int i=0; i<vecAvDs.size(); i++) {
            MapDataSource ds = vecAvDs.get(i);
            ArrayList<String> vecLayers = ds.getDataSourceLayerIds();
            if(vecLayers != null) {
                for(String lid : vecLayers)
                    mapAvDsLayers.put(lid, i);
            }
        }
    }

    /**
     * Reads every DS element at any depth under the given element, and TYPE picks the constructor.
     * A TYPE outside the known codes yields no source and is skipped, while an unparseable number,
     * a failing constructor or a duplicate source throws and stops the load, keeping the sources
     * added before it.
     */
    private void parseXmlFile(Element parentElem) throws Exception {
        NodeList dsNodes = parentElem.getElementsByTagName("DS");

        for(int i=0; i<dsNodes.getLength(); i++) {
            MapDataSource ds = null;
            Element dsnode = (Element) dsNodes.item(i);
            
            int type = Integer.parseInt(Utils.getSimpleElemValueAsStr(dsnode, "TYPE"));
            switch(type) {
                case MapDataSource.DS_POSTGIS: {
                    String dbType = Utils.getSimpleElemValueAsStr(dsnode, "DBTYPE");
                    String hostIp = Utils.getSimpleElemValueAsStr(dsnode, "HOSTIP");
                    int port = Integer.parseInt(Utils.getSimpleElemValueAsStr(dsnode, "PORT"));
                    String dbName = Utils.getSimpleElemValueAsStr(dsnode, "DBNAME");
                    String schema = Utils.getSimpleElemValueAsStr(dsnode, "SCHEMA");
                    String user = Utils.getSimpleElemValueAsStr(dsnode, "USER");
                    String passwd = Utils.getSimpleElemValueAsStr(dsnode, "PASSWD");

                    ds = new PostgisMapDataSource(dbType, hostIp, port, dbName, schema, user, passwd);
                    break;
                }
                case MapDataSource.DS_SHAPE: {
                    // The stored value goes through SettingsPane.searchResourcePath before the
                    // file is opened, since RasterMapDataSource saves only the file name and
                    // extension.
                    String furl = SettingsPane.searchResourcePath(Utils.getSimpleElemValueAsStr(dsnode, "FILEURL"));
                    ds = new ShapeMapDataSource(furl);
                    break;
                }
                case MapDataSource.DS_ARCGRID:
                case MapDataSource.DS_WORLDIMAGE:
                case MapDataSource.DS_GEOTIFF: {
                    String furl = SettingsPane.searchResourcePath(Utils.getSimpleElemValueAsStr(dsnode, "FILEURL"));
                    ds = new RasterMapDataSource(furl);
                    break;
                }
            }

            if(ds != null)
                addDataSource(ds);
        }
    }

    /**
     * Returns the new position, which is always the last one. Layer ids are read once here; if the
     * source later exposes other layers, refreshAvLayersList must be called to update the index.
     */
    public final int addDataSource(MapDataSource ds) throws Exception {
        int index = getDataSourceIndex(ds);
        if(index >= 0)
            throw new Exception("MapDataSourceManager.addDataSource - Data source already registered in the manager!");

        vecAvDs.add(ds);
        index = vecAvDs.size() - 1;

        ArrayList<String> vecLayers = ds.getDataSourceLayerIds();
        if(vecLayers != null) {
            for(String lid : vecLayers)
                mapAvDsLayers.put(lid, index);
        }

        return index;
    }

    public void removeDataSource(int index) throws Exception {
        if(index < 0 || index >= vecAvDs.size())
            throw new Exception("MapDataSourceManager.removeDataSource: Data source with the given index ("+index+") doesn't exists!");

        // Only DataStore-backed sources are disposed here; a raster source's coverage reader is
        // left to its own finalize.
        Object dataSource = vecAvDs.get(index).getDataSource();
        if(dataSource != null && dataSource instanceof DataStore) {
            DataStore dataStore = (DataStore)dataSource;
            dataStore.dispose();
        }

        // Example: removing position 1 of three moves the former position 2 to 1, which is why the
        // index is rebuilt afterwards.
        vecAvDs.remove(index);
        rebuildAvDsLayersMap();
    }

    public void removeAll() {
        int sz = vecAvDs.size();
        for(int i=0;i<sz;i++){
        Object dataSource = vecAvDs.get(i).getDataSource();
        if(dataSource != null && dataSource instanceof DataStore) {
            DataStore dataStore = (DataStore)dataSource;
            dataStore.dispose();
        }
        }

        vecAvDs.clear();
        mapAvDsLayers.clear();
    }
    
    /**
     * Makes the held sources match the given list, compared with equals(MapDataSource): held
     * sources absent from the list are removed, then its missing ones are added. A null or empty
     * list changes nothing rather than clearing the manager.
     */
    public void retainAll(ArrayList<MapDataSource> vecds) throws Exception {
        if(vecds == null || vecds.size() <= 0)
            return;

        int i = 0;

        while(i < vecAvDs.size()) { // Remove all unrelevant data sources
            MapDataSource mds = vecAvDs.get(i);

            boolean found = false;
            for(int j=0; j<vecds.size(); j++) {
                if(mds.equals(vecds.get(j))) {
                    found = true;
                    break;
                }
            }

            if(!found) // Remove unrelevant data source
                removeDataSource(i);
            else
                i++;
        }

        for(i=0; i<vecds.size(); i++) { // Add missing data sources to the manager
            MapDataSource mds = vecds.get(i);

            int index = getDataSourceIndex(mds);
            if(index < 0)
                addDataSource(mds);
        }
    }

    public MapDataSource getDataSource(int index) {
        if(index >= 0 && index < vecAvDs.size())
            return vecAvDs.get(index);

        return null;
    }

    public int getDataSourceCount() {
        return vecAvDs.size();
    }

    public int getDataSourceIndex(MapDataSource ds) {
        if(ds == null)
            return -1;

        int sz = vecAvDs.size();

        for(int i=0; i<sz; i++) {
            MapDataSource ds1 = vecAvDs.get(i);

            if(ds.equals(ds1))
                return i;
        }

        return -1;
    }

    public void refreshAvLayersList() {
        rebuildAvDsLayersMap();
    }

    /**
     * A null, empty or blank id, or one that no source exposes, gives -1.
     */
    public int getDataSourceIndexByLid(String lid) {
        if(lid == null || lid.trim().length() <= 0)
            return -1;

        Integer index = mapAvDsLayers.get(lid);
        if(index == null)
            return -1;

        return index.intValue();
    }

    public MapDataSource getDataSourceByLid(String lid) {
        int index = getDataSourceIndexByLid(lid);

        if(index < 0)
            return null;

        return vecAvDs.get(index);
    }

    /**
     * Both list getters return null, not an empty list, when nothing matches, so callers must
     * check for null.
     */
    public ArrayList<MapDataSource> getDataSourceByType(int dsType) {
        ArrayList<MapDataSource> vec = new ArrayList();

        for(int i=0; i<vecAvDs.size(); i++) {
            MapDataSource ds = vecAvDs.get(i);
            if(ds.getType() == dsType)
                vec.add(ds);
        }

        if(vec.size() <= 0)
            return null;

        return vec;
    }

    public ArrayList<MapDataSource> getAllDataSources() {
        ArrayList<MapDataSource> vec = new ArrayList();

        for(int i=0; i<vecAvDs.size(); i++) {
            vec.add(vecAvDs.get(i));
        }

        if(vec.size() <= 0)
            return null;

        return vec;
    }

    /**
     * Concatenates each source's own DS element inside a DATASOURCES element, the layout
     * parseXmlFile expects.
     */
    public String toXml() {
        String xml = "<DATASOURCES>";

        for(int i=0; i<vecAvDs.size(); i++) {
            MapDataSource ds = vecAvDs.get(i);
            if(ds != null)
                xml += ds.toXml();
        }

        xml += "</DATASOURCES>";
        return xml;
    }

}
