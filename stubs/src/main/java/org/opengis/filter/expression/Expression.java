// Stand-in for GeoTools' org.opengis.filter.expression.Expression, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.expression;

public interface Expression {
  /** A literal whose value is null. */
  Literal NIL = new org.geotools.filter.LiteralExpressionImpl(null);
  Object evaluate(Object object);
  Object accept(ExpressionVisitor visitor, Object extraData);
}
