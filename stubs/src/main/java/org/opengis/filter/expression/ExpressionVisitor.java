// Stand-in for GeoTools' org.opengis.filter.expression.ExpressionVisitor, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.expression;

public interface ExpressionVisitor {
  Object visit(PropertyName expression, Object extraData);
}
