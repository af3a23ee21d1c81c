package com.talvalor.gislib3.utils;

import com.talvalor.gislib3.CoordTransformer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.geotools.geometry.Envelope2D;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Geometry helpers: rectangles to geometries and envelopes, and geometries to screen shapes.
 */
public class GeomUtils
{
    /**
     * Half the size in pixels of the marker drawn for a point.
     */
    private static final int POINT_RADIUS = 4;

    /**
     * A MultiPolygon with one rectangle polygon per envelope, with the given SRID (may be -1).
     */
    public static Geometry convertRectsToMultiPolygon(ArrayList<Envelope> rects, int srid)
    {
        GeometryFactory gf = new GeometryFactory(new PrecisionModel(), srid);
        Polygon[] polys = new Polygon[rects.size()];
        for (int i = 0; i < polys.length; i++)
        {
            Envelope e = rects.get(i);
            Coordinate[] ring = new Coordinate[] {
                new Coordinate(e.getMinX(), e.getMinY()), new Coordinate(e.getMaxX(), e.getMinY()),
                new Coordinate(e.getMaxX(), e.getMaxY()), new Coordinate(e.getMinX(), e.getMaxY()),
                new Coordinate(e.getMinX(), e.getMinY()) };
            polys[i] = gf.createPolygon(gf.createLinearRing(ring), null);
        }
        return gf.createMultiPolygon(polys);
    }

    /**
     * The bounding box of all envelopes in the given CRS, or null when there are none.
     */
    public static Envelope2D envelopeToEnvelope2D(ArrayList<Envelope> rects, CoordinateReferenceSystem crs)
    {
        Envelope env = new Envelope();
        for (Envelope e : rects)
            env.expandToInclude(e);
        if (env.isNull())
            return null;
        return new Envelope2D(crs, new Rectangle2D.Double(env.getMinX(), env.getMinY(), env.getWidth(), env.getHeight()));
    }

    /**
     * One shape per part of the geometry, in map-area pixels: polygons (with their holes) and lines
     * become paths, points become small circles. Returns null for a null geometry.
     */
    public static ArrayList<Shape> mapGeometryToScreenShape(Geometry g, CoordTransformer ct)
    {
        if (g == null)
            return null;
        ArrayList<Shape> shapes = new ArrayList<Shape>();
        for (int i = 0; i < g.getNumGeometries(); i++)
        {
            Geometry part = g.getGeometryN(i);
            if (part instanceof Polygon)
            {
                Polygon poly = (Polygon) part;
                Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
                addRing(path, poly.getExteriorRing(), ct);
                for (int j = 0; j < poly.getNumInteriorRing(); j++)
                    addRing(path, poly.getInteriorRingN(j), ct);
                shapes.add(path);
            }
            else if (part instanceof LineString)
            {
                Path2D path = new Path2D.Double();
                addRing(path, (LineString) part, ct);
                shapes.add(path);
            }
            else if (part instanceof com.vividsolutions.jts.geom.Point)
            {
                Point p = ct.mapToScreen_Point(part.getCoordinate().x, part.getCoordinate().y);
                shapes.add(new Ellipse2D.Double(p.x - POINT_RADIUS, p.y - POINT_RADIUS, 2 * POINT_RADIUS, 2 * POINT_RADIUS));
            }
        }
        return shapes;
    }

    // Appends the line's vertices to the path as one subpath; closed rings are closed.
    private static void addRing(Path2D path, LineString line, CoordTransformer ct)
    {
        Coordinate[] coords = line.getCoordinates();
        for (int i = 0; i < coords.length; i++)
        {
            Point p = ct.mapToScreen_Point(coords[i].x, coords[i].y);
            if (i == 0)
                path.moveTo(p.x, p.y);
            else
                path.lineTo(p.x, p.y);
        }
        if (coords.length > 0 && line.isClosed())
            path.closePath();
    }
}
