// Stand-in for GeoTools' org.geotools.filter.FunctionExpressionImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.filter;

/** Base of the project's functions (ColorLookupFunction): params is a mutable list before the subclass constructor runs. */
public abstract class FunctionExpressionImpl extends DefaultExpression implements org.opengis.filter.expression.Function {
  protected java.util.List<org.opengis.filter.expression.Expression> params = new java.util.ArrayList<>();
  protected org.opengis.filter.expression.Literal fallback;
  protected FunctionExpressionImpl(String name) {}
  /** Hands the visitor on to the parameters (so it sees the attributes they read). */
  public Object accept(org.opengis.filter.expression.ExpressionVisitor visitor, Object extraData) {
    for (org.opengis.filter.expression.Expression p : params) p.accept(visitor, extraData);
    return extraData;
  }
}
