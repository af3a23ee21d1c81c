// Stand-in for GeoTools' org.geotools.map.GridCoverageLayer, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

/** A raster layer over a coverage; its feature source is the "GridCoverage" wrapper holding the coverage. */
public class GridCoverageLayer extends StyleLayer {
  private final org.geotools.coverage.grid.GridCoverage2D coverage;
  private final org.geotools.data.simple.SimpleFeatureSource source;
  public GridCoverageLayer(org.geotools.coverage.grid.GridCoverage2D coverage, org.geotools.styling.Style style) {
    super(style);
    this.coverage = coverage;
    this.source = GridReaderLayer.wrap(coverage, coverage.getEnvelope2D());
  }
  public org.geotools.coverage.grid.GridCoverage2D getCoverage() { return coverage; }
  public org.geotools.data.FeatureSource<?, ?> getFeatureSource() { return source; }
  public org.geotools.geometry.jts.ReferencedEnvelope getBounds() { return GridReaderLayer.bounds(coverage.getEnvelope2D()); }
}
