/*
 * Holds named spatial alternatives read from XML. Each alternative maps layer ids to lists of
 * feature ids, and separately to attribute descriptors whose values are keyed by feature id. The
 * constructor parses SPALT elements into two parallel maps keyed by alternative name, the getters
 * read them, and deleteAlternative removes an entry from both. toXml writes the same tag structure
 * back, so its output can be parsed again. Both maps stay null when the input has no SPALT
 * element, and most getters then return null.
 */
package com.selredex.gisde.integr;

public class SpatialAltsLite
{
    /**
     * Maps alternative name to layer id to feature ids, in XML order. An alternative whose layers
     * all lack FIDS maps to null.
     */
    private java.util.LinkedHashMap<String,java.util.LinkedHashMap<String,java.util.ArrayList<String>>> mapAlts=null;
    /**
     * Maps alternative name to layer id to attribute descriptors, keyed like mapAlts. A layer can
     * appear here without appearing in mapAlts when its FIDS is empty.
     */
    private java.util.LinkedHashMap<String,java.util.LinkedHashMap<String,java.util.ArrayList<AttrDescr>>> mapAltLayerAttrs=null;


    public SpatialAltsLite(org.w3c.dom.Element parentElem) throws Exception
    {
        parseSpatialAlts(parentElem);
    }

    private void parseSpatialAlts(org.w3c.dom.Element parentElem) throws Exception
    {
        org.w3c.dom.NodeList elemNodes;
        // getElementsByTagName searches all descendants, so SPALTLAYER elements are found with or
        // without the SPALTLAYERS wrapper that toXml writes.
        elemNodes=parentElem.getElementsByTagName("SPALT");
        if((elemNodes!=null) && (elemNodes.getLength()>0))
        {
            mapAlts=new java.util.LinkedHashMap<String, java.util.LinkedHashMap<String, java.util.ArrayList<String>>>();
            mapAltLayerAttrs=new java.util.LinkedHashMap<String,java.util.LinkedHashMap<String,java.util.ArrayList<AttrDescr>>>();
            for(int i=0;i<elemNodes.getLength();i++)
            {
                org.w3c.dom.Element spAltElem=(org.w3c.dom.Element)elemNodes.item(i);
                String altName=getSimpleElemValueAsStr(spAltElem, "SPALTNAME");
                java.util.LinkedHashMap<String, java.util.ArrayList<String>> mapAltLayers=null;
                java.util.LinkedHashMap<String, java.util.ArrayList<AttrDescr>> mapLayerAttrs=null;
                org.w3c.dom.NodeList layerNodes=spAltElem.getElementsByTagName("SPALTLAYER");
                if((layerNodes!=null) && (layerNodes.getLength()>0))
                {
                    for(int j=0;j<layerNodes.getLength();j++)
                    {
                        org.w3c.dom.Element layerElem=(org.w3c.dom.Element)layerNodes.item(j);
                        // A missing LID gives a null key. A repeated LID inside one alternative
                        // replaces the earlier entry, just as a repeated SPALTNAME does at the
                        // alternative level.
                        String lid=getSimpleElemValueAsStr(layerElem, "LID");
                        String fids=getSimpleElemValueAsStr(layerElem, "FIDS");
                        java.util.ArrayList<String> vecFids=convertStrToVecOfStrs(fids,";");
                        if(vecFids!=null)
                        {
                            if(mapAltLayers==null) mapAltLayers=new java.util.LinkedHashMap<String, java.util.ArrayList<String>>();
                            mapAltLayers.put(lid, vecFids);
                        }
                        // <ATTRNAME/><ATTRTYPE/><ATTRVALUE/>
                        org.w3c.dom.NodeList layerAttrsNodes=layerElem.getElementsByTagName("ATTR");
                        if((layerAttrsNodes!=null) && (layerAttrsNodes.getLength()>0))
                        {
                            java.util.ArrayList<AttrDescr> vecAttrs=new java.util.ArrayList<AttrDescr>();
                            for(int k=0;k<layerAttrsNodes.getLength();k++)
                            {
                                org.w3c.dom.Element layerAttrElem=(org.w3c.dom.Element)layerAttrsNodes.item(k);
                                String attrName=getSimpleElemValueAsStr(layerAttrElem, "ATTRNAME");
                                String attrTypeAsStr=getSimpleElemValueAsStr(layerAttrElem, "ATTRTYPE");
                                // A missing or non-numeric ATTRTYPE makes parseInt throw, which
                                // stops parsing and propagates out of the constructor.
                                int attrType=Integer.parseInt(attrTypeAsStr);
                                String attrValuesAsStr=getSimpleElemValueAsStr(layerAttrElem, "ATTRVALUE");
                                AttrDescr attrDescr=new AttrDescr(attrName);
                                // The type is set before the values so that they are converted to
                                // its class.
                                attrDescr.setAttrType(attrType);
                                attrDescr.setAttrValues(attrValuesAsStr, ";");
                                vecAttrs.add(attrDescr);
                            }
                            if(vecAttrs.size()>0)
                            {
                                if(mapLayerAttrs==null) mapLayerAttrs=new java.util.LinkedHashMap<String,java.util.ArrayList<AttrDescr>>();
                                mapLayerAttrs.put(lid, vecAttrs);
                            }
                        }
                    }
                }
                // Stored even when the map is null, so the alternative is still listed by
                // getAlternativeNames.
                mapAlts.put(altName, mapAltLayers);
                mapAltLayerAttrs.put(altName, mapLayerAttrs);
            }
        }
    }

    private String getSimpleElemValueAsStr(org.w3c.dom.Element parentElem,String nodeName)
    {
        String res=null;
        try
        {
            org.w3c.dom.NodeList nlist=parentElem.getElementsByTagName(nodeName);
            if((nlist!=null) && (nlist.getLength()>0))
            {
                // Only the first matching descendant is read.
                res=getCharacterDataFromElement((org.w3c.dom.Element)nlist.item(0));
            }
            return res;
        }
        catch(Exception ex)
        {
            System.err.println("SpatialAlts.getSimpleElemValueAsStr - "+ex.toString());
        }
        return null;
    }

    public static String getCharacterDataFromElement(org.w3c.dom.Element e)
    {
        // Only the first child node is read, so an empty element gives null and only that first
        // node's text is returned.
        org.w3c.dom.Node child=e.getFirstChild();
        if(child instanceof org.w3c.dom.CharacterData)
        {
            org.w3c.dom.CharacterData cd=(org.w3c.dom.CharacterData)child;
            return cd.getData();
        }
        return null;
    }

    private java.util.ArrayList<String> convertStrToVecOfStrs(String str, String delimiter)
    {
        if((str==null) || (str.length()<=0)) return null;
        if((delimiter==null) || (delimiter.length()<=0)) return null;
        // split drops trailing empty strings, so "f1;f2;" gives [f1, f2], while ";" gives an empty
        // array and therefore null.
        String arr[]=str.split(delimiter);
        java.util.ArrayList<String> vec=new java.util.ArrayList<String>();
        vec.addAll( java.util.Arrays.asList(arr) );
        if(vec.size()<=0) return null;
        return vec;
    }

    /**
     * Writes ATTRVALUE in the same "fid=value" form, joined by ";", that AttrDescr.setAttrValues
     * parses. A null value is written as "fid=", which that parser skips when reading it back.
     */
    private String attributesToXml(String altName,String lid)
    {
        // Returns null rather than an empty ATTRS element when the alternative or layer has no
        // attributes, and toXml then writes nothing for them.
        if((mapAltLayerAttrs==null) || (mapAltLayerAttrs.size()<=0)) return null;
        java.util.LinkedHashMap<String,java.util.ArrayList<AttrDescr>> layerAttrs=mapAltLayerAttrs.get(altName);
        if(layerAttrs==null) return null;
        java.util.ArrayList<AttrDescr> vecAttrs=layerAttrs.get(lid);
        if(vecAttrs==null) return null;
        String xml="<ATTRS>";
        for(AttrDescr attrDescr:vecAttrs)
        {
            xml=xml+"<ATTR>"+"<ATTRNAME>"+getXmlFormattedText(attrDescr.getAttrName())+"</ATTRNAME>";
            xml=xml+"<ATTRTYPE>"+attrDescr.getAttrTypeConst()+"</ATTRTYPE>";
            xml=xml+"<ATTRVALUE>";

            String strAttrValue="";
            java.util.LinkedHashMap<String,Object> mapFvals=attrDescr.getAttrValues();
            if(mapFvals!=null)
            {
                for(java.util.Iterator<String> itr=mapFvals.keySet().iterator();itr.hasNext();)
                {
                    String fid=itr.next();
                    Object val=mapFvals.get(fid);
                    if(strAttrValue.length()>0) strAttrValue=strAttrValue+";";
                    strAttrValue=strAttrValue+getXmlFormattedText(fid)+"=";
                    if(val!=null)
                    {
                        strAttrValue=strAttrValue+getXmlFormattedText(val.toString());
                    }
                }
            }
            xml=xml+strAttrValue+"</ATTRVALUE>";
            xml=xml+"</ATTR>";
        }
        xml=xml+"</ATTRS>";
        return xml;
    }

    //поиск 1-й альтернативы, которая содержит данный слой
    private String findFirstAltContainsLayer(String lid)
    {
        // Alternatives are tried in insertion order and layer ids are compared ignoring case, so
        // only the earliest alternative listing the layer is returned.
        if(lid==null) return null;
        java.util.ArrayList<String> alts=getAlternativeNames();
        if(alts==null) return null;
        for(int i=0;i<alts.size();i++)
        {
            String altName=alts.get(i);
            java.util.ArrayList<String> lids=getAlternativeLids(altName);
            if(lids==null) continue;
            for(int j=0;j<lids.size();j++)
            {
                String lid2=lids.get(j);
                if(lid.equalsIgnoreCase(lid2))
                {
                    return altName; //найдено
                }
            }
        }
        return null;
    }

    public boolean deleteAlternative(String altName)
    {
        if((mapAlts==null) || (altName==null)) return false;
        // Removes the layer map and the attribute entry. Returns true even when the name was
        // absent.
        mapAlts.remove(altName);
        if(mapAltLayerAttrs!=null) mapAltLayerAttrs.remove(altName);
        return true;
    }

    public java.util.ArrayList<String> getAlternativeNames()
    {
        if((mapAlts==null) || (mapAlts.size()<=0)) return null;
        // A new list, so changing it does not change the alternatives. The result is null rather
        // than an empty list when there are none.
        return new java.util.ArrayList<String>( mapAlts.keySet() );
    }

    public java.util.LinkedHashMap<String,java.util.ArrayList<String>> getAlternativeByName(String altName)
    {
        if((mapAlts==null) || (altName==null)) return null;
        // Returns the stored map itself, so edits to it change this object and its toXml output.
        return mapAlts.get(altName);
    }

    public java.util.ArrayList<String> getAlternativeLids(String altName)
    {
        if((mapAlts==null) || (altName==null)) return null;
        java.util.LinkedHashMap<String,java.util.ArrayList<String>> layerFids=mapAlts.get(altName);
        if(layerFids==null) return null;
        return new java.util.ArrayList<String>( layerFids.keySet() );
    }

    public java.util.ArrayList<String> getAlternativeLayerFids(String altName,String lid)
    {
        if((mapAlts==null) || (altName==null) || (lid==null)) return null;
        java.util.LinkedHashMap<String,java.util.ArrayList<String>> layerFids=mapAlts.get(altName);
        if(layerFids==null) return null;
        java.util.ArrayList<String> vecLfids=layerFids.get(lid);
        if(vecLfids==null) return null;
        // The stored list itself is returned, not a copy.
        return vecLfids;
    }

    public java.util.ArrayList<String> getLayerAttrNames(String lid)
    {
        String altName=findFirstAltContainsLayer(lid);
        if(altName==null) return null;
        try
        {
            // The lookup uses the exact lid, while findFirstAltContainsLayer matched ignoring
            // case. If that alternative has no attribute entry under this exact key, the null
            // lookup throws and the catch returns null. Only the first alternative containing the
            // layer is consulted.
            java.util.ArrayList<AttrDescr> attrs=mapAltLayerAttrs.get(altName).get(lid);
            java.util.ArrayList<String> names=new java.util.ArrayList<String>();
            for(int i=0;i<attrs.size();i++)
            {
                AttrDescr attrDescr=attrs.get(i);
                names.add(attrDescr.getAttrName());
            }
            return names;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public java.util.LinkedHashMap<String,Class> getLayerAttrTypes(String lid)
    {
        String altName=findFirstAltContainsLayer(lid);
        if(altName==null) return null;
        try
        {
            // Works like getLayerAttrNames. A repeated attribute name keeps its first position but
            // takes the later type.
            java.util.ArrayList<AttrDescr> attrs=mapAltLayerAttrs.get(altName).get(lid);
            java.util.LinkedHashMap<String,Class> mapTypes=new java.util.LinkedHashMap<String,Class>();
            for(int i=0;i<attrs.size();i++)
            {
                AttrDescr attrDescr=attrs.get(i);
                mapTypes.put(attrDescr.getAttrName(),attrDescr.getAttrType());
            }
            return mapTypes;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public java.util.LinkedHashMap<String,Object> getAltLayerAttrValues(String altName,String lid,String attrName)
    {
        if((mapAltLayerAttrs==null) || (altName==null) || (lid==null) || (attrName==null)) return null;
        java.util.LinkedHashMap<String,java.util.ArrayList<AttrDescr>> mapLayerAttrs=mapAltLayerAttrs.get(altName);
        if(mapLayerAttrs==null) return null;
        java.util.ArrayList<AttrDescr> vecAttrs=mapLayerAttrs.get(lid);
        if(vecAttrs==null) return null;
        for(int i=0;i<vecAttrs.size();i++)
        {
            AttrDescr attrDescr=vecAttrs.get(i);
            // Names match ignoring case and the first match wins. The returned map is the
            // descriptor's own.
            if(attrName.equalsIgnoreCase(attrDescr.getAttrName()))
            {
                return attrDescr.getAttrValues();
            }
        }
        return null;
    }

    public String toXml()
    {
        // Null when there is nothing to write.
        if((mapAlts==null) || (mapAlts.size()<=0)) return null;
        String xml="<SPALTS>";
        for(java.util.Iterator<String> itr1=mapAlts.keySet().iterator();itr1.hasNext();)
        {
            String altName=itr1.next();
            xml=xml+"<SPALT>"+"<SPALTNAME>"+getXmlFormattedText(altName)+"</SPALTNAME>";
            java.util.LinkedHashMap<String,java.util.ArrayList<String>> mapAltDef=mapAlts.get(altName);
            // An alternative without layers is written with only its name.
            if(mapAltDef!=null)
            {
                xml=xml+"<SPALTLAYERS>";
                for(java.util.Iterator<String> itr2=mapAltDef.keySet().iterator();itr2.hasNext();)
                {
                    String lid=itr2.next();
                    xml=xml+"<SPALTLAYER><LID>"+getXmlFormattedText(lid)+"</LID>";
                    xml=xml+"<FIDS>";
                    java.util.ArrayList<String> fids=mapAltDef.get(lid);
                    // Feature ids are joined with ";", the delimiter the parser splits on.
                    for(int i=0;i<fids.size();i++)
                    {
                        if(i>0) xml=xml+";";
                        xml=xml+getXmlFormattedText(fids.get(i));
                    }
                    xml=xml+"</FIDS>";
                    // Attributes are written only for layers listed in mapAlts, so attributes of a
                    // layer with empty FIDS are not carried into the output.
                    String s=attributesToXml(altName, lid);
                    if(s!=null) xml=xml+s;
                    xml=xml+"</SPALTLAYER>";
                }
                xml=xml+"</SPALTLAYERS>";
            }
            xml=xml+"</SPALT>";
        }
        xml=xml+"</SPALTS>";
        return xml;
    }

    public static String getXmlFormattedText(String text)
    {
        // "&" must be replaced first, otherwise the entities added by later steps would be escaped
        // again: "<" becomes "&lt;", not "&amp;lt;". Null text returns an empty string, and blank
        // text is returned as it is.
        if(text==null) return "";
        text=text.replaceAll("&", "&amp;");
        text=text.replaceAll("<", "&lt;");
        text=text.replaceAll(">", "&gt;");
        // The patterns given to replaceAll have no regular-expression metacharacters, so each one
        // matches literally. Quotes are escaped as well, so the result also fits inside attribute
        // values.
        text=text.replaceAll("'", "&apos;");
        text=text.replaceAll("\"", "&quot;");
        return text;
    }




}
