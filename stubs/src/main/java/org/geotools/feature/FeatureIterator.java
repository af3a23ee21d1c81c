// Stand-in for GeoTools' org.geotools.feature.FeatureIterator, written from this project's calls, not from GeoTools' source.
package org.geotools.feature;

public interface FeatureIterator<F extends org.opengis.feature.Feature> {
  boolean hasNext();
  F next() throws java.util.NoSuchElementException;
  void close();
}
