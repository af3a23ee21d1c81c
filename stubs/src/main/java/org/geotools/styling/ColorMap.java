// Stand-in for GeoTools' org.geotools.styling.ColorMap, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

/** A colour ramp: entries by ascending quantity, colours interpolated between them. */
public interface ColorMap {
  void addColorMapEntry(ColorMapEntry entry);
  ColorMapEntry[] getColorMapEntries();
}
