// Stand-in for GeoTools' org.geotools.data.DataUtilities, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

public final class DataUtilities {
  private DataUtilities() {}
  /** An in-memory collection of the features; the schema is taken from the first one. */
  public static org.geotools.data.simple.SimpleFeatureCollection collection(java.util.List<org.opengis.feature.simple.SimpleFeature> list) {
    return new org.geotools.data.collection.ListFeatureCollection(list.isEmpty() ? null : list.get(0).getFeatureType(), new java.util.ArrayList<>(list));
  }
}
