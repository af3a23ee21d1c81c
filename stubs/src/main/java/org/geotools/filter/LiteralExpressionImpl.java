// Stand-in for GeoTools' org.geotools.filter.LiteralExpressionImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.filter;

/** A constant; evaluates to its value whatever the object. */
public class LiteralExpressionImpl extends DefaultExpression implements org.opengis.filter.expression.Literal {
  private final Object value;
  public LiteralExpressionImpl(Object value) { this.value = value; }
  public Object getValue() { return value; }
  public Object evaluate(Object object) { return value; }
  public String toString() { return String.valueOf(value); }
}
