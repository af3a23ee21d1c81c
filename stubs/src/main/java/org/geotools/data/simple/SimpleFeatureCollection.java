// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureCollection, written from this project's calls, not from GeoTools' source.
package org.geotools.data.simple;

public interface SimpleFeatureCollection extends org.geotools.feature.FeatureCollection<org.opengis.feature.simple.SimpleFeatureType, org.opengis.feature.simple.SimpleFeature> {
}
