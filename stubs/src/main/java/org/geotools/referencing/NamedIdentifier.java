// Stand-in for GeoTools' org.geotools.referencing.NamedIdentifier, written from this project's calls, not from GeoTools' source.
package org.geotools.referencing;

/** An AUTHORITY["codeSpace", "code"] of a CRS, e.g. EPSG 32635. */
public class NamedIdentifier implements org.opengis.referencing.ReferenceIdentifier {
  private final String codeSpace, code;
  public NamedIdentifier(String codeSpace, String code) { this.codeSpace = codeSpace; this.code = code; }
  public String getCode() { return code; }
  public String getCodeSpace() { return codeSpace; }
  public String toString() { return codeSpace + ":" + code; }
}
