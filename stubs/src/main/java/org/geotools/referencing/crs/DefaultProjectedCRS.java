// Stand-in for GeoTools' org.geotools.referencing.crs.DefaultProjectedCRS, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing.crs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.datum.Ellipsoid;

/** PROJCS: base GEOGCS, projection with its parameters and linear unit; default axes east, north. */
public class DefaultProjectedCRS extends DefaultCRS {
  private final DefaultGeographicCRS base;
  private final String projection;
  private final Map<String, Double> parameters = new HashMap<>();

  public DefaultProjectedCRS(Element wkt) throws FactoryException {
    super(wkt, unit(wkt.child("UNIT"), false), "EAST", "NORTH");
    Element geogcs = wkt.child("GEOGCS"), proj = wkt.child("PROJECTION");
    if (geogcs == null || proj == null) throw new FactoryException("PROJCS without GEOGCS or PROJECTION");
    base = new DefaultGeographicCRS(geogcs);
    projection = key(proj.text(0));
    for (Element p : wkt.children("PARAMETER")) parameters.put(key(p.text(0)), p.number(1));
  }

  /** Names compare in any letter case, without spaces and underscores ("False_Easting" = "false_easting"). */
  private static String key(String name) { return name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", ""); }

  public Ellipsoid getEllipsoid() { return base.getEllipsoid(); }

  /** Also the same base CRS, projection and parameter values. */
  public boolean equalsIgnoreMetadata(Object o) {
    if (!super.equalsIgnoreMetadata(o)) return false;
    DefaultProjectedCRS p = (DefaultProjectedCRS) o;
    if (!base.equalsIgnoreMetadata(p.base) || !projection.equals(p.projection) || !parameters.keySet().equals(p.parameters.keySet())) return false;
    for (Map.Entry<String, Double> e : parameters.entrySet()) if (!near(e.getValue(), p.parameters.get(e.getKey()))) return false;
    return true;
  }
}
