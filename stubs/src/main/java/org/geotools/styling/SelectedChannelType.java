// Stand-in for GeoTools' org.geotools.styling.SelectedChannelType, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface SelectedChannelType {
  /** 1-based band number as text. */
  String getChannelName();
  ContrastEnhancement getContrastEnhancement();
}
