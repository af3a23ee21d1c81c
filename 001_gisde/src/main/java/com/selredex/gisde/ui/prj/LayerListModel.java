/*
 * Keeps an ordered list of map layers for a Swing list, each built from a shapefile, raster or
 * PostGIS data source and wrapped in a LayerItemInfo that holds the data source, the GeoTools
 * layer and a display string. The add methods build the item, let addItem reject a duplicate layer
 * ID or a mismatched CRS, append it and fire the add event for its new index. The first layer
 * added to an empty list fixes the model's CRS, which later layers are checked against and which
 * the CRS, WKT and unit accessors report.
 */
package com.selredex.gisde.ui.prj;

import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.data.MapDataSource;
import com.selredex.gisde.data.PostgisMapDataSource;
import com.selredex.gisde.data.RasterMapDataSource;
import com.selredex.gisde.data.ShapeMapDataSource;
import com.selredex.gisde.utils.Utils;

import java.util.ArrayList;

import javax.measure.unit.Unit;
import javax.swing.AbstractListModel;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.map.FeatureLayer;
import org.geotools.map.GridReaderLayer;
import org.geotools.map.Layer;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class LayerListModel extends AbstractListModel{

    private ArrayList<LayerItemInfo> items = new ArrayList<>();
    private CoordinateReferenceSystem curCRS = null;
    
    /**
     * Linear search; matching uses LayerItemInfo.equals, so two items count as the same when their
     * layer IDs are equal, even if they come from different sources. Returns -1 when nothing
     * matches.
     */
    private int getItemIndex(LayerItemInfo item){
        for (int i = 0; i < items.size(); i++){
            LayerItemInfo li = items.get(i);
            if (li.equals(item)){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Has a side effect: on an empty list the candidate's CRS becomes the model's CRS and the
     * check passes, so the first layer always sets the reference. Otherwise the candidate is
     * compared against that stored CRS.
     */
    private boolean isCrsCompatible(LayerItemInfo item){
        
        CoordinateReferenceSystem crs = item.getMapLayerCRS();
        
        if (items.size() <= 0){
            curCRS = item.getMapLayerCRS();
            return true;
        }
        else{
            return GisUtils.checkCrsCompatibility(curCRS, crs);
        }
    }
    
    /**
     * The duplicate check runs before the CRS check, so a duplicate is reported as such. A
     * rejected item is never added; the caller gets an exception and no event fires.
     */
    private int addItem(LayerItemInfo item) throws Exception{
        
        int index = getItemIndex(item);
        if (index >= 0){
            throw new Exception("LayerListModel.addItem: Layer \"" + item.getMapLayerID() + "\" already loaded to the list!" );
        }
        
        if (!isCrsCompatible(item)){
            throw new Exception("LayerListModel.addItem: Layer's CRS is incorrect! All layers must have the same CRS!" );
        }
        
        items.add(item);
        // The new item is appended, so its index is the last one, e.g. 2 for a list that now holds
        // three items.
        return items.size() - 1;
    }
    
    @Override
    public int getSize() {
        return items.size();
    }

    /**
     * The list shows the item's description string, not the item itself; out-of-range indexes give
     * null instead of throwing.
     */
    @Override
    public Object getElementAt(int index) {
        if (index < 0){
            return null;
        }
        
        if (index >= items.size()){
            return null;
        }
        
        return items.get(index).getItemDescr();
    }
    
    public MapDataSource getMapDataSourceAt(int index){
        if (index < 0){
            return null;
        }
        
        if (index >= items.size()){
            return null;
        }
        
        return items.get(index).getDataSource();
    }
    
    public Layer getMapLayerAt(int index){
        if (index < 0){
            return null;
        }
        
        if (index >= items.size()){
            return null;
        }
        
        return items.get(index).getMapLayer();
    }
    
    public void addRasterItem(RasterMapDataSource ds) throws Exception{
        
        LayerItemInfo item = new LayerItemInfo(ds);
        int index = addItem(item);
        fireIntervalAdded(this, index, index);
    }
    
    public void addShapeItem(ShapeMapDataSource ds) throws Exception{
        
        LayerItemInfo item = new LayerItemInfo(ds);
        int index = addItem(item);
        fireIntervalAdded(this, index, index);
    }
    
    public void addPostgisItem(PostgisMapDataSource ds, String layerID) throws Exception{
        
        LayerItemInfo item = new LayerItemInfo(ds, layerID);
        int index = addItem(item);
        fireIntervalAdded(this, index, index);
    }
      
    /**
     * Out-of-range indexes are ignored silently. The stored CRS is kept; it is replaced only when
     * a layer is added to an empty list.
     */
    public void removeItem(int index){
        if ( (index < 0) || (index >= items.size())){
            return;
        }
        
        items.remove(index);
        fireIntervalRemoved(this, index, index);
    }
    
    public boolean isLocalCRS(){
        return GisUtils.isLocalCRS(curCRS);
    }
    
    public CoordinateReferenceSystem getCRS(){
        return curCRS;
    }
    
    /**
     * For a local CRS a fixed label is returned instead of WKT.
     */
    public String getCRSAsWkt(){
        if (isLocalCRS()){
            return "Local CRS (Coordinate Reference System)";
        }
        else{
            return curCRS.toWKT();
        }
    }
    
    /**
     * Map units are taken from the first axis of the stored CRS; null before any layer has been
     * added.
     */
    public Unit getMapUnits(){
        
        if (curCRS == null){
            return null;
        }
        
        return curCRS.getCoordinateSystem().getAxis(0).getUnit();
    }
    
    
    /**
     * Non-static inner class; each constructor builds a GeoTools layer with no style and a display
     * string of the form "id [ type ] - location".
     */
    class LayerItemInfo{
        
        private MapDataSource dataSource = null;
        private Layer mapLayer = null;
        private String itemDescr = null;
        
        public LayerItemInfo(ShapeMapDataSource ds) throws Exception{
            dataSource = ds;
            ShapefileDataStore dataStore = (ShapefileDataStore) ds.getDataSource();
            FeatureSource fs = dataStore.getFeatureSource();
            mapLayer = new FeatureLayer(fs, null);
            String typeDescr = Utils.getMapLayerTypeAsStr( GisUtils.getMapLayerType(mapLayer) );
            // The ID shown is the data source's first layer ID, and the location is the shapefile
            // path, e.g. "roads [ type ] - /data/roads.shp".
            itemDescr = ds.getDataSourceLayerIds().get(0) + " [ " + typeDescr + " ]" + " - " + ds.getShapeFile().getPath();
        }
        
        public LayerItemInfo(RasterMapDataSource ds) throws Exception{
            dataSource = ds;
            AbstractGridCoverage2DReader rasterReader = (AbstractGridCoverage2DReader) ds.getDataSource();
            mapLayer = new GridReaderLayer(rasterReader, null);
            String typeDescr = Utils.getMapLayerTypeAsStr( GisUtils.getMapLayerType(mapLayer) );
            itemDescr = ds.getDataSourceLayerIds().get(0) + " [ " + typeDescr + " ]" + " - " + ds.getRasterFile().getPath();
        }
        
        public LayerItemInfo(PostgisMapDataSource ds, String layerID) throws Exception{
            dataSource = ds;
            DataStore dataStore = (DataStore) ds.getDataSource();
            FeatureSource fs = dataStore.getFeatureSource(layerID);
            mapLayer = new FeatureLayer(fs, null);
            String typeDescr = Utils.getMapLayerTypeAsStr( GisUtils.getMapLayerType(mapLayer) );
            // For PostGIS the caller's layerID names the table used, and the location is database
            // name, host and port.
            itemDescr = layerID + " [ " + typeDescr + " ]" + " - " + ds.getDbName() + ", " + ds.getHostIp() + ":" + ds.getPort();
        }

        public MapDataSource getDataSource() {
            return dataSource;
        }

        public Layer getMapLayer() {
            return mapLayer;
        }

        public String getMapLayerID() {
            return GisUtils.getMapLayerID(mapLayer);
        }

        /**
         * The CRS is read from the layer's feature source schema; isCrsCompatible relies on it.
         */
        public CoordinateReferenceSystem getMapLayerCRS() {
            return mapLayer.getFeatureSource().getSchema().getCoordinateReferenceSystem();
        }

        public String getItemDescr() {
            return itemDescr;
        }
        
        /**
         * Overloads equals with a LayerItemInfo parameter and compares only the layer IDs that
         * GisUtils derives; getItemIndex calls this overload.
         */
        public boolean equals(LayerItemInfo item){
            
            if (item == null){
                return false;
            }
            
            String id1 = GisUtils.getMapLayerID(this.mapLayer);
            String id2 = GisUtils.getMapLayerID(item.getMapLayer());
            if (id1.equals(id2)){
                return true;
            }
            else{
                return false;
            }
        }
        
        @Override
        public String toString(){
            return itemDescr;
        }
    }
    
}
