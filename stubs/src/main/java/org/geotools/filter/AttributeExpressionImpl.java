// Stand-in for GeoTools' org.geotools.filter.AttributeExpressionImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.filter;

import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;

/** A property name; evaluates to the feature's attribute of that name (null for other objects or unknown names). */
public class AttributeExpressionImpl extends DefaultExpression implements org.opengis.filter.expression.PropertyName {
  private final String name;
  public AttributeExpressionImpl(String name) { this.name = name; }
  public String getPropertyName() { return name; }
  public Object evaluate(Object object) {
    if (object instanceof SimpleFeature) return ((SimpleFeature) object).getAttribute(name);
    if (object instanceof Feature) { Property p = ((Feature) object).getProperty(name); return p == null ? null : p.getValue(); }
    return null;
  }
  public Object accept(org.opengis.filter.expression.ExpressionVisitor visitor, Object extraData) { return visitor.visit(this, extraData); }
  public String toString() { return name; }
}
