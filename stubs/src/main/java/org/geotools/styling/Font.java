// Stand-in for GeoTools' org.geotools.styling.Font, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

/** Family, style ("normal"/"italic"), weight ("normal"/"bold") and size as expressions. */
public interface Font {
  java.util.List<org.opengis.filter.expression.Expression> getFamily();
  org.opengis.filter.expression.Expression getStyle();
  org.opengis.filter.expression.Expression getWeight();
  org.opengis.filter.expression.Expression getSize();
}
