// Stand-in for GeoTools' org.opengis.feature.Feature, written from this project's calls, not from GeoTools' source.
package org.opengis.feature;

public interface Feature {
  org.opengis.filter.identity.FeatureId getIdentifier();
  Property getProperty(String name);
  GeometryAttribute getDefaultGeometryProperty();
  org.opengis.geometry.BoundingBox getBounds();
}
