// Stand-in for GeoTools' org.geotools.styling.Rule, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

/** Symbolizers drawn, in order, for each feature the filter accepts (null filter: all). */
public interface Rule {
  java.util.List<Symbolizer> symbolizers();
  org.opengis.filter.Filter getFilter();
}
