// Stand-in for GeoTools' org.opengis.filter.Filter, written from this project's calls, not from GeoTools' source.
package org.opengis.filter;

public interface Filter {
  boolean evaluate(Object object);
}
