// Stand-in for GeoTools' org.geotools.styling.ExternalMarkImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public class ExternalMarkImpl implements ExternalMark {
  private final javax.swing.Icon icon;
  public ExternalMarkImpl(javax.swing.Icon icon) { this.icon = icon; }
  public javax.swing.Icon getInlineContent() { return icon; }
}
