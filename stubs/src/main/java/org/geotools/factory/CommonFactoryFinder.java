// Stand-in for GeoTools' org.geotools.factory.CommonFactoryFinder, written from this project's calls, not from GeoTools' source.
package org.geotools.factory;

public final class CommonFactoryFinder {
  private static final org.opengis.filter.FilterFactory2 FILTER_FACTORY = new org.geotools.filter.FilterFactoryImpl();
  /** The shared filter factory; hints are ignored. */
  public static org.opengis.filter.FilterFactory2 getFilterFactory2(Hints hints) { return FILTER_FACTORY; }
  public static org.geotools.styling.StyleFactory getStyleFactory(Hints hints) { return new org.geotools.styling.StyleFactoryImpl(); }
}
