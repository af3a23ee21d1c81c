package com.talvalor.gislib3;

import com.vividsolutions.jts.geom.Envelope;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Maps between map-area pixels and map coordinates for the current map image: the map area is
 * stretched over the viewport, screen y grows down and map y grows up.
 */
public class CoordTransformer
{
    private Rectangle viewport = new Rectangle(0, 0, 1, 1);
    private Envelope mapArea = new Envelope(0, 1, 0, 1);

    public CoordTransformer()
    {
    }

    public void setViewport(Rectangle viewport)
    {
        this.viewport = new Rectangle(viewport);
    }

    /**
     * The area should already have the viewport's aspect ratio, as MapController fixes it.
     */
    public void setMapArea(Envelope mapArea)
    {
        this.mapArea = new Envelope(mapArea);
    }

    public Point2D screenToMap_Point(Point p)
    {
        return screenToMap_Point(p.getX(), p.getY());
    }

    public Point2D screenToMap_Point(double x, double y)
    {
        double mx = mapArea.getMinX() + (x - viewport.x) * mapArea.getWidth() / viewport.width;
        double my = mapArea.getMaxY() - (y - viewport.y) * mapArea.getHeight() / viewport.height;
        return new Point2D.Double(mx, my);
    }

    public Point mapToScreen_Point(Point2D p)
    {
        return mapToScreen_Point(p.getX(), p.getY());
    }

    /**
     * Rounds to the nearest pixel.
     */
    public Point mapToScreen_Point(double x, double y)
    {
        double sx = viewport.x + (x - mapArea.getMinX()) * viewport.width / mapArea.getWidth();
        double sy = viewport.y + (mapArea.getMaxY() - y) * viewport.height / mapArea.getHeight();
        return new Point((int) Math.round(sx), (int) Math.round(sy));
    }

    /**
     * The map rectangle spanned by two screen corners in any order (the Envelope orders min/max).
     */
    public Envelope screenToMap_PointRect(Point p1, Point p2)
    {
        Point2D m1 = screenToMap_Point(p1);
        Point2D m2 = screenToMap_Point(p2);
        return new Envelope(m1.getX(), m2.getX(), m1.getY(), m2.getY());
    }
}
