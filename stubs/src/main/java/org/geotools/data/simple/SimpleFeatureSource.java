// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureSource, written from this project's calls, not from GeoTools' source.
package org.geotools.data.simple;

public interface SimpleFeatureSource extends org.geotools.data.FeatureSource<org.opengis.feature.simple.SimpleFeatureType, org.opengis.feature.simple.SimpleFeature> {
}
