/*
 * Wraps one shapefile as a map data source. The constructors open a GeoTools ShapefileDataStore on
 * the file, and getDataSource hands that store out. getDataSourceLayerIds reads the layer name
 * from the store's schema, while toXml and toString describe the source by its file. The store is
 * created once per instance and disposed in finalize.
 */
package com.selredex.gisde.data;

import com.selredex.gisde.utils.Utils;

import java.nio.charset.Charset;

public class ShapeMapDataSource extends MapDataSource
{
    /**
     * Shared by all instances and read when each store is built, so reassigning it affects only
     * stores created afterwards.
     */
    public static Charset defCharset=Charset.forName("Cp1251");
    private java.io.File shapeFile=null;
    private org.geotools.data.DataStore dataStore=null;    

    public ShapeMapDataSource(java.io.File shapefile) throws Exception
    {
        if(shapefile==null) throw (new Exception("ShapeMapDataSource - Shape file is null!"));
        type=DS_SHAPE;
        shapeFile=shapefile;
        dataStore=new org.geotools.data.shapefile.ShapefileDataStore(shapefile.toURI().toURL(),false,defCharset);
    }

    public ShapeMapDataSource(String fpath) throws Exception
    {
        if((fpath==null) || (fpath.trim().length()<=0)) throw (new Exception("ShapeMapDataSource - Path to shape file is empty!"));
        // The string is parsed as a URI, so it must be an absolute file URI such as
        // "file:/data/roads.shp". A plain path like "/data/roads.shp" has no scheme, and the File
        // constructor throws.
        shapeFile=new java.io.File(new java.net.URI(fpath));
        type=DS_SHAPE;
        dataStore=new org.geotools.data.shapefile.ShapefileDataStore(shapeFile.toURI().toURL(),false,defCharset);
    }

    @Override
    protected void finalize()
    {
        if(dataStore!=null) dataStore.dispose();
    }

    public java.io.File getShapeFile()
    {
        return shapeFile;
    }

    @Override
    public boolean equals(MapDataSource ds)
    {
        if(ds==null) return false;
        if(ds instanceof ShapeMapDataSource)
        {
            ShapeMapDataSource ds1=(ShapeMapDataSource)ds;
            // Equality is by File path, so two instances opened on the same file compare equal
            // even though each holds its own store.
            if(shapeFile.equals(ds1.getShapeFile())) return true;
        }
        return false;
    }

    @Override
    public Object getDataSource()
    {
        return dataStore;
    }

    @Override
    public java.util.ArrayList<String> getDataSourceLayerIds()
    {
        java.util.ArrayList<String> vec=new java.util.ArrayList<String>();
        try
        {
            // The list gets only the schema's type name, so it has at most one entry. On failure
            // the error is printed and an empty list is returned.
            String layerName=((org.geotools.data.shapefile.ShapefileDataStore)dataStore).getFeatureSource().getSchema().getName().getLocalPart();
            vec.add(layerName);

        }
        catch(Exception ex)
        {
            System.err.println("ShapeMapDataSource.getAvailableLayers - "+ex.toString());
        }
        return vec;
    }

    @Override
    public String toXml()
    {
        String xml="<DS>";
        xml=xml+"<TYPE>"+type+"</TYPE>";
        try
        {
            // Only the name after the last separator is written, so "/data/maps/roads.shp" gives
            // "roads.shp". With no separator, lastIndexOf is -1 and substring(0) keeps the whole
            // path. If the canonical path fails, FILEURL is left out but the DS and TYPE tags are
            // still returned.
            int indx=shapeFile.getCanonicalPath().lastIndexOf(java.io.File.separator);
            xml=xml+"<FILEURL>"+Utils.getXmlFormattedText(shapeFile.getCanonicalPath().substring(indx+1))+"</FILEURL>";
        }
        catch(Exception ex)
        {
            System.err.println("ShapeFileMapDataSource.toXml - "+ex.toString());
        }
        xml=xml+"</DS>";
        return xml;
    }

    @Override
    public String toString()
    {
        String str="Shape File [Vector Map Layer]";
        str=str+" - "+shapeFile.getPath();
        return str;
    }



}
