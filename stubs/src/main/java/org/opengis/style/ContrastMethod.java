// Stand-in for GeoTools' org.opengis.style.ContrastMethod, written from this project's calls, not from GeoTools' source.
package org.opengis.style;

/** How a raster band's values are stretched onto 0..255. */
public final class ContrastMethod {
  public static final ContrastMethod NORMALIZE = new ContrastMethod("NORMALIZE");
  private final String name;
  private ContrastMethod(String name) { this.name = name; }
  public String toString() { return name; }
}
