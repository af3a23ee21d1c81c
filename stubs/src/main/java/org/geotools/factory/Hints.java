// Stand-in for GeoTools' org.geotools.factory.Hints, written from this project's calls, not from GeoTools' source.
package org.geotools.factory;

public class Hints extends java.awt.RenderingHints {
  public Hints() { super(null); }
}
