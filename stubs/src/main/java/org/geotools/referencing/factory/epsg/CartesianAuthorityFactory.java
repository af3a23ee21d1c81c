// Stand-in for GeoTools' org.geotools.referencing.factory.epsg.CartesianAuthorityFactory, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.factory.epsg;

public class CartesianAuthorityFactory {
  /** The same object as DefaultEngineeringCRS.GENERIC_2D. */
  public static final org.geotools.referencing.crs.DefaultEngineeringCRS GENERIC_2D = org.geotools.referencing.crs.DefaultEngineeringCRS.GENERIC_2D;
}
