package com.selredex.gisde.ui.layer.legeditor;

import com.talvalor.gislib3.MapController;
import com.talvalor.gislib3.legend.LayerLegInfo;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.ui.utils.ListElem;
import com.selredex.gisde.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.ViewType;
import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.feature.FeatureCollection;
import org.geotools.map.Layer;
import org.opengis.coverage.SampleDimensionType;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class LegDataHolder {
	private String layerTitle = null;
	private LayerLegInfo layerLegInfo = null;
	private ArrayList<ListElem> vecLegAttrs = null;
	private ArrayList<ListElem> vecAllAttrs = null;
	
	/**
	 * Throws when the id or controller is null, the layer is not found or legend data are missing.
	 * A layer without a title uses its id as title.
	 */
	public LegDataHolder(String layerID, MapController mapController) throws Exception {
		if (layerID == null)
			throw new Exception("LegDataHolder - LayerID is not specified!");
		if (mapController == null)
			throw new Exception("LegDataHolder - Map context is not initialized!");

		//Get map layer object
		Layer mapLayer = mapController.getMapData().getMapLayerByID(layerID);
		if (mapLayer == null)
			throw new Exception("LegDataHolder - Map layer with the given ID is not found!");

		//Get layer title
		layerTitle = mapLayer.getTitle();
		if (layerTitle == null)
			layerTitle = layerID;

		//Get legend data 
		layerLegInfo = mapController.getMapData().getMapLayerLegend(layerID);
		if (layerLegInfo == null)
			throw new Exception("LegDataHolder - Legend data are not available!");

		//Get map layer attribute data
		int ltype = layerLegInfo.getLayerType();
		// Types 1 to 3 are treated as vector and 5 as raster. Any other type leaves both attribute
		// lists null.
		switch (ltype) {
		case GisUtils.LTYPE_POINTS:
		case GisUtils.LTYPE_LINES:
		case GisUtils.LTYPE_POLYGONS: {//Vector layer
			fillAttrDescrVecs2(mapLayer);
			break;
		}
		case GisUtils.LTYPE_RASTER_GRID: {//Raster layer
			fillAttrDescrVecs1(mapLayer);
			break;
		}
		}
	}
	
	/**
	 * Get list of attributes for raster layer
	 * @param mapLayer
	 * @throws Exception
	 */
	private void fillAttrDescrVecs1(Layer mapLayer) throws Exception {
		//Get grid coverage reader
		AbstractGridCoverage2DReader reader = GisUtils.getGridCoverageReader(mapLayer);
		if (reader == null)
			throw new Exception("LegDataHolder.fillAttrDescrVecs1 - Unable to get reader for grid coverage!");

		//Get grid coverage
		GridCoverage2D coverage = reader.read(null).view(ViewType.GEOPHYSICS);
		// Only the first sample dimension of the coverage is inspected.
		SampleDimensionType sdtype = coverage.getSampleDimension(0).getSampleDimensionType();
		
		int type = 0;
		if (sdtype != SampleDimensionType.REAL_32BITS && sdtype != SampleDimensionType.REAL_64BITS)
			type = GisUtils.INTEGER;
		else
			type = GisUtils.DOUBLE;
	
		// A raster exposes a single pseudo-attribute CELL_VALUE at index 0. Only the legend list
		// gets the range, e.g. "[0.0 : 255.0]".
		String name = "CELL_VALUE";
		String descr = Utils.getDataTypeAsStr(type);

		vecAllAttrs = new ArrayList<ListElem>();
		vecAllAttrs.add(new ListElem(0, type, name, descr));

		vecLegAttrs = new ArrayList<ListElem>();
		double[] range = GisUtils.getRasterMinMaxValues(mapLayer, 0);
		if (range != null)
			descr = descr + " [" + range[0] + " : " + range[1] + "]";
		vecLegAttrs.add(new ListElem(0, type, name, descr));
	}
	
	/**
	 * Get list of attributes for vector layer
	 * @param mapLayer
	 * @throws Exception
	 */
	private void fillAttrDescrVecs2(Layer mapLayer) throws Exception {
		FeatureCollection features = mapLayer.getFeatureSource().getFeatures();
		SimpleFeatureType ftype = (SimpleFeatureType)features.getSchema();
		Class geomType = ftype.getGeometryDescriptor().getType().getBinding();

		List<AttributeDescriptor> attrDescrList = ftype.getAttributeDescriptors();
		vecLegAttrs = new ArrayList<ListElem>();
		vecAllAttrs = new ArrayList<ListElem>();
		for (int i = 0; i < attrDescrList.size(); i++) {
			AttributeDescriptor attrDescr = attrDescrList.get(i);
			// Skips the attribute whose binding is the geometry type or one of its supertypes.
			// Index i still counts every descriptor, so stored indices can have gaps.
			if (attrDescr.getType().getBinding().isAssignableFrom(geomType))
				continue; //geometry attr
			
			String name = attrDescr.getLocalName();
			int type = GisUtils.getAttributeType(attrDescr.getType().getBinding());
			//Define if attr is suitable for legend building (numeric types)
			boolean suitable = true;
			// Only attribute types 11 to 14 enter the legend list. All non-geometry attributes
			// enter the full list.
			if (type == GisUtils.INTEGER || type == GisUtils.LONG || type == GisUtils.DOUBLE || type == GisUtils.STRING) {
				suitable = true;
			} else
				suitable = false;
			//Get string descr
			String descr = Utils.getDataTypeAsStr(type);
	
			vecAllAttrs.add(new ListElem(i, type, name, descr));
			if (suitable) {
				//Get range descr
				String rangeDescr = getAttrRangeDescr(mapLayer, name);
				if (rangeDescr != null)
					descr = descr + " " + rangeDescr;
				
				vecLegAttrs.add(new ListElem(i, type, name, descr));
			}
		}
	}
	
	/**
	 * Get attribute value range as description for choose menu item
	 * @param mapLayer
	 * @param attrName
	 */
	private String getAttrRangeDescr(Layer mapLayer, String attrName) {
		//Get attr values from feature collection
		Object[] attrVal = GisUtils.getAttributeValues(mapLayer, attrName);
		// No values or no usable range gives null, and the caller then shows the type only.
		if (attrVal != null && attrVal.length > 0) {
			//Find minimum and maximum values of attribute 
			Double[] minMax = getMinMax(attrVal);
			if (minMax == null)
				return null;
			else
				return "[" + minMax[0] + " : " + minMax[1] + "]";
		} else
			return null;
	}
	
	/**
	 * Find minimum and maximum values in attribute object
	 * @param data
	 */
	private Double[] getMinMax(Object[] data) {
		// Null entries are skipped. Any entry that does not parse as a number makes the whole
		// result null. Example: {3, null, "7.5", 1} gives [1.0, 7.5].
		if (data == null)
			return null;
		
		Double min = null;
		Double max = null;
		
		try {
			for (int i = 0; i < data.length; i++) {
				Object obj = data[i];
				if (obj == null)
					continue;
				
				Double val = new Double(obj.toString());
				if (min == null && max == null) {
					min = val;
					max = val;
				} else {
					if (val < min)
						min = val;
					else if (val > max)
						max = val;
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		if (min == null || max == null)
			return null;
		// All values equal (min == max) gives no range.
		if (min >= max) //all attr values equal
			return null;
			
		return (new Double[] { min, max });
	}
	
	/**
	 * Get layer title
	 */
	public String getLayerTitle() {
		return layerTitle;
	}
	
	/**
	 * Get layer legend
	 */
	public LayerLegInfo getLayerLegInfo() {
		return layerLegInfo;
	}
	
	/**
	 * Get vector with exist legend attributes
	 */
	public ArrayList<ListElem> getVecLegAttrs() {
		return vecLegAttrs;
	}
	
	/**
	 * Get vector with all vector attributes
	 */
	public ArrayList<ListElem> getVecAllAttrs() {
		return vecAllAttrs;
	}
	
	/**
	 * Get attribute list for menu item
	 * @param mapLayer
	 * @param needAll
	 * @param needMinMax
	 * @throws Exception
	 */
	public ArrayList<ListElem> getVecLayerAttrsList(Layer mapLayer, boolean needAll, boolean needMinMax) throws Exception {
		// Vector layers only. needAll also includes non-numeric attributes, and needMinMax appends
		// value ranges. Returns null, not an empty list, when nothing qualifies.
		int ltype = GisUtils.getMapLayerType(mapLayer);
 		if (ltype != GisUtils.LTYPE_POINTS && ltype != GisUtils.LTYPE_LINES && ltype != GisUtils.LTYPE_POLYGONS) //not vector layer
 			throw new Exception("LegDataHolder.getVecLayerAttrsList - Map layer type is not correct (have to be vector layer)!");

 		//Get feature collection from layer
		FeatureCollection features = mapLayer.getFeatureSource().getFeatures();
		SimpleFeatureType ftype = (SimpleFeatureType)features.getSchema();
		Class geomType = ftype.getGeometryDescriptor().getType().getBinding();

		//Get all layer's attributes
		List<AttributeDescriptor> attrDescrList = ftype.getAttributeDescriptors();
		ArrayList<ListElem> elems = new ArrayList<ListElem>();
		for (int i = 0; i < attrDescrList.size(); i++) {
			AttributeDescriptor attrDescr = attrDescrList.get(i);
			if (attrDescr.getType().getBinding().isAssignableFrom(geomType))
				continue; //geometry attr
			
			String name = attrDescr.getLocalName();
			int type = GisUtils.getAttributeType(attrDescr.getType().getBinding());
			
			if (!needAll && (type != GisUtils.INTEGER && type != GisUtils.LONG && type != GisUtils.DOUBLE && type != GisUtils.STRING))
				continue;

			//Get string descr
			String descr = Utils.getDataTypeAsStr(type);
			if (needMinMax) {
				//Get range descr
				String rangeDescr = getAttrRangeDescr(mapLayer, name);
				if (rangeDescr != null)
					descr = descr + " " + rangeDescr;
			}
			
			ListElem elem = new ListElem(i, type, name, descr);
			elems.add(elem);
		}
		
		if (elems.size() <= 0)
			return null;
		else
			return elems;
	}
}
