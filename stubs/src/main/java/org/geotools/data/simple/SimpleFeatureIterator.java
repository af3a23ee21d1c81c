// Stand-in for GeoTools' org.geotools.data.simple.SimpleFeatureIterator, written from this project's calls, not from GeoTools' source.
package org.geotools.data.simple;

public interface SimpleFeatureIterator extends org.geotools.feature.FeatureIterator<org.opengis.feature.simple.SimpleFeature> {
}
