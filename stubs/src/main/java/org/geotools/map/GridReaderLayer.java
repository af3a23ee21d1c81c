// Stand-in for GeoTools' org.geotools.map.GridReaderLayer, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

import org.geotools.geometry.Envelope2D;
import org.geotools.geometry.jts.ReferencedEnvelope;

/** A raster layer over a coverage reader; its feature source is the "GridCoverage" wrapper holding the reader. */
public class GridReaderLayer extends StyleLayer {
  private final org.geotools.coverage.grid.io.AbstractGridCoverage2DReader reader;
  private final org.geotools.data.simple.SimpleFeatureSource source;
  public GridReaderLayer(org.geotools.coverage.grid.io.AbstractGridCoverage2DReader reader, org.geotools.styling.Style style) {
    super(style);
    this.reader = reader;
    this.source = wrap(reader, reader.getOriginalEnvelope());
  }
  public org.geotools.coverage.grid.io.AbstractGridCoverage2DReader getReader() { return reader; }
  public org.geotools.data.FeatureSource<?, ?> getFeatureSource() { return source; }
  public ReferencedEnvelope getBounds() { return bounds(reader.getOriginalEnvelope()); }

  private static ReferencedEnvelope bounds(Envelope2D e) { return new ReferencedEnvelope(e.getMinX(), e.getMaxX(), e.getMinY(), e.getMaxY(), e.getCoordinateReferenceSystem()); }

  /**
   * One feature of schema "GridCoverage" (CRS of the raster): "geom" the raster's extent as a polygon,
   * "grid" the reader, "params" null.
   */
  private static org.geotools.data.simple.SimpleFeatureSource wrap(Object grid, Envelope2D extent) {
    org.geotools.feature.simple.SimpleFeatureTypeBuilder tb = new org.geotools.feature.simple.SimpleFeatureTypeBuilder();
    tb.setName("GridCoverage");
    tb.setCRS(extent.getCoordinateReferenceSystem());
    tb.add("geom", com.vividsolutions.jts.geom.Polygon.class);
    tb.add("grid", grid.getClass());
    tb.add("params", org.opengis.parameter.GeneralParameterValue[].class);
    org.opengis.feature.simple.SimpleFeatureType type = tb.buildFeatureType();
    org.geotools.feature.simple.SimpleFeatureBuilder fb = new org.geotools.feature.simple.SimpleFeatureBuilder(type);
    fb.add(new com.vividsolutions.jts.geom.GeometryFactory().toGeometry(bounds(extent)));
    fb.add(grid);
    fb.add(null);
    java.util.List<org.opengis.feature.simple.SimpleFeature> features = new java.util.ArrayList<>();
    features.add(fb.buildFeature(null));
    return new org.geotools.data.collection.CollectionFeatureSource(new org.geotools.data.collection.ListFeatureCollection(type, features));
  }
}
