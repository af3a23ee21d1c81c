// Stand-in for GeoTools' org.opengis.coverage.SampleDimensionType, written from this project's calls, not from GeoTools' source.
package org.opengis.coverage;

/** Code list of sample types; the constants are singletons, compared with ==. */
public final class SampleDimensionType {
  public static final SampleDimensionType UNSIGNED_8BITS = new SampleDimensionType("UNSIGNED_8BITS");
  public static final SampleDimensionType SIGNED_16BITS = new SampleDimensionType("SIGNED_16BITS");
  public static final SampleDimensionType UNSIGNED_16BITS = new SampleDimensionType("UNSIGNED_16BITS");
  public static final SampleDimensionType SIGNED_32BITS = new SampleDimensionType("SIGNED_32BITS");
  public static final SampleDimensionType REAL_32BITS = new SampleDimensionType("REAL_32BITS");
  public static final SampleDimensionType REAL_64BITS = new SampleDimensionType("REAL_64BITS");
  private final String name;
  private SampleDimensionType(String name) { this.name = name; }
  public String toString() { return name; }
}
