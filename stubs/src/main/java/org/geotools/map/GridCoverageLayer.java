// Stand-in for GeoTools' org.geotools.map.GridCoverageLayer, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

/** A raster layer over a coverage. The project only names the type (GisUtils.setMapLayerStyle) and makes none. */
public abstract class GridCoverageLayer extends StyleLayer {
  private GridCoverageLayer() { super(null); }
}
