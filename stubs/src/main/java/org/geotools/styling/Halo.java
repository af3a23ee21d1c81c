// Stand-in for GeoTools' org.geotools.styling.Halo, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface Halo {
  Fill getFill();
  org.opengis.filter.expression.Expression getRadius();
}
