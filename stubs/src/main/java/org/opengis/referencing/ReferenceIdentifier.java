// Stand-in for GeoTools' org.opengis.referencing.ReferenceIdentifier, written from this project's calls, not from GeoTools' source.
package org.opengis.referencing;

public interface ReferenceIdentifier {
  String getCode();
  String getCodeSpace();
}
