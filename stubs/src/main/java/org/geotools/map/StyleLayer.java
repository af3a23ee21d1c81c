// Stand-in for GeoTools' org.geotools.map.StyleLayer, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

/** A layer drawn with a style; the style may be null until one is set (nothing is drawn then). */
public abstract class StyleLayer extends Layer {
  private org.geotools.styling.Style style;
  protected StyleLayer(org.geotools.styling.Style style) { this.style = style; }
  public org.geotools.styling.Style getStyle() { return style; }
  public void setStyle(org.geotools.styling.Style style) {
    if (style == null) throw new NullPointerException("Style is required");
    this.style = style;
  }
}
