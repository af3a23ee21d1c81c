package com.talvalor.gislib3.maped;

import com.talvalor.gislib3.MapData;
import com.talvalor.gislib3.maped.undo.PasteFeatureEdit;
import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.LayerEditorUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.Layer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;

/**
 * Implements a feature clipboard where most recent CUT or COPY FEATURE(s)-operation are
 * being maintained.
 * <b>
 * If some features are copied to and instance of this class then it replaces any previous content of clipboard.
 * </b>
 * <br/>
 * For CUT-operation source layer belongs to layer where features to cut will be removed.
 * <br/>
 * Pasting is undo-able.
 * <br/>
 * Some of the methods; paste-method particularly, throws an Exception in case of any error
 * occurs in running.  
 * 
 */
public class FeaturesClipboard {
	
	// private variables
	private MapData mapData = null;
	/**
	 * layerId, fids and cutFlag are set together by copy/cut and cleared by reset; internalCopy is
	 * the snapshot taken at copy/cut time.
	 */
	private String layerId = null;
	private ArrayList<String>fids = null;
	private boolean cutFlag = false;
	private ArrayList<SimpleFeature> internalCopy = null;
	
	/**
	 * Constructor
	 * @param mapData Instance of <b>MapData</b> 
	 */
	public FeaturesClipboard(MapData mapData) {
		this.mapData = mapData;		
	}
	
	/**
	 * Inner worker method. Creates and returns an in-memory copy of requested features
	 * @return	An ArrayList of copied features. Returns null in case there is no features to be copied 
	 * @throws Exception If something irrecoverable occurs in operation
	 */
	private ArrayList<SimpleFeature> copyFeaturesToMem() throws Exception {
		// copy and cut assign layerId, fids and cutFlag before calling this. The previous copy is
		// dropped first, so a throw here leaves an empty clipboard and nothing can be pasted.
		this.internalCopy = null;
		Layer mapLayer = mapData.getMapLayerByID(this.layerId);
		if (mapLayer==null) throw new Exception("FeaturesClipboard.paste - Map layer with the given ID is not found!");
		FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
		HashSet<FeatureId> mapFids = new HashSet<FeatureId>();
		// fids must be non-null. Ids that match no feature simply produce no result.
		for (String fid : this.fids) {
			mapFids.add(ff.featureId(fid));
		}
		Filter filter = ff.id(mapFids);			
		FeatureCollection fc = mapLayer.getFeatureSource().getFeatures(filter);
		ArrayList<SimpleFeature> vec = new ArrayList<SimpleFeature>();
		FeatureIterator fitr = null;
		try {
			fitr = fc.features();
			while (fitr.hasNext()) {
				SimpleFeature sf = (SimpleFeature)fitr.next();
				vec.add(LayerEditorUtils.makeSimpleFeatureCopy(mapLayer, sf));
			}
		}
		catch (Exception ex) {
			System.err.println("FeaturesClipboard.copyFeaturesToMem - "+ex.toString());
			// A partial copy is not kept: a cut would delete every feature but paste only these.
			throw ex;
		}
		finally {
			// Closed in finally so the feature reader is released on the error path too.
			if (fitr!=null) fitr.close();
		}
		// An empty result is stored as null, which makes containsFeatures false and paste throw.
		if (vec.size()<=0) return null;
		return vec;
	}
	
	/** 
	 * Returns an id of source layer
	 */
	public String getLayerId() {
		return this.layerId;
	}
	
	/**
	 * Returns true, if the features were cut from the source layer
	 */
	public boolean isCut() {
		return this.cutFlag;
	}
	
	/**
	 * Indicator method
	 * @return	Returns true, if this clipboard contains some features
	 */
	public boolean containsFeatures() {
		if (this.layerId==null) return false;
		if (this.internalCopy==null || this.internalCopy.size()<=0) return false;
		return true;
	}
	
	/**
	 * Makes a copy of features to a clipboard instance
	 * @param layerId	Map layer of source features
	 * @param fids		An ArrayList of feature keys of those features to copy to.
	 * @throws Exception If something irrecoverable occurs in operation
	 */
	public void copy(String layerId, ArrayList<String>fids) throws Exception {
		this.layerId = layerId;
		this.fids = fids;
		this.cutFlag = false;
		this.internalCopy = copyFeaturesToMem();
	}
	
	/**
	 * Makes a copy of features to a clipboard instance and marks them to be removed
	 * from their original source layer when they are pasted
	 * @param layerId	Map layer of source features
	 * @param fids		An ArrayList of feature keys of those features to cut from.
	 * @throws Exception If something irrecoverable occurs in operation
	 */
	public void cut(String layerId, ArrayList<String>fids) throws Exception {
		this.layerId = layerId;
		this.fids = fids;
		this.cutFlag = true;
		this.internalCopy = copyFeaturesToMem();
	}
	
	/**
	 * Method to append all copied features to given destination map layer.
	 * @param lid	Map Layer ID where copied features are to be added
	 * @throws Exception If something irrecoverable occurs in operation
	 */
	public void paste(String lid) throws Exception {
		if (this.internalCopy==null || this.internalCopy.size()<=0) throw new Exception("FeaturesClipboard.paste - There are no features in clipboard to paste!");
		Layer source = mapData.getMapLayerByID(this.layerId);
		Layer destination = mapData.getMapLayerByID(lid);
		if (source==null || destination==null) throw new Exception("FeaturesClipboard.paste - Map layer which is necessary for paste operation is not found!");
		int sourceType = GisUtils.getMapLayerType(source);
		// Both type checks run before anything is deleted, so a mismatch leaves the source layer
		// untouched.
		int destinationType = GisUtils.getMapLayerType(destination);
		
		if (sourceType!=destinationType) throw new Exception("FeaturesClipboard.paste - Source and destination layer have different types!");
		// For a cut, the source features are deleted before the destination is appended. If
		// addFeatures throws, the cut features are added back to the source, under the new ids
		// that a later paste deletes, and no undo edit is posted.
		if (this.cutFlag) LayerEditorUtils.deleteFeatures(source, this.fids);
		// Append features
		ArrayList<String> newFids;
		try {
			newFids = LayerEditorUtils.addFeatures(destination, this.internalCopy);
		}
		catch (Exception ex) {
			if (this.cutFlag) this.fids = LayerEditorUtils.addFeatures(source, this.internalCopy);
			throw ex;
		}
		// Posted only after both steps return. The clipboard keeps its content, so a second paste
		// adds the stored features again and, for a cut, calls deleteFeatures again with the same
		// fids.
		PasteFeatureEdit uedit = new PasteFeatureEdit(mapData, this.layerId, lid, this.cutFlag, newFids, this.internalCopy);
		mapData.postUndoableEdit(uedit);
	}	

	/**
	 * Resets clipboard to its initial empty state.
	 * <br/>
	 * Use this method when disposing clipboard instance.
	 */
	public void reset() {
		this.layerId = null;
		this.fids = null;
		this.cutFlag = false;
		this.internalCopy = null;
	}
}
