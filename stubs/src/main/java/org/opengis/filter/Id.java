// Stand-in for GeoTools' org.opengis.filter.Id, written from this project's calls, not from GeoTools' source.
package org.opengis.filter;

public interface Id extends Filter {
  java.util.Set<org.opengis.filter.identity.Identifier> getIdentifiers();
}
