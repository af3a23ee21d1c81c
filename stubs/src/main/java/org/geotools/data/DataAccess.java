// Stand-in for GeoTools' org.geotools.data.DataAccess, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

public interface DataAccess<T extends org.opengis.feature.type.FeatureType, F extends org.opengis.feature.Feature> {
  void dispose();
}
