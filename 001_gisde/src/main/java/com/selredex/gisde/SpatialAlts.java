package com.selredex.gisde;

import com.selredex.gisde.integr.AttrDescr;
import com.talvalor.gislib3.utils.GisUtils;
import com.selredex.gisde.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.geotools.map.Layer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Spatial Alternatives: Project
 */
public class SpatialAlts {
	
	private Project parentPrj = null;					// parent project
	private boolean saveAttributes = true;				// flag to save attributes at serializing
	
	// keys: name of alternative,
	//			second-level keys: ID of layer
	//				values: feature IDs
	private LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> mapAlts = null;
	
	// keys: name of alternative,
	//			second-level keys: ID of layer
	//				values: descriptors of layer attributes
	private LinkedHashMap<String, LinkedHashMap<String, ArrayList<AttrDescr>>>
			mapAltLayerAttrs = null;
	
	/**
	 * Constructs object
	 * @param prj - parent project
	 */
	public SpatialAlts(Project prj) {
		
		// The alternative maps stay null until addAlternative or addFeatures is called. Until
		// then, readers return null or false.
		parentPrj = prj;
		
	}		// end of SpatialAlts(Project)
	
	/**
	 * Constructs object
	 * @param parentElem - parent XML element from where fields should be obtained
	 */
	public SpatialAlts(Element parentElem) {
		
		try {
			// This constructor leaves parentPrj null, so attribute serialization in toXml yields
			// nothing until setParentPrj is called.
			parseSpatialAlts(parentElem);
		} catch (Exception ex) {
			System.err.println("SpatialAlts.SpatialAlts - "+ex.toString());
		}
		
	}		// end of SpatialAlts(Element)
	
	/**
	 * Parse spatial alternatives
	 */
	private void parseSpatialAlts(Element parentElem) throws Exception {
		
		// getElementsByTagName matches descendants at any depth, not only direct children. That is
		// why SPALTLAYER elements are still found inside the SPALTLAYERS wrapper that toXml
		// writes.
		NodeList elemNodes = parentElem.getElementsByTagName("SPALT");
		if (elemNodes == null || elemNodes.getLength() <= 0)
			return;
		
		// Both maps are created only when at least one SPALT element exists; otherwise they stay
		// null.
		mapAlts = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
		mapAltLayerAttrs = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<AttrDescr>>>();
		for (int i = 0; i < elemNodes.getLength(); ++i) {
			Element spAltElem = (Element)elemNodes.item(i);
			String altName = getSimpleElemValueAsStr(spAltElem, "SPALTNAME");
			LinkedHashMap<String, ArrayList<String>> mapAltLayers = null;
			LinkedHashMap<String, ArrayList<AttrDescr>> mapLayerAttrs = null;
			NodeList layerNodes = spAltElem.getElementsByTagName("SPALTLAYER");
			if (layerNodes != null && layerNodes.getLength() > 0) {
				// parse layers
				for (int j = 0; j < layerNodes.getLength(); ++j) {
					Element layerElem = (Element)layerNodes.item(j);
					// parse IDs of features
					String lid = getSimpleElemValueAsStr(layerElem, "LID");
					String fids = getSimpleElemValueAsStr(layerElem, "FIDS");
					// An empty or missing FIDS text gives null, so that layer is not stored in the
					// alternative's layer map, although its attributes may still be stored.
					ArrayList<String> vecFids = convertStrToVecOfStrs(fids, ";");
					if (vecFids != null) {
						if (mapAltLayers == null)
							mapAltLayers = new LinkedHashMap<String, ArrayList<String>>();
						mapAltLayers.put(lid, vecFids);
					}
					// parse attributes of the layer
					NodeList layerAttrsNodes = layerElem.getElementsByTagName("ATTR");
					if (layerAttrsNodes != null && layerAttrsNodes.getLength() > 0) {
						ArrayList<AttrDescr> vecAttrs = new ArrayList<AttrDescr>();
						for (int k = 0; k < layerAttrsNodes.getLength(); ++k) {
							Element layerAttrElem = (Element)layerAttrsNodes.item(k);
							String attrName = getSimpleElemValueAsStr(layerAttrElem, "ATTRNAME");
							String attrTypeAsStr = getSimpleElemValueAsStr(layerAttrElem, "ATTRTYPE");
							// A missing or non-numeric ATTRTYPE throws NumberFormatException. The
							// exception ends parsing in the constructor's catch, and any
							// alternatives stored before it stay in the maps.
							int attrType = Integer.parseInt(attrTypeAsStr);
							String attrValuesAsStr = getSimpleElemValueAsStr(layerAttrElem, "ATTRVALUE");
							AttrDescr attrDescr = new AttrDescr(attrName);
							attrDescr.setAttrType(attrType);
							// The whole ATTRVALUE text is passed on unchanged, with ";" as the
							// pair separator, which matches the format written by attributesToXml.
							attrDescr.setAttrValues(attrValuesAsStr, ";");
							vecAttrs.add(attrDescr);
						}	// attributes
						if (vecAttrs.size() > 0) {
							if (mapLayerAttrs == null)
								mapLayerAttrs = new LinkedHashMap<String, ArrayList<AttrDescr>>();
							mapLayerAttrs.put(lid, vecAttrs);
						}
					}
				}	// layers
			}
			// An alternative without layers is stored with a null layer map. Every reader of
			// mapAlts checks for that null.
			mapAlts.put(altName, mapAltLayers);
			mapAltLayerAttrs.put(altName, mapLayerAttrs);
		}	// alternatives
		
	}		// end of parseSpatialAlts()
	
	private String getSimpleElemValueAsStr(Element parentElem, String nodeName) {
		
		String res = null;
		try {
			NodeList nlist = parentElem.getElementsByTagName(nodeName);
			if (nlist != null && nlist.getLength() > 0)
				res = getCharacterDataFromElement((Element)nlist.item(0));
		} catch (Exception ex) {
			System.err.println("SpatialAlts.getSimpleElemValueAsStr - "+ex.toString());
			return null;
		}
		
		return res;
		
	}		// end of getSimpleElemValueAsStr()

	public static String getCharacterDataFromElement(Element e) {
		
		// Only the first child node is read. An empty element, or one whose first child is not
		// text or CDATA, yields null.
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData)child;
			return cd.getData();
		}
		
		return null;
		
	}		// end of getCharacterDataFromElement()	

	/**
	 * Converts string to vector of strings
	 * @param str - string to process
	 * @param delimiter - delimiter for splitting string
	 * @return vector of strings or null if error happened
	 */
	private ArrayList<String> convertStrToVecOfStrs(String str, String delimiter) {
		
		if ((str == null) || (str.length() <= 0))
			return null;
		if ((delimiter == null) || (delimiter.length() <= 0))
			return null;
		
		// String.split treats the delimiter as a regular expression and drops trailing empty
		// pieces, so "a;;b" gives ["a", "", "b"] but ";;" gives an empty array. The size check
		// below turns that case into null.
		String[] arr = str.split(delimiter);
		ArrayList<String> vec = new ArrayList<String>();
		vec.addAll(Arrays.asList(arr));
		if (vec.size() <= 0)
			return null;
		
		return vec;
		
	}		// end of convertStrToVecOfStrs()
	
	/**
	 * Serializes attributes of objects
	 * @param altName - alternative name
	 * @param lid - ID of a layer
	 * @return XML string of layer attributes or null if not available
	 */
	private String attributesToXml(String altName, String lid) {
		
		// Attributes are read from the live map layer of the parent project. Without a project
		// there is nothing to read.
		if (parentPrj == null)
			return null;
		
		if (mapAlts == null || mapAlts.size() <= 0)
			return null;
		LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
		if (layerFids == null)
			return null;
		ArrayList<String> fids = layerFids.get(lid);
		if (fids == null)
			return null;
		Layer mapLayer = parentPrj.getMapController().getMapData().getMapLayerByID(lid);
		LinkedHashMap<String, LinkedHashMap<String, Object>>
				attrs = GisUtils.getVectorFeatureAttrs(mapLayer, fids);
		if (attrs == null)
			return null;
		
		String xml = "<ATTRS>";
		Iterator<String> itr1 = attrs.keySet().iterator();
		while (itr1.hasNext()) {
			String key = itr1.next();
			// Each key must hold at least five ";"-separated fields. Field 3 is written as the
			// attribute name and field 4 as its type; a shorter key throws
			// ArrayIndexOutOfBoundsException.
			String[] keyElems = key.split(";");
			xml += "<ATTR>";
			xml += "<ATTRNAME>"+Utils.getXmlFormattedText(keyElems[3])+"</ATTRNAME>";
			xml += "<ATTRTYPE>"+keyElems[4]+"</ATTRTYPE>";
			xml += "<ATTRVALUE>";
			boolean first = true;
			LinkedHashMap<String, Object> attrVals = attrs.get(key);
			Iterator<String> itr2 = attrVals.keySet().iterator();
			while (itr2.hasNext()) {
				String fid = itr2.next();
				Object val = attrVals.get(fid);
				if (!first)
					xml += ";";
				// Values are written as "fid=value" pairs joined by ";", e.g. "12=5.0;13=7.5". A
				// null or blank value leaves an empty right side, as in "14=".
				xml += Utils.getXmlFormattedText(fid)+"=";
				if (val != null && val.toString().trim().length() > 0)
					xml += Utils.getXmlFormattedText(val.toString());
				if (first)
					first = false;
			}	// feature attribute values
			xml += "</ATTRVALUE>";
			xml += "</ATTR>";
		}	// layer attributes
		xml += "</ATTRS>";
		
		return xml;
		
	}		// end of attributesToXml()
	
	/**
	 * Find first alternative that contains defined layer
	 * @param lid - ID of a layer
	 * @return alternative name or null if not found
	 */
	private String findFirstAltContainsLayer(String lid) {
		
		if (lid == null)
			return null;
		// The list is null when no alternatives exist.
		ArrayList<String> alts = getAlternativeNames();
		if (alts == null)
			return null;
		for (int i = 0; i < alts.size(); ++i) {
			String altName = alts.get(i);
			ArrayList<String> lids = getAlternativeLids(altName);
			if (lids == null)
				continue;
			for (int j = 0; j < lids.size(); ++j) {
				String lid2 = lids.get(j);
				if (lid.equalsIgnoreCase(lid2))
					return altName;
			}
		}	// alternatives
		
		return null;
		
	}		// end of findFirstAltContainsLayer()

	public Project getParentPrj() {
		return parentPrj;
	}

	public void setParentPrj(Project parentPrj) {
		this.parentPrj = parentPrj;
	}

	public boolean isSaveAttributes() {
		return saveAttributes;
	}

	public void setSaveAttributes(boolean save) {
		this.saveAttributes = save;
	}

	/**
	 * Adds alternative with defined name
	 * @param altName - alternative name
	 * @return <b>true</b> if name added successfully
	 */
	public boolean addAlternative(String altName) {
		
		// Whitespace-only names are rejected, but accepted names are stored untrimmed, so " a" and
		// "a" are different alternatives.
		if (altName == null || altName.trim().length() <= 0)
			return false;
		if (mapAlts == null)
			mapAlts = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
		if (mapAlts.containsKey(altName))
			return false;
		// The new alternative starts with a null layer map until addFeatures fills it.
		mapAlts.put(altName, null);
		
		return true;
		
	}		// end of addAlternative()
	
	/**
	 * Deletes alternative with defined name
	 * @param altName - alternative name
	 * @return <b>true</b> if name deleted successfully
	 */
	public boolean deleteAlternative(String altName) {
		
		if (mapAlts == null || altName == null)
			return false;
		// Returns true whether or not the name existed. The alternative's attribute descriptors
		// go with it.
		mapAlts.remove(altName);
		if (mapAltLayerAttrs != null)
			mapAltLayerAttrs.remove(altName);
		
		return true;
		
	}		// end of deleteAlternative()	
	
	/**
	 * Add features
	 * @param altName - alternative name
	 * @param lid - ID of layer
	 * @param fids - vector of IDs of features
	 * @return <b>true</b> if features added successfully
	 */
	public boolean addFeatures(String altName, String lid, ArrayList<String> fids) {
		
		if (mapAlts == null || altName == null
				|| lid == null || fids == null)
			return false;
		LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
		// If altName is not yet a key, a new layer map is created and stored below. This means the
		// method also creates the alternative.
		if (layerFids == null)
			layerFids = new LinkedHashMap<String, ArrayList<String>>();
		ArrayList<String> vecLfids = layerFids.get(lid);
		if (vecLfids == null)
			vecLfids = new ArrayList<String>();
		vecLfids = Utils.getVecUnion(vecLfids, fids);
		layerFids.put(lid, vecLfids);
		mapAlts.put(altName, layerFids);
		
		return true;
		
	}		// end of addFeatures()
	
	/**
	 * Deletes features for defined alternative
	 * @param altName - alternative name
	 * @param lid - ID of layer
	 * @param fids - vector of IDs of features. If null, all features of layer will be deleted
	 * @return <b>true</b> if features deleted successfully
	 */
	public boolean deleteFeatures(String altName, String lid, ArrayList<String> fids) {
		
		if (mapAlts == null || altName == null || lid == null)
			return false;
		LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
		if (layerFids == null)
			return false;
		// A null fids removes the whole layer entry. An empty list leaves the layer's IDs
		// unchanged.
		if (fids == null) {
			layerFids.remove(lid);
			mapAlts.put(altName, layerFids);
		}
		else {
			ArrayList<String> vecLFids = layerFids.get(lid);
			if (vecLFids == null)
				return false;
			vecLFids.removeAll(fids);
			layerFids.put(lid, vecLFids);
			mapAlts.put(altName, layerFids);
		}
		
		return true;
		
	}		// end of deleteFeatures()
	
	/**
	 * Deletes features for all alternatives
	 * @param lid - ID of layer
	 * @param fids - vector of IDs of features. If null, all features of layer will be deleted
	 * @return <b>true</b> if features deleted successfully
	 */
	public boolean deleteFeatures(String lid, ArrayList<String> fids) {
		
		if (mapAlts == null || lid == null)
			return false;
		Iterator<String> itr = mapAlts.keySet().iterator();
		while (itr.hasNext()) {
			String altName = itr.next();
			LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
			// alternative without layers
			if (layerFids == null)
				continue;
			// A null fids removes the layer from every alternative that has a layer map.
			if (fids == null) {
				layerFids.remove(lid);
				mapAlts.put(altName, layerFids);
			}
			else {
				ArrayList<String> vecLFids = layerFids.get(lid);
				// alternative without this layer
				if (vecLFids == null)
					continue;
				vecLFids.removeAll(fids);
				layerFids.put(lid, vecLFids);
				mapAlts.put(altName, layerFids);
			}
		}
		
		return true;
		
	}		// end of deleteFeatures()	
	
	/**
	 * Obtains names of alternatives
	 * @return vector of alternative names or null if not defined
	 */
	public ArrayList<String> getAlternativeNames() {
		
		if (mapAlts == null || mapAlts.size() <= 0)
			return null;
		
		return new ArrayList<String>(mapAlts.keySet());
		
	}		// end of getAlternativeNames()
	
	/**
	 * Obtains alternative map by defined name
	 * @param altName - alternative name
	 * @return hash map
	 */
	public LinkedHashMap<String, ArrayList<String>> getAlternativeByName(String altName) {
		
		if (mapAlts == null || altName == null)
			return null;
		
		// This returns the stored map itself, not a copy. A null result means either an unknown
		// name or an alternative without layers.
		return mapAlts.get(altName);
		
	}		// end of getAlternativeByName()	
	
	/**
	 * Obtains IDs of layers
	 * @param altName - alternative name
	 * @return vector of layer IDs or null if not found
	 */
	public ArrayList<String> getAlternativeLids(String altName) {
		
		if (mapAlts == null || altName == null)
			return null;
		LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
		if (layerFids == null)
			return null;
		
		// A copy of the key set is returned, so changing it does not affect the alternative.
		return new ArrayList<String>(layerFids.keySet());
		
	}		// end of getAlternativeLids()	
	
	/**
	 * Obtains IDs of layer features
	 * @param altName - alternative name
	 * @param lid - ID of layer
	 * @return vector of IDs of features
	 */
	public ArrayList<String> getAlternativeLayerFids(String altName, String lid) {
		
		if (mapAlts == null || altName == null || lid == null)
			return null;
		LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
		if (layerFids == null)
			return null;
		ArrayList<String> vecLfids = layerFids.get(lid);
		if (vecLfids == null)
			return null;
		
		// This returns the stored list itself, so changes made by the caller alter the
		// alternative.
		return vecLfids;
		
	}		// end of getAlternativeLayerFids()
	
	/**
	 * Obtains names of layer attributes
	 * @param lid - ID of layer
	 * @return vector of attribute names
	 */
	public ArrayList<String> getLayerAttrNames(String lid) {
		
		// Layer IDs are matched ignoring case, and alternatives are searched in insertion order,
		// so the first alternative holding the layer supplies the attribute descriptors.
		String altName = findFirstAltContainsLayer(lid);
		if (altName == null)
			return null;
		
		// A null anywhere along the way (no descriptor map, no descriptors for this layer) raises
		// NullPointerException, which is turned into a null result. Descriptors exist only for
		// data read from XML.
		try {
			LinkedHashMap<String, ArrayList<AttrDescr>> mapLayerAttrs = mapAltLayerAttrs.get(altName);
			ArrayList<AttrDescr> attrs = mapLayerAttrs.get(lid);
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < attrs.size(); ++i) {
				AttrDescr attrDescr = attrs.get(i);
				names.add(attrDescr.getAttrName());
			}	// attributes
			
			return names;
		} catch (Exception ex) {
			return null;
		}
		
	}		// end of getLayerAttrNames()
	
	/**
	 * Obtains types of layer attributes
	 * @param lid - ID of layer
	 * @return hash map: keys - names of attributes,
	 * 			values - types of attributes (java.lang.Class)
	 */
	public LinkedHashMap<String, Class> getLayerAttrTypes(String lid) {
		
		String altName = findFirstAltContainsLayer(lid);
		if (altName == null)
			return null;
		
		// Same lookup as getLayerAttrNames. Any missing level yields null through the catch.
		try {
			LinkedHashMap<String, ArrayList<AttrDescr>> mapLayerAttrs = mapAltLayerAttrs.get(altName);
			ArrayList<AttrDescr> attrs = mapLayerAttrs.get(lid);
			LinkedHashMap<String, Class> mapTypes = new LinkedHashMap<String, Class>();
			for (int i = 0; i < attrs.size(); ++i) {
				AttrDescr attrDescr = attrs.get(i);
				mapTypes.put(attrDescr.getAttrName(), attrDescr.getAttrType());
			}	// attributes
			
			return mapTypes;
		} catch (Exception ex) {
			return null;
		}
		
	}		// end of getLayerAttrTypes()	
	
	/**
	 * Obtains values of defined attribute of defined layer for defined alternative
	 * @param altName - alternative name
	 * @param lid - ID of layer
	 * @param attrName - name of attribute
	 * @return hash map: keys - IDs of objects,
	 * 			values - values of defined attribute
	 */
	public LinkedHashMap<String, Object> getAltLayerAttrValues(String altName, String lid,
			String attrName) {
		
		if (mapAltLayerAttrs == null || altName == null
				|| lid == null || attrName == null)
			return null;
		LinkedHashMap<String, ArrayList<AttrDescr>> mapLayerAttrs = mapAltLayerAttrs.get(altName);
		if (mapLayerAttrs == null)
			return null;
		ArrayList<AttrDescr> vecAttrs = mapLayerAttrs.get(lid);
		if (vecAttrs == null)
			return null;
		
		// Attribute names are compared ignoring case, and the first matching descriptor wins.
		for (int i = 0; i < vecAttrs.size(); ++i) {
			AttrDescr attrDescr = vecAttrs.get(i);
			if (attrName.equalsIgnoreCase(attrDescr.getAttrName()))
				return attrDescr.getAttrValues();
		}
		
		return null;
		
	}		// end of getAltLayerAttrValues()	
	
	/**
	 * Deletes layer from spatial alternatives
	 * @param lid - ID of layer to delete
	 * @return <b>true</b> if layer deleted successfully
	 */
	public boolean deleteLayerFromSpAlts(String lid) {
		
		if (mapAlts == null || mapAlts.size() <= 0)
			return false;
		Iterator<String> itr = mapAlts.keySet().iterator();
		while (itr.hasNext()) {
			String altName = itr.next();
			LinkedHashMap<String, ArrayList<String>> layerFids = mapAlts.get(altName);
			if (layerFids == null)
				continue;
			layerFids.remove(lid);
			// Replacing the value of an existing key is not a structural change, so the keySet
			// iterator does not throw ConcurrentModificationException.
			mapAlts.put(altName, layerFids);
		}	// alternatives
		
		if (mapAltLayerAttrs != null) {
			itr = mapAltLayerAttrs.keySet().iterator();
			while (itr.hasNext()) {
				String altName = itr.next();
				LinkedHashMap<String, ArrayList<AttrDescr>> layerAttrs = mapAltLayerAttrs.get(altName);
				if (layerAttrs == null)
					continue;
				layerAttrs.remove(lid);
				mapAltLayerAttrs.put(altName, layerAttrs);
			}	// alternatives
		}
		
		return true;
		
	}		// end of deleteLayerFromSpAlts()	

	/**
	 * Serializes spatial alternatives to XML string
	 */
	public String toXml() {
		
		// With no alternatives the result is null rather than an empty SPALTS element.
		if (mapAlts == null || mapAlts.size() <= 0)
			return null;
		
		String xml = "<SPALTS>";
		// LinkedHashMap keeps insertion order, so alternatives, layers and feature IDs are written
		// in the order they were added.
		Iterator<String> itr1 = mapAlts.keySet().iterator();
		while (itr1.hasNext()) {
			String altName = itr1.next();
			xml += "<SPALT>";
			// An alternative read without a name is written with an empty name.
			xml += "<SPALTNAME>"+((altName != null) ? Utils.getXmlFormattedText(altName) : "")+"</SPALTNAME>";
			LinkedHashMap<String, ArrayList<String>>
					mapAltDef = mapAlts.get(altName);
			if (mapAltDef != null) {
				xml += "<SPALTLAYERS>";
				Iterator<String> itr2 = mapAltDef.keySet().iterator();
				while (itr2.hasNext()) {
					String lid = itr2.next();
					xml += "<SPALTLAYER><LID>"+Utils.getXmlFormattedText(lid)+"</LID>";
					xml += "<FIDS>";
					ArrayList<String> fids = mapAltDef.get(lid);
					// The list is never null here, because addFeatures and the parser only store
					// non-null lists.
					for (int i = 0; i < fids.size(); ++i) {
						// Feature IDs are joined by ";" and split on ";" when read, so an ID
						// containing ";" is read back as several IDs.
						if (i > 0)
							xml += ";";
						xml += Utils.getXmlFormattedText(fids.get(i));
					}	// feature IDs
					xml += "</FIDS>";
					// attributes
					if (saveAttributes) {
						String s = attributesToXml(altName, lid);
						if (s != null)
							xml += s;
					}
					xml += "</SPALTLAYER>";
				}	// layer IDs
				xml += "</SPALTLAYERS>";
			}
			xml += "</SPALT>";
		}
		xml += "</SPALTS>";
		
		return xml;
		
	}		// end of toXml()

}		// end of class SpatialAlts
