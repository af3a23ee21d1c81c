// Stand-in for GeoTools' org.geotools.renderer.lite.LabelCache, written from this project's calls, not from GeoTools' source.
package org.geotools.renderer.lite;

/** Collects the labels of a paint call and draws them after the geometries. */
public interface LabelCache {
  void clear();
  /**
   * Queues a label anchored at screen point (x, y): anchorX/anchorY are fractions of the text box
   * (0,0 = left/bottom, 0.5,0.5 = centre), rotation in radians; halo null for none.
   */
  void put(String text, java.awt.Font font, java.awt.Color fill, java.awt.Color halo, float haloRadius, double x, double y, double anchorX, double anchorY, double rotation);
  /** Draws the queued labels and empties the queue. */
  void end(java.awt.Graphics2D graphics);
}
