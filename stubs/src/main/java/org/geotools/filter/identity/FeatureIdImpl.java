// Stand-in for GeoTools' org.geotools.filter.identity.FeatureIdImpl, written from this project's calls, not from GeoTools' source.
package org.geotools.filter.identity;

/** A feature id; equal when the id strings are equal (so sets of ids drop duplicates). */
public class FeatureIdImpl implements org.opengis.filter.identity.FeatureId {
  private final String fid;
  public FeatureIdImpl(String fid) { this.fid = fid; }
  public String getID() { return fid; }
  public boolean equals(Object o) { return o instanceof org.opengis.filter.identity.FeatureId && java.util.Objects.equals(fid, ((org.opengis.filter.identity.FeatureId) o).getID()); }
  public int hashCode() { return java.util.Objects.hashCode(fid); }
  public String toString() { return fid; }
}
