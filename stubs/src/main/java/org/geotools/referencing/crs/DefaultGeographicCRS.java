// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultGeographicCRS, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.crs;

import org.geotools.referencing.datum.DefaultEllipsoid;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.datum.Ellipsoid;

/** GEOGCS: ellipsoid, prime meridian and angular unit; default axes longitude east, latitude north. */
public class DefaultGeographicCRS extends DefaultCRS {
  /** WGS 84, longitude and latitude in degrees, without identifiers. */
  public static final DefaultGeographicCRS WGS84 = create("GEOGCS[\"WGS 84\", DATUM[\"WGS_1984\", SPHEROID[\"WGS 84\", 6378137.0, 298.257223563]], "
      + "PRIMEM[\"Greenwich\", 0.0], UNIT[\"degree\", 0.017453292519943295], AXIS[\"Longitude\", EAST], AXIS[\"Latitude\", NORTH]]");

  private final DefaultEllipsoid ellipsoid;
  private final double primeMeridian;

  public DefaultGeographicCRS(Element wkt) throws FactoryException {
    super(wkt, unit(wkt.child("UNIT"), true), "EAST", "NORTH");
    Element datum = wkt.child("DATUM"), spheroid = datum == null ? null : datum.child("SPHEROID");
    if (spheroid == null) throw new FactoryException("GEOGCS without DATUM or SPHEROID");
    ellipsoid = new DefaultEllipsoid(spheroid.number(1), spheroid.number(2));
    Element pm = wkt.child("PRIMEM");
    primeMeridian = pm == null ? 0 : toSI(cs.getAxis(0).getUnit(), pm.number(1));
  }

  private static DefaultGeographicCRS create(String wkt) {
    try { return new DefaultGeographicCRS(Element.parse(wkt)); } catch (FactoryException e) { throw new IllegalStateException(e); }
  }

  public Ellipsoid getEllipsoid() { return ellipsoid; }

  /** Also the same ellipsoid and prime meridian; datum names and TOWGS84 do not count. */
  public boolean equalsIgnoreMetadata(Object o) {
    if (!super.equalsIgnoreMetadata(o)) return false;
    DefaultGeographicCRS g = (DefaultGeographicCRS) o;
    return near(ellipsoid.getSemiMajorAxis(), g.ellipsoid.getSemiMajorAxis())
        && near(ellipsoid.getInverseFlattening(), g.ellipsoid.getInverseFlattening()) && Math.abs(primeMeridian - g.primeMeridian) < 1e-12;
  }
}
