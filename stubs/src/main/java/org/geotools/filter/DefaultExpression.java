// Stand-in for GeoTools' org.geotools.filter.DefaultExpression, written from this project's calls, not from GeoTools' source.
package org.geotools.filter;

/** Base of the stand-in's expressions and of the project's own (LayerLegInfo). */
public abstract class DefaultExpression implements org.opengis.filter.expression.Expression {
  protected DefaultExpression() {}
  public abstract Object evaluate(Object object);
  public Object accept(org.opengis.filter.expression.ExpressionVisitor visitor, Object extraData) { return extraData; }
}
