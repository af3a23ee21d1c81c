package com.talvalor.gislib3;

import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.legend.LegToStyleBuilder;
import com.talvalor.gislib3.legend.MapLayerLegend;
import com.talvalor.gislib3.maped.FeatureCreator;
import com.talvalor.gislib3.maped.FeaturesCapture;
import com.talvalor.gislib3.maped.FeaturesClipboard;
import com.talvalor.gislib3.utils.GisUtils;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

import javax.measure.unit.Unit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import org.geotools.data.DataAccess;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.referencing.factory.epsg.CartesianAuthorityFactory;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.lite.StreamingRenderer;
import org.geotools.styling.Style;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** A MapData class is created to store link to the map context, parameters and collections of the loaded map.
 It is the central entry point to all map related actions.
 */
public class MapData extends Observable
{
  // Map context instance. All map layers are stored in it 
  private MapContent mapContext=new MapContent();
  // Map bounds
  private Envelope mapBounds=null;
  // Map units are initialized during the adding the first map layer to the context
  private Unit mapUnits=null;
  // Link to the PostGIS data store (if opened)
  private DataAccess postgisDataStore=null;
  
  /** Map layers legends are stored in the HashMap structure: key=layer id, value=LayerLegInfo. */
  private HashMap<String,LayerLegInfo> mapLayerLeg=new HashMap<String,LayerLegInfo>();
  /** LegToStyleBuilder instance is used to generate the map layer style based on the layer legend information. */
  private LegToStyleBuilder legToStyleBuilder=new LegToStyleBuilder();
  
  // Featur(es) manipulation objects ---------------------------------------------
  /** Feature creator instance (if was opened). */
  private FeatureCreator featureCreator=null;
  /** Features capture instance. Stores feature(s) vertex information,
   * also used during the features editing. */
  private FeaturesCapture featuresCapture=null;
  /** Features clipboard is instantiated during first copy/cut operation. */
  private FeaturesClipboard featuresClipboard=null;
  
  // Undo/redo edit system
  private UndoManager undoManager=new UndoManager();
  private UndoableEditSupport undoSupport=new UndoableEditSupport();
  
  // ----------------------------------------------------------------------------------------------------------------
  /** Creates a new emty map data instance. The next step to use is to add map layer(s) one by one. */
  public MapData() throws IllegalArgumentException
  {
    initUndoSystem();
  }
  /** Craeates an emty map data instance and initilizes CRS. 
      The map units are taken from the CRS axis. The next step to use is to add map layer(s). */
  public MapData(CoordinateReferenceSystem crs) throws IllegalArgumentException
  {
    initMapDataCRS(crs);
    initUndoSystem();
  }
  /** Creates an emty map data instance with a generic 2D cartesian CRS and initializes map units.
      The next step to use is to add map layer(s). */
  public MapData(Unit mapUnits) throws IllegalArgumentException
  {
    if (mapUnits==null) throw new IllegalArgumentException("MapData.MapData - No CRS and map units specified!");
    // Because mapUnits is set here, no layer will later replace this generic CRS; every added
    // layer is checked against it instead.
    mapContext.getViewport().setCoordinateReferenceSystem(CartesianAuthorityFactory.GENERIC_2D);
    this.mapUnits=mapUnits;
    initUndoSystem();
  }
  
  // ----------------------------------------------------------------------------------------------------------------
  /** Init undo/redo system. */
  private void initUndoSystem()
  {
    // UndoManager drops the oldest edit once more than 10 are held. The manager is registered as a
    // listener so edits sent through postUndoableEdit reach it.
    undoManager.setLimit(10);    // 10 objects is the max size
    undoSupport.addUndoableEditListener(undoManager);
  }
  
  /** Checks map layer CRS compatibility and initializes mapcontext CRS and map units if necessary.
   * For a first added map layer any CRS is accepted (and CRS of the map context is set to the layer CRS),
   * for another layers the CRS is the same as the CRS of the map context or has the same map units. */
  private void checkCompatibilityAndInitCRS(Layer mapLayer) throws IllegalArgumentException
  {
    boolean needCheck=true;
    CoordinateReferenceSystem crs=mapLayer.getFeatureSource().getSchema().getCoordinateReferenceSystem();
    // A null mapUnits marks a map with no CRS yet, so the first layer added sets the context CRS
    // and units and skips the compatibility check. Once mapUnits is set, by a constructor or by an
    // earlier layer, every further layer must pass GisUtils.checkCrsCompatibility against the
    // context CRS.
    if (mapUnits==null) 
    { initMapDataCRS(crs);
      needCheck=false;
    }
    
    if (needCheck && !GisUtils.checkCrsCompatibility(mapContext.getCoordinateReferenceSystem(),crs))
      throw new IllegalArgumentException("MapData.checkCompatibilityAndInitCRS - "+
                                            "Map layer has incorrect coordinate reference system for the current context!");
  }
  
  /** Initializes context CRS and map units. */
  private void initMapDataCRS(CoordinateReferenceSystem crs) throws IllegalArgumentException
  {
    // Axes 0 and 1 are read below, so a CRS with fewer than two dimensions is rejected first.
    if (crs==null || crs.getCoordinateSystem().getDimension()<2) 
      throw new IllegalArgumentException("MapData.initMapDataCRS - CRS is not specified or dimension less than 2D!");
    // Both horizontal axes must share one unit because mapUnits is a single value read from axis
    // 0.
    if (!crs.getCoordinateSystem().getAxis(0).getUnit().equals(crs.getCoordinateSystem().getAxis(1).getUnit()))
      throw new IllegalArgumentException("MapData.initMapDataCRS - Map axis with the different map units are not supported!");
    
    mapContext.getViewport().setCoordinateReferenceSystem(crs);
    mapUnits=crs.getCoordinateSystem().getAxis(0).getUnit();
  }
  
  /** Adds map layer to the current map context (adds layer and legend, changes map bounds). Assumes:
   * - CRS compatibility between the layer and context is already checked,
   * - map layer has already correct and non-empty bounds (is not checked here). */
  private void addMapLayerToContext(Layer mapLayer, LayerLegInfo legInfo) throws Exception
  {
   if (legInfo==null || legInfo.getLayerLegend()==null) 
     throw new IllegalArgumentException("MapData.addMapLayer - Map layer legend is not specified!");
   
   // The style is generated and set before the layer is added. If style generation throws, the
   // layer is not added and no legend is stored. If addLayer then returns false, the new style
   // stays on the layer object.
   GisUtils.setStyle(mapLayer,legToStyleBuilder.genMapLayerStyle(mapLayer,legInfo,false));  
   boolean added=mapContext.addLayer(mapLayer);
   if (!added) throw new Exception("MapData.addMapLayer - Error occured during adding map layer to the context!");
   String layerID=GisUtils.getMapLayerID(mapLayer);
   // The legend is stored only after the context accepts the layer, keyed by the layer ID, so the
   // two collections only gain an entry together.
   mapLayerLeg.put(layerID,legInfo);
   
   // changing context boundaries if necessary
   if (mapBounds==null || mapBounds.isNull())  mapBounds=GisUtils.getLayersBounds(mapContext.layers());
   else
   {
     Envelope layerBounds=mapLayer.getBounds();
     if (!mapBounds.contains(layerBounds)) mapBounds=GisUtils.getLayersBounds(mapContext.layers());
   }//if
   
    // notify about map layer added
    setChanged();
    // addLayer appends, so the new layer sits at size()-1. Code 100 is the event for an added
    // layer.
    notifyObservers(new MapEvent(100, this, (mapContext.layers().size()-1),layerID));
  }
  
  /** Reinitilizes the feaures capture object after performing undo/redo operations. */
  private void reinitFeaturesCapture()
  {
    // Undo or redo can change the stored features, so the capture is rebuilt from its own layer ID
    // and feature IDs. It is skipped when either of them is null.
    if (featuresCapture!=null)
    { String lid=featuresCapture.getLayerId();
      ArrayList<String> fids=featuresCapture.getVecCapturedFid();
      if (lid!=null && fids!=null) featuresCapture.init(fids, lid);
    }//if
  }
  /** Serializes features ID in the vector as comma separated string. */
  private String vecToCommaSeparatedString(ArrayList<String> vec)
  {
      // Returns null, not "", for a null or empty list. Callers that build event text replace it
      // with "". An example: ["a","b","c"] gives "a,b,c".
      if (vec==null || vec.size()<=0) return null;
      String str="";
      for (int i=0; i<vec.size(); i++)
      { if (i>0) str+=",";
        str+=vec.get(i);
      }
      return str;
  }
  
  /** Gets the index of the map layer in the map context. */
  private int indexOf(Layer mapLayer)
  { if (mapLayer==null) return -1;
      return mapContext.layers().indexOf(mapLayer);
  }
  
  // Public interface ----------------------------------------------------------------------------------------------------------------
  /** Creates and inits the map layers renderer. */
  public GTRenderer getRendererInstance()
  {
    GTRenderer renderer=new StreamingRenderer();                 // creating renderer
    // Each call returns a new renderer bound to the same MapContent, so every renderer sees the
    // same layers.
    renderer.setMapContent(mapContext);
    return renderer;
  }
  
  /** Gets DataAccess object representing an open PostGIS data store. */
  public DataAccess getPostgisDataStore() { return postgisDataStore; }
  /** Sets PostGIS data store (that was opened separately). */
  public void setPostgisDataStore(DataAccess dataStore) { postgisDataStore=dataStore; }
  
  /** Gets current map bounds. */
  public Envelope getMapBounds() { return mapBounds; }
  /** Gets current map units. */
  public Unit getMapUnits() { return mapUnits; }
  
  /** Gets CoordinateReferenceSystem of the current map context. */
  public CoordinateReferenceSystem getCoordinateReferenceSystem() { return mapContext.getCoordinateReferenceSystem(); }
  
  /** Gets currently visible area (bounds). */
  public Envelope getAreaOfInterest()
  {
      return mapContext.getViewport().getBounds();
  }
  /** Set currently visible area (bounds). */
  public void setAreaOfInterest(Envelope areaOfInterest)
  {
      // A null or null-envelope area leaves the viewport unchanged. Otherwise it is tagged with
      // the current context CRS.
      if (areaOfInterest==null || areaOfInterest.isNull()) return;
      mapContext.getViewport().setBounds(new ReferencedEnvelope(areaOfInterest, mapContext.getCoordinateReferenceSystem()));
  }
  
  /** Get number of the map layers in the current context. */
  public int getMapLayerCount() { return mapContext.layers().size(); }
  
  /** Gets a map layer by its name (id). */
  public Layer getMapLayerByID(String layerID)
  {
    if (mapContext==null || mapContext.layers().size()<=0 || layerID==null) return null;
    int sz=mapContext.layers().size();
    try
    { for (int i=0; i<sz; i++)
      {
        Layer ml=mapContext.layers().get(i);
        String lid=GisUtils.getMapLayerID(ml);
        if (layerID.equals(lid)) return ml;
      }//for i
    }//try
    catch(Exception ex)
    { System.err.println("MapData.getMapLayerByID - "+ex.toString());
      return null;
    }//catch
    return null;
  }
  
  /** Gets map layer by its index in the layers list. */
  public Layer getMapLayerByIndex(int layerIndex)
  { if (layerIndex<0 || layerIndex>=mapContext.layers().size()) return null;
    return mapContext.layers().get(layerIndex);
  }
  
  /** Gets layer index in the map context by its name (id). */
  public int getMapLayerIndex(String layerID)
  {
    if (mapContext==null || mapContext.layers().size()<=0 || layerID==null) return -1;
    int sz=mapContext.layers().size();
    try
    { for (int i=0; i<sz; i++)
      {
        Layer ml=mapContext.layers().get(i);
        String lid=GisUtils.getMapLayerID(ml);
        if (layerID.equals(lid)) return i;
      }//for i
    }//try
    catch(Exception ex)
    { System.err.println("MapData.getMapLayerIndex - "+ex.toString());
      return -1;
    }//catch
    return -1;
  }
        
  /** Gets layers ids as string array. */
  public String[] getMapLayersIDs()
  {
    int sz=getMapLayerCount();
    String[] lids=new String[sz];
    for (int i=0; i<sz; i++)
    {
      Layer ml=mapContext.layers().get(i);
      lids[i]=GisUtils.getMapLayerID(ml);
    }//for i
    return lids;
  }
  
  /** Checks if the current map data is correct (map layers are added correctly). */
  public boolean isMapDataValid()
  {
    if (mapContext==null || mapContext.layers().size()<=0) return false;
    // Layers alone are not enough. Bounds must also have been computed, which happens only through
    // addMapLayerToContext or deleteMapLayer.
    if (mapBounds==null || mapBounds.isNull()) return false;
    return true;
  }
  
  /** Checks whether the layer with the given name (ID, not view name) is already loaded to the context. */
  public boolean isLayerLoadedToContext(String layerID)
  {
    if (mapContext==null) return false;
    if (layerID==null || layerID.length()<=0) return false;
    
    int sz=mapContext.layers().size();
    if (sz<=0) return false;
    for (int i=0; i<sz; i++)
    {
      Layer mapLayer=mapContext.layers().get(i);
      String layerID2=GisUtils.getMapLayerID(mapLayer);
      // The duplicate test ignores case, while getMapLayerByID and getMapLayerIndex match exactly.
      // With "Roads" loaded, "roads" is refused here and still not found by those lookups.
      if (layerID.equalsIgnoreCase(layerID2)) return true;
    }//for i
    return false;
  }
  
  // Map contents manipulation methods ---------------------------------------------------------------------
  /** Adds a given map layer with the given LayerLegInfo to the map context. If LayerLegInfo is not specified
   * then a default legend is generated. */
  public void addMapLayer(Layer mapLayer, LayerLegInfo llinfo) throws Exception
  {
    // This is the non-null, non-empty bounds precondition that addMapLayerToContext relies on
    // without checking.
    if (mapLayer==null || mapLayer.getBounds()==null || mapLayer.getBounds().isEmpty()) 
       throw new IllegalArgumentException("MapData.addMapLayer - Map layer is empty or incorrect!");
    
    String layerID=GisUtils.getMapLayerID(mapLayer);
    // The empty-layer and duplicate checks run before checkCompatibilityAndInitCRS, so a rejected
    // layer never sets the map CRS. A failure later on, such as a missing legend, still leaves the
    // CRS set by a first layer.
    if (isLayerLoadedToContext(layerID)) 
        throw new IllegalArgumentException("MapData.addMapLayer - Map layer with the given ID already exists!");
    
    checkCompatibilityAndInitCRS(mapLayer);
    if (llinfo==null) llinfo=legToStyleBuilder.genMapLayerDefLegend(mapLayer); 
    addMapLayerToContext(mapLayer,llinfo);
  }
  
  /** Based on a given map layer, legend and additional parameters creates the LayerLegInfo and adds it to the map context. */
  public void addMapLayer(Layer mapLayer, MapLayerLegend legend, String legAttrName, int legAttrType) throws Exception
  {
    if (mapLayer==null || mapLayer.getBounds()==null || mapLayer.getBounds().isEmpty()) 
       throw new IllegalArgumentException("MapData.addMapLayer - Map layer is empty or incorrect!");
    
    String layerID=GisUtils.getMapLayerID(mapLayer);
    if (isLayerLoadedToContext(layerID)) 
        throw new IllegalArgumentException("MapData.addMapLayer - Map layer with the given ID already exists!");
    
    checkCompatibilityAndInitCRS(mapLayer);
    LayerLegInfo llinfo=null;
    // Without a legend, legAttrName and legAttrType are ignored and a default legend is built.
    if (legend==null) llinfo=legToStyleBuilder.genMapLayerDefLegend(mapLayer);    // default legend for the map layer
    else
    { int layerType=GisUtils.getMapLayerType(mapLayer);
        llinfo=new LayerLegInfo(layerType,legend,legAttrName,legAttrType);
    }//else
    addMapLayerToContext(mapLayer,llinfo);
  }
   
  /** Adds one map layer to the map context. Checks CRS compatibility of the added map layer and map data CRS.
   * If layer legend (legInfo) is not specified then a default (simplest) legend is generated automatically. */
  public void addMapLayer(Layer mapLayer, MapLayerLegend legend) throws Exception
  { addMapLayer(mapLayer,legend,null,-1); }
  /** Adds one map layer with using of the default zero legend to the map context. */
  public void addMapLayer(Layer mapLayer) throws Exception
  { addMapLayer(mapLayer,(MapLayerLegend)null); }
  
  
  /** Deletes a map layer from the context by layer name (id). */
  public void deleteMapLayer(String layerId) throws Exception
  {
      if (layerId==null || layerId.trim().length()<=0) throw new Exception("MapData.deleteMapLayer - Layer id is not correct!");
      Layer mapLayer=getMapLayerByID(layerId);
      if (mapLayer==null) throw new Exception("MapData.deleteMapLayer - Map layer \""+layerId+"\" is not found!");
      // The index is read before removal so the event reports the position the layer had.
      int index=indexOf(mapLayer);
      
      mapContext.removeLayer(mapLayer);
      // Bounds come from the remaining layers, so removing the only layer leaves whatever
      // getMaxBounds returns for an empty context.
      mapBounds=mapContext.getMaxBounds();                              // refreshing map bounds
      mapLayerLeg.remove(layerId);
      // notify about map layer removed
      setChanged();
      notifyObservers(new MapEvent(101,this,index,layerId));
  }
  
  /** Changes the position of the map layer in the layer list. */
  public void moveMapLayer(int sourcePos, int destinationPos)
  {
    if (mapContext==null) return;
    int lcount=mapContext.layers().size();
    // Out-of-range or equal positions return silently and send no event.
    if (sourcePos<0 || sourcePos>=lcount) return;
    if (destinationPos<0 || destinationPos>=lcount) return;
    if (sourcePos==destinationPos) return;
    mapContext.moveLayer(sourcePos,destinationPos);
    
    // notify about map layer(s) moved
    setChanged();
    // The event carries the destination index and fixed text, not the layer ID.
    notifyObservers(new MapEvent(103,this,destinationPos,"LayerMoved"));
  }
  
  /** Sets map layer visibility. */
  public void setVisible(String layerId, boolean visible)
  {
    Layer mapLayer=getMapLayerByID(layerId);
    if (mapLayer==null) return;
    int index=indexOf(mapLayer);
    mapLayer.setVisible(visible);
    
    // notify about map layer visibility changed
    setChanged();
    notifyObservers(new MapEvent(102,this,index,layerId));
  }
  
  /** Sets the visibility for several map layers. */
  public void setVisible(ArrayList<String> layerIds, boolean visible)
  {
      if (layerIds==null || layerIds.size()<=0) return;
      String lids="";
      for (String lid:layerIds)
      { Layer mapLayer=getMapLayerByID(lid);
        // Unknown IDs are skipped. The event still goes out with index -1, listing only the IDs
        // found, which is an empty string when none matched.
        if (mapLayer==null) continue;
        mapLayer.setVisible(visible);
        if (lids.length()>0) lids+=",";
        lids+=lid;
      }//for lid
      // notify about map layer visibility changed
      setChanged();
      notifyObservers(new MapEvent(102,this,-1,lids));
  }
  
  // Map legend related methods -----------------------------------------------------------------------------------------------------------------
  /** Get a map layer selected attribute by its name. */
  public String getMapLayerSelAttr(String layerName)
  {
      if (layerName==null) return null;
      LayerLegInfo legInfo=mapLayerLeg.get(layerName);
      if (legInfo==null) return null;
      return legInfo.getAttrName();
  }
  
  /** Get the legend of the added map layer. */
  public LayerLegInfo getMapLayerLegend(String layerID)
  {
      if (layerID==null) return null;
      return mapLayerLeg.get(layerID);
  }
  
  /** Sets the current map layer legend. A legend from which no style can be made is refused. */
  public void setMapLayerLegend(String layerID, LayerLegInfo legend) throws IllegalArgumentException
  {
    Layer mapLayer=getMapLayerByID(layerID);
    if (mapLayer==null) return;
    try
    { GisUtils.setStyle(mapLayer,legToStyleBuilder.genMapLayerStyle(mapLayer,legend,false));    // set map layer style
    }//try
    catch(Exception ex)
    { System.err.println("MapData.setMapLayerLegend - "+ex.toString());
      // Neither stored nor announced, so the legend and the drawn style stay in step.
      throw new IllegalArgumentException("MapData.setMapLayerLegend - "+ex.toString(), ex);
    }//catch
    
    mapLayerLeg.put(layerID,legend);
    int index=indexOf(mapLayer);
    // notify about map layer legend changed    
    setChanged();
    notifyObservers(new MapEvent(104,this,index,layerID));
  }
  
  /** Creates the style for the selected map features. */
  public Style createSelFeaturesStyle(String layerName)
  {
    Layer mapLayer=getMapLayerByID(layerName);
    if (mapLayer==null) return null;
    // The legend is looked up by the exact ID used to find the layer, so it may be null if none
    // was stored under that ID.
    LayerLegInfo legInfo=mapLayerLeg.get(layerName);
    return legToStyleBuilder.genMapLayerStyle(mapLayer,legInfo,true);
  }
  
  // Memory manager --------------------------------------------------------------------------------------------
  /** Disposes the map context. */
  public void dispose()
  {
      mapContext.dispose();
  }
  
  // Operations over features (interaction with user) --------------------------------------------------------------------
  /** Gets feature craetor instance. */
  public FeatureCreator getFeatureCreator() { return featureCreator; }
  /** Sets the feature craetor instance. */
  public void setFeatureCreator(FeatureCreator fc) { featureCreator=fc; }
  
  /** Gets FeaturesCapture instance (last captured features). */
  public FeaturesCapture getFeaturesCapture() { return featuresCapture; }
  /** Sets FeaturesCapture instance. */
  public void setFeaturesCapture(FeaturesCapture fc)
  { setFeaturesCapture(fc,true); }
  /**
   * With notify false the capture is replaced without sending event 105.
   */
  public void setFeaturesCapture(FeaturesCapture fc,boolean notify) 
  { featuresCapture=fc; 
    if (notify)
    {
      setChanged();
      notifyObservers(new MapEvent(105,this,-1,null));
    }//if
  }
  
  /** Deletes current features capture instance and notifies about it. */
  public void releaseFeaturesCapture()
  {
      // Nothing happens if no capture exists. Otherwise the event carries the ID of the layer
      // whose capture was released.
      if (featuresCapture!=null)
      { String lid=featuresCapture.getLayerId();
        featuresCapture.clear();
        featuresCapture=null;
        setChanged();
        notifyObservers(new MapEvent(105,this,-1,lid));
      }//if
  }
  
  /** Checks if at least one feature are captured. */
  public boolean featuresCaptureExists()
  {
      if (featuresCapture==null) return false;
      ArrayList<String> fids=featuresCapture.getVecCapturedFid();
      if (fids==null || fids.size()<=0) return false;
      return true;
  }
  
  /** Creates a new feature using the current feature creator and adds it to the layer. */
  public boolean addNewFeatureToStorage()
  {
    if (featureCreator==null) return false;
    ArrayList<String> fids=featureCreator.createFeatureAndAddToLayer(); 
    if (fids==null) return false;
    String lid=featureCreator.getLastEditedLid();
    setChanged();
    notifyObservers(new MapEvent(106,this,-1,"type=Add;lid="+lid+";fids="+vecToCommaSeparatedString(fids)));
    return true;
  }
  /** Stores new vertex coordinates in the PostGIS. Returns 'true' in case of succesful database operation.
   * vertexIndex - index of vertex in the holder. */
  public boolean writeUpdatedFeaturesToStorage(int vertexIndex)
  {
    if (featuresCapture==null) return false;
    // The IDs are read before the write so the event names the features that were captured at the
    // time of the write.
    ArrayList<String> fids=featuresCapture.getVecCapturedFid();
    boolean ok=featuresCapture.writeUpdatedFeaturesToStorage(vertexIndex);
    if (ok)
    { String lid=featuresCapture.getLayerId();
      String strFids=vecToCommaSeparatedString(fids);
      if (strFids==null) strFids="";
      setChanged();
      // The vertex index is passed as the event index. The Point2D variant below sends -1.
      notifyObservers(new MapEvent(107,this,vertexIndex,"type=Edit;lid="+lid+";fids="+strFids));
    }//if
    return ok;
  }
  /** Stores new vertex coordinates in the PostGIS. Returns 'true' in case of succesful database operation.
   * ptx - point coordinates. */
  public boolean writeUpdatedFeaturesToStorage(Point2D ptx)
  {
    if (featuresCapture==null) return false;
    ArrayList<String> fids=featuresCapture.getVecCapturedFid();
    boolean ok=featuresCapture.writeUpdatedFeaturesToStorage(ptx);
    if (ok)
    { String lid=featuresCapture.getLayerId();
      String strFids=vecToCommaSeparatedString(fids);
      if (strFids==null) strFids="";
      setChanged();
      notifyObservers(new MapEvent(107,this,-1,"type=Edit;lid="+lid+";fids="+strFids));
    }//if
    return ok;
  }
  /** Moves the captured features by (dx,dy) in the storage. Returns 'true' in case of succesful operation. */
  public boolean moveCapturedFeaturesInStorage(double dx, double dy)
  {
    if (featuresCapture==null) return false;
    ArrayList<String> fids=featuresCapture.getVecCapturedFid();
    boolean ok=featuresCapture.moveFeaturesInStorage(dx,dy);
    if (ok)
    { String lid=featuresCapture.getLayerId();
      String strFids=vecToCommaSeparatedString(fids);
      if (strFids==null) strFids="";
      setChanged();
      notifyObservers(new MapEvent(109,this,-1,"type=Move;lid="+lid+";fids="+strFids));
    }//if
    return ok;
  }

  /** Remove the captured feature(s) from the storage. One or more features are deleted. */
  public boolean deleteCapturedFeaturesFromStorage()
  {
      // Deletion requires a capture for which isCaptureVertex() is true. Without one it returns
      // false and does nothing.
      if (featuresCapture==null || featuresCapture.isCaptureVertex()==false) return false;
      ArrayList<String> fids=featuresCapture.getVecCapturedFid();
      boolean ok=featuresCapture.deleteCapturedFeaturesFromStorage();
      if (ok)
      { String lid=featuresCapture.getLayerId();
        String strFids=vecToCommaSeparatedString(fids);
        if (strFids==null) strFids="";
        
        // After a successful delete the capture is cleared and dropped. Only event 108 is sent,
        // not 105.
        featuresCapture.clear();
        featuresCapture=null;
        
        setChanged();
        notifyObservers(new MapEvent(108,this,-1,"type=Delete;lid="+lid+";fids="+strFids));
      }//if
      return ok;
  }
  /** Copy captured selected features to the clipboard. */
  public void copyCapturedFeatures() throws Exception
  {
      // The clipboard is created on first use even if the copy then fails. It keeps a reference to
      // this MapData.
      if (featuresClipboard==null) featuresClipboard=new FeaturesClipboard(this);
      
      if (featuresCapture==null || featuresCapture.isCaptureVertex()==false) throw new Exception("No features captured! Copy failed!");
      String lid=featuresCapture.getLayerId();
      ArrayList<String> fids=featuresCapture.getVecCapturedFid();
      if (lid==null || fids==null) throw new Exception("No features captured! Copy failed!");
      
      featuresClipboard.copy(lid,fids);
  }
  /** Cut captured selected features to the clipboard. */
  public void cutCapturedFeatures() throws Exception
  {
      if (featuresClipboard==null) featuresClipboard=new FeaturesClipboard(this);
      
      if (featuresCapture==null || featuresCapture.isCaptureVertex()==false) throw new Exception("No features captured! Cut failed!");
      String lid=featuresCapture.getLayerId();
      ArrayList<String> fids=featuresCapture.getVecCapturedFid();
      if (lid==null || fids==null) throw new Exception("No features captured! Cut failed!");
      
      featuresClipboard.cut(lid,fids);
  }
  /** Paste captured features to the given layer. */
  public void pasteFeatures(String layerId) throws Exception
  {
    // Pasting needs a clipboard that already holds features. The event sent afterwards uses code
    // 107 with no text.
    if (featuresClipboard==null || featuresClipboard.containsFeatures()==false) throw new Exception("No features found to paste!");
    
    try
    { featuresClipboard.paste(layerId);
    }//try
    finally
    { // Cut features removed from the captured layer (and put back if the paste fails) shift its
      // feature ids, so the capture is released.
      if (featuresClipboard.isCut() && featuresCapture!=null && featuresClipboard.getLayerId().equals(featuresCapture.getLayerId())) releaseFeaturesCapture();
    }//finally
    // notify about features pasted
    setChanged();
    notifyObservers(new MapEvent(107,this,-1,null));
  }
  
  /** Undo last edit operation. */
  public void undoEdit()
  {
    // Does nothing, and sends no event, when there is nothing to undo.
    if (undoManager.canUndo()==false) return;
    undoManager.undo();
    
    reinitFeaturesCapture();
    setChanged();
    notifyObservers(new MapEvent(110,this,-1,null));
  }
  /** Redo last undo operation. */
  public void redoEdit()
  {
    // Does nothing, and sends no event, when there is nothing to redo.
    if (undoManager.canRedo()==false) return;
    undoManager.redo();
    
    reinitFeaturesCapture();
    setChanged();
    notifyObservers(new MapEvent(110,this,-1,null));
  }
  /** Post undo-able edit to the undo/redo edit system. */
  public void postUndoableEdit(UndoableEdit ue)
  {
    undoSupport.postEdit(ue);
  }
  /** Checks can it undo or not. */
  public boolean canUndo()
  {
      return undoManager.canUndo();
  }
  /** Checks can it redo or not. */
  public boolean canRedo()
  {
      return undoManager.canRedo();
  }
  
  // XML storage and retrieval --------------------------------------------------------------------
  /** Stores layers legends to xml file. */
  public void saveLayerLegendsToFile(String fname) throws Exception
  {
      File f=new File(fname);
      FileWriter fw=new FileWriter(f);
      try
      { fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
        fw.write("<LLEGS>\n");
        
        // Legends are written in HashMap order, which need not match the layer order in the context.
        Iterator<String> itr=mapLayerLeg.keySet().iterator();
        while (itr.hasNext())
        { String lid=itr.next();
          LayerLegInfo llinfo=mapLayerLeg.get(lid);
          // Null legend entries are skipped and leave no element in the file.
          if (llinfo==null) continue;

          fw.write(llinfo.toXml());
          fw.write('\n');
        }//while lid

        fw.write("</LLEGS>");
      }//try
      finally
      { fw.close();
      }//finally
  }
  
}
