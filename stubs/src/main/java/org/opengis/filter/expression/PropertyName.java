// Stand-in for GeoTools' org.opengis.filter.expression.PropertyName, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.expression;

public interface PropertyName extends Expression {
  String getPropertyName();
}
