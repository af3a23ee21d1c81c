// Stand-in for GeoTools' org.geotools.renderer.label.LabelCacheImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.renderer.label;

import java.awt.*;
import java.awt.font.TextLayout;
import java.awt.geom.*;
import java.util.ArrayList;
import java.util.List;

/** Draws labels in the order queued, skipping a label whose box overlaps one already drawn. */
public class LabelCacheImpl implements org.geotools.renderer.lite.LabelCache {
  private static class Label {
    String text; Font font; Color fill, halo; float haloRadius; double x, y, anchorX, anchorY, rotation;
  }
  private final List<Label> labels = new ArrayList<>();
  public LabelCacheImpl() {}
  public synchronized void clear() { labels.clear(); }
  public synchronized void put(String text, Font font, Color fill, Color halo, float haloRadius, double x, double y, double anchorX, double anchorY, double rotation) {
    Label l = new Label();
    l.text = text; l.font = font; l.fill = fill; l.halo = halo; l.haloRadius = halo == null ? 0 : haloRadius;
    l.x = x; l.y = y; l.anchorX = anchorX; l.anchorY = anchorY; l.rotation = rotation;
    labels.add(l);
  }
  public synchronized void end(Graphics2D graphics) {
    List<Rectangle2D> drawn = new ArrayList<>();
    for (Label l : labels) {
      TextLayout layout = new TextLayout(l.text, l.font, graphics.getFontRenderContext());
      Rectangle2D b = layout.getBounds();
      AffineTransform at = AffineTransform.getTranslateInstance(l.x, l.y);
      at.rotate(l.rotation);
      at.translate(-(b.getX() + l.anchorX * b.getWidth()), -(b.getMaxY() - l.anchorY * b.getHeight()));
      Shape outline = at.createTransformedShape(layout.getOutline(null));
      Rectangle2D box = outline.getBounds2D();
      float r = l.haloRadius;
      box.setRect(box.getX() - r, box.getY() - r, box.getWidth() + 2 * r, box.getHeight() + 2 * r);
      // Labels are placed first come, first served here, in the order they were queued, whereas
      // GeoTools' LabelCacheImpl sorts them by label priority before resolving overlaps.
      if (drawn.stream().anyMatch(box::intersects)) continue;
      drawn.add(box);
      if (r > 0) {
        graphics.setColor(l.halo);
        graphics.setStroke(new BasicStroke(2 * r, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        graphics.draw(outline);
      }
      graphics.setColor(l.fill);
      graphics.fill(outline);
    }
    labels.clear();
  }
}
