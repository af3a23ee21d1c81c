// Stand-in for GeoTools' org.geotools.styling.ExternalMark, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface ExternalMark {
  /** The image drawn in place of the mark (may be null). */
  javax.swing.Icon getInlineContent();
}
