// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultEngineeringCRS, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.crs;

import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.FactoryException;

/** LOCAL_CS: Cartesian axes in a linear unit, no ellipsoid (so GisUtils takes it for local). */
public class DefaultEngineeringCRS extends DefaultCRS {
  /** 2D Cartesian x east, y north in metres. */
  public static final DefaultEngineeringCRS GENERIC_2D = create("LOCAL_CS[\"Generic cartesian 2D\", LOCAL_DATUM[\"Unknown\", 0], "
      + "UNIT[\"m\", 1.0], AXIS[\"x\", EAST], AXIS[\"y\", NORTH]]");

  public DefaultEngineeringCRS(Element wkt) throws FactoryException { super(wkt, unit(wkt.child("UNIT"), false), "EAST", "NORTH"); }

  private static DefaultEngineeringCRS create(String wkt) {
    try { return new DefaultEngineeringCRS(Element.parse(wkt)); } catch (FactoryException e) { throw new IllegalStateException(e); }
  }
}
