// Stand-in for GeoTools' org.geotools.styling.Style, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface Style {
  java.util.List<FeatureTypeStyle> featureTypeStyles();
}
