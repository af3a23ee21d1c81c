// Stand-in for GeoTools' org.opengis.filter.spatial.BinarySpatialOperator, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.spatial;

public interface BinarySpatialOperator extends org.opengis.filter.Filter {
  org.opengis.filter.expression.Expression getExpression1();
  org.opengis.filter.expression.Expression getExpression2();
}
