// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultCRS, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.crs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.cs.DefaultCoordinateSystem;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.datum.Ellipsoid;

/** Common part of the CRSs read from WKT: the element itself (written back by toWKT), the AUTHORITY and the axes.
 *  Its subclasses must not be named Abstract... (GisUtils.isLocalCRS takes such classes for local). */
public class DefaultCRS implements org.opengis.referencing.crs.CoordinateReferenceSystem {
  private static final Unit<?>[] LINEAR = {SI.METER, SI.KILOMETER, SI.CENTIMETER, SI.MILLIMETER, NonSI.NAUTICAL_MILE,
      NonSI.INCH, NonSI.FOOT, NonSI.YARD, NonSI.MILE, NonSI.FOOT_SURVEY_US};
  private static final Unit<?>[] ANGULAR = {NonSI.DEGREE_ANGLE, SI.RADIAN, NonSI.GRADE, NonSI.MINUTE_ANGLE, NonSI.SECOND_ANGLE};

  private final Element wkt;
  private final Set<ReferenceIdentifier> identifiers;
  protected final DefaultCoordinateSystem cs;

  /** Reads name, AUTHORITY and AXIS elements of wkt; without AXIS the axes take the default directions. */
  protected DefaultCRS(Element wkt, Unit<?> unit, String... defaultDirections) throws FactoryException {
    this.wkt = wkt;
    wkt.text(0); // the name must be there
    Element auth = wkt.child("AUTHORITY");
    identifiers = auth == null ? Collections.emptySet()
        : Collections.singleton((ReferenceIdentifier) new NamedIdentifier(auth.text(0), auth.text(1)));
    List<CoordinateSystemAxis> axes = new ArrayList<>();
    for (Element a : wkt.children("AXIS")) axes.add(new DefaultCoordinateSystemAxis(a.word(1), unit));
    if (axes.isEmpty()) for (String d : defaultDirections) axes.add(new DefaultCoordinateSystemAxis(d, unit));
    cs = new DefaultCoordinateSystem(axes);
  }

  /** The JSR-275 unit of UNIT["name", factor]: the listed unit of that factor to metres (radians), else metre (radian)
   *  times the factor; no UNIT gives metre (degree). */
  protected static Unit<?> unit(Element u, boolean angular) throws FactoryException {
    if (u == null) return angular ? NonSI.DEGREE_ANGLE : SI.METER;
    double f = u.number(1);
    for (Unit<?> known : angular ? ANGULAR : LINEAR) if (near(toSI(known, 1.0), f)) return known;
    return angular ? SI.RADIAN.times(f) : SI.METER.times(f);
  }

  /** value in unit u converted to metres (radians). */
  protected static <Q extends javax.measure.quantity.Quantity> double toSI(Unit<Q> u, double value) { return u.getConverterTo(u.toSI()).convert(value); }

  protected static boolean near(double a, double b) { return a == b || Math.abs(a - b) <= 1e-10 * Math.max(Math.abs(a), Math.abs(b)); }

  public String toWKT() { return wkt.format(); }
  public String toString() { return toWKT(); }
  public DefaultCoordinateSystem getCoordinateSystem() { return cs; }
  public Set<ReferenceIdentifier> getIdentifiers() { return identifiers; }
  /** The ellipsoid, or null for a CRS without one (engineering). */
  public Ellipsoid getEllipsoid() { return null; }

  /** Same kind and same axes (directions, units); names and identifiers do not count. */
  public boolean equalsIgnoreMetadata(Object o) { return o != null && o.getClass() == getClass() && cs.equals(((DefaultCRS) o).cs); }
}
