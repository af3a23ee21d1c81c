// Stand-in for GeoTools' org.opengis.filter.expression.Literal, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.expression;

public interface Literal extends Expression {
  Object getValue();
}
