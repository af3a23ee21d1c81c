// Stand-in for GeoTools' org.geotools.data.FeatureSource, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

public interface FeatureSource<T extends org.opengis.feature.type.FeatureType, F extends org.opengis.feature.Feature> {
  T getSchema();
  org.geotools.feature.FeatureCollection<T, F> getFeatures() throws java.io.IOException;
  org.geotools.feature.FeatureCollection<T, F> getFeatures(org.opengis.filter.Filter filter) throws java.io.IOException;
  org.geotools.geometry.jts.ReferencedEnvelope getBounds() throws java.io.IOException;
}
