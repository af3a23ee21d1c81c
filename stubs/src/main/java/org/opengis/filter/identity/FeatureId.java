// Stand-in for GeoTools' org.opengis.filter.identity.FeatureId, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.identity;

public interface FeatureId extends Identifier {
  String getID();
}
