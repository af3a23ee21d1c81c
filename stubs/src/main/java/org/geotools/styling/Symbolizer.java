// Stand-in for GeoTools' org.geotools.styling.Symbolizer, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface Symbolizer {
}
