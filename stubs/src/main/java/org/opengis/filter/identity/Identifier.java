// Stand-in for GeoTools' org.opengis.filter.identity.Identifier, written from this project's calls, not from GeoTools' source.
package org.opengis.filter.identity;

public interface Identifier {
  Object getID();
}
