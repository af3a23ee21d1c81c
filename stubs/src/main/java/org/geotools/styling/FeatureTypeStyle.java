// Stand-in for GeoTools' org.geotools.styling.FeatureTypeStyle, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface FeatureTypeStyle {
  java.util.List<Rule> rules();
}
