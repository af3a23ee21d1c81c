// Stand-in for GeoTools' org.geotools.referencing.CRS, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing;

import org.geotools.referencing.crs.DefaultCRS;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class CRS {
  private CRS() {}

  /** Reads WKT 1 GEOGCS, PROJCS or LOCAL_CS (OGC or ESRI .prj flavour); a malformed or other text throws FactoryException. */
  public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
    Element e = Element.parse(wkt);
    switch (e.keyword) {
      case "GEOGCS": return new DefaultGeographicCRS(e);
      case "PROJCS": return new DefaultProjectedCRS(e);
      case "LOCAL_CS": return new DefaultEngineeringCRS(e);
      default: throw new FactoryException("Unsupported coordinate system in WKT: " + e.keyword);
    }
  }

  /** The CRS's own EPSG AUTHORITY code, else 4326 for a WGS 84 longitude/latitude system, else null (there is no EPSG database). */
  public static Integer lookupEpsgCode(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
    for (ReferenceIdentifier id : crs.getIdentifiers())
      if ("EPSG".equalsIgnoreCase(id.getCodeSpace()) && id.getCode().matches("\\d+")) return Integer.valueOf(id.getCode());
    return equalsIgnoreMetadata(crs, DefaultGeographicCRS.WGS84) ? 4326 : null;
  }

  /** Same kind, axes, units, ellipsoid, prime meridian, projection and parameters; names and identifiers do not count. */
  public static boolean equalsIgnoreMetadata(Object object1, Object object2) {
    return object1 == object2 || (object1 instanceof DefaultCRS && ((DefaultCRS) object1).equalsIgnoreMetadata(object2));
  }

  /** The ellipsoid of a geographic or projected CRS; null for a local (engineering) one or null. */
  public static org.opengis.referencing.datum.Ellipsoid getEllipsoid(CoordinateReferenceSystem crs) {
    return crs instanceof DefaultCRS ? ((DefaultCRS) crs).getEllipsoid() : null;
  }
}
