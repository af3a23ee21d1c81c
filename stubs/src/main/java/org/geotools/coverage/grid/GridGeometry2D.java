// Stand-in for GeoTools' org.geotools.coverage.grid.GridGeometry2D, written from this project's calls, not from GeoTools' source.
package org.geotools.coverage.grid;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.Envelope2D;
import org.opengis.geometry.BoundingBox;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/** A grid range and the affine mapping of its cell corners to world coordinates. */
public class GridGeometry2D {
  private final GridEnvelope2D range;
  private final AffineTransform gridToCRS;
  private final CoordinateReferenceSystem crs;

  /** gridToCRS maps cell-corner grid coordinates (0,0 = upper-left corner of cell 0,0; rows go down) to the world. */
  public GridGeometry2D(GridEnvelope2D range, AffineTransform gridToCRS, CoordinateReferenceSystem crs) {
    this.range = range; this.gridToCRS = new AffineTransform(gridToCRS); this.crs = crs; }

  /** Stretches the grid range over the envelope (a BoundingBox), row 0 along its top (max y) edge. */
  public GridGeometry2D(org.opengis.coverage.grid.GridEnvelope gridRange, org.opengis.geometry.Envelope userRange) {
    range = new GridEnvelope2D(gridRange.getLow(0), gridRange.getLow(1),
        gridRange.getHigh(0) - gridRange.getLow(0) + 1, gridRange.getHigh(1) - gridRange.getLow(1) + 1);
    BoundingBox bb = (BoundingBox) userRange;
    double sx = (bb.getMaxX() - bb.getMinX()) / range.width, sy = (bb.getMaxY() - bb.getMinY()) / range.height;
    gridToCRS = new AffineTransform(sx, 0, 0, -sy, bb.getMinX() - range.x * sx, bb.getMaxY() + range.y * sy);
    crs = userRange.getCoordinateReferenceSystem();
  }

  public org.opengis.coverage.grid.GridEnvelope getGridRange() { return range; }
  public GridEnvelope2D getGridRange2D() { return new GridEnvelope2D(range.x, range.y, range.width, range.height); }
  public AffineTransform getGridToCRS2D() { return new AffineTransform(gridToCRS); }
  public CoordinateReferenceSystem getCoordinateReferenceSystem() { return crs; }
  public Envelope2D getEnvelope2D() { return new Envelope2D(crs, gridToCRS.createTransformedShape(range).getBounds2D()); }

  /** The cells the envelope covers (inclusive low/high), not clipped to the grid range. */
  public GridEnvelope2D worldToGrid(Envelope2D envelope) throws TransformException {
    Rectangle2D g = inverse().createTransformedShape(envelope).getBounds2D();
    int x0 = (int) Math.floor(g.getMinX()), y0 = (int) Math.floor(g.getMinY());
    int x1 = Math.max(x0, (int) Math.ceil(g.getMaxX()) - 1), y1 = Math.max(y0, (int) Math.ceil(g.getMaxY()) - 1);
    return new GridEnvelope2D(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
  }

  /** The cell holding the point (it may lie outside the grid range). */
  public GridCoordinates2D worldToGrid(org.opengis.geometry.DirectPosition point) throws TransformException {
    Point2D g = inverse().transform(new Point2D.Double(point.getOrdinate(0), point.getOrdinate(1)), null);
    return new GridCoordinates2D((int) Math.floor(g.getX()), (int) Math.floor(g.getY()));
  }

  /** The centre of the cell, as a DirectPosition2D. */
  public org.opengis.geometry.DirectPosition gridToWorld(GridCoordinates2D point) throws TransformException {
    Point2D w = gridToCRS.transform(new Point2D.Double(point.x + 0.5, point.y + 0.5), null);
    return new DirectPosition2D(crs, w.getX(), w.getY());
  }

  private AffineTransform inverse() throws TransformException {
    try { return gridToCRS.createInverse(); }
    catch (NoninvertibleTransformException e) { throw new TransformException(e.getMessage()); }
  }
}
