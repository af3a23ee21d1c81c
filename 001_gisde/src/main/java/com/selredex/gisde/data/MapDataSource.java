/*
 * Base class for map data sources: each subclass sets the protected type code and supplies an
 * equality test, the object behind the data, the layer ids it exposes and an XML form, while this
 * class turns the type code into display text.
 */
package com.selredex.gisde.data;

import java.util.ArrayList;

public abstract class MapDataSource {

    /*
     * Data source types constants
     */
    public static final int DS_UNKNOWN = 0;
    public static final int DS_POSTGIS = 1;
    public static final int DS_SHAPE = 10;
    public static final int DS_ARCGRID = 20;
    public static final int DS_WORLDIMAGE = 30;
    public static final int DS_GEOTIFF = 31;

    /*
     * Data source properties
     */
    protected int type = DS_UNKNOWN;
    private String description = null;

    public int getType() {
        return type;
    }

    public String getTypeAsStr() {
        switch (type) {
            case DS_POSTGIS:
                return "Postgis DB";
            case DS_SHAPE:
                return "Shape File";
            case DS_ARCGRID:
                return "ESRI GRID or Grass Grid File";
            case DS_WORLDIMAGE:
                return "World Image File";
            case DS_GEOTIFF:
                return "GeoTiff File";
            default: return "Unknown Data Source";
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String descr) {
        description = descr;
    }

    /**
     * This is an overload, not an override of Object.equals, so hash-based collections and
     * List.contains ignore it; the manager calls it directly to find duplicates.
     */
    public abstract boolean equals(MapDataSource ds);
    public abstract Object getDataSource();
    public abstract ArrayList<String> getDataSourceLayerIds();

    /**
     * Unlike getTypeAsStr, this adds whether the layer is vector or raster; both shown subclasses
     * replace it with text that includes their location.
     */
    @Override
    public String toString() {
        String str;
        switch(type) {
            case DS_POSTGIS:
                str = "Postgis DB [Vector Map Layer]"; break;
            case DS_SHAPE:
                str = "Shape File [Vector Map Layer]"; break;
            case DS_ARCGRID:
                str = "ESRI or Grass Grid File [Raster Map Layer]"; break;
            case DS_WORLDIMAGE:
                str = "World Image File [Raster Map Layer]"; break;
            case DS_GEOTIFF:
                str = "GeoTiff File [Raster Map Layer]"; break;
            default: str = "Unknown Data Source";
        }
        return str;
    }

    public abstract String toXml(); // Returns a string describing this object for saving it into xml file
}
