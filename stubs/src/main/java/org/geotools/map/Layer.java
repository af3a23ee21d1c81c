// Stand-in for GeoTools' org.geotools.map.Layer, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

/** A map layer: title, visibility (default visible), bounds and the features it shows. */
public abstract class Layer {
  private String title;
  private boolean visible = true;
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public abstract org.geotools.geometry.jts.ReferencedEnvelope getBounds();
  public abstract org.geotools.data.FeatureSource<?, ?> getFeatureSource();
}
