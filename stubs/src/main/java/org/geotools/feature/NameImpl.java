// Stand-in for GeoTools' org.geotools.feature.NameImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.feature;

/** A name without namespace; toString() gives the local part. */
public class NameImpl implements org.opengis.feature.type.Name {
  private final String local;
  public NameImpl(String local) { this.local = local; }
  public String getLocalPart() { return local; }
  public String toString() { return local; }
  public boolean equals(Object o) { return o instanceof org.opengis.feature.type.Name && java.util.Objects.equals(local, ((org.opengis.feature.type.Name) o).getLocalPart()); }
  public int hashCode() { return java.util.Objects.hashCode(local); }
}
