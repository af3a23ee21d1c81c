// Stand-in for GeoTools' org.geotools.factory.Hints, written from this project's calls, not from GeoTools' source.
package org.geotools.factory;

/** The parameter type of CommonFactoryFinder.getFilterFactory2, to which the project passes null; nothing makes one. */
public class Hints extends java.awt.RenderingHints {
  private Hints() { super(null); }
}
