// Stand-in for GeoTools' org.opengis.feature.type.Name, written from this project's calls, not from GeoTools' source.
package org.opengis.feature.type;

public interface Name {
  String getLocalPart();
}
