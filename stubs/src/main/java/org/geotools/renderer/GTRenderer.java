// Stand-in for GeoTools' org.geotools.renderer.GTRenderer, written from this project's calls, not from GeoTools' source.
package org.geotools.renderer;

public interface GTRenderer {
  void setJava2DHints(java.awt.RenderingHints hints);
  void setRendererHints(java.util.Map<?, ?> hints);
  void setMapContent(org.geotools.map.MapContent mapContent);
  void paint(java.awt.Graphics2D graphics, java.awt.Rectangle paintArea, com.vividsolutions.jts.geom.Envelope mapArea);
}
