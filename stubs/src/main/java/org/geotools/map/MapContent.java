// Stand-in for GeoTools' org.geotools.map.MapContent, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

import java.util.List;
import org.geotools.geometry.jts.ReferencedEnvelope;

/** The layers of a map, bottom (index 0) to top, and its viewport. */
public class MapContent {
  private final List<Layer> layers = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final MapViewport viewport = new MapViewport();
  public MapContent() {}
  /** The live layer list. */
  public List<Layer> layers() { return layers; }
  /** Adds the layer on top; false if it is already there. */
  public boolean addLayer(Layer layer) { return !layers.contains(layer) && layers.add(layer); }
  public boolean removeLayer(Layer layer) { return layers.remove(layer); }
  public void moveLayer(int sourcePosition, int destPosition) { layers.add(destPosition, layers.remove(sourcePosition)); }
  /** Union of the layers' bounds in the viewport CRS; empty when there are no bounds. */
  public ReferencedEnvelope getMaxBounds() {
    ReferencedEnvelope max = new ReferencedEnvelope(getCoordinateReferenceSystem());
    for (Layer layer : layers) {
      ReferencedEnvelope b = layer.getBounds();
      if (b != null) max.expandToInclude(b);
    }
    return max;
  }
  public MapViewport getViewport() { return viewport; }
  public org.opengis.referencing.crs.CoordinateReferenceSystem getCoordinateReferenceSystem() { return viewport.getCoordinateReferenceSystem(); }
  /** Drops all layers (the data behind them stays open); may be called again. */
  public void dispose() { layers.clear(); }
}
