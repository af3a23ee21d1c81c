// Stand-in for GeoTools' org.opengis.filter.expression.Function, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.expression;

public interface Function extends Expression {
}
