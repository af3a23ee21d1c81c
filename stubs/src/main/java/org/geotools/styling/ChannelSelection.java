// Stand-in for GeoTools' org.geotools.styling.ChannelSelection, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface ChannelSelection {
  /** The red, green and blue channels. */
  SelectedChannelType[] getRGBChannels();
}
