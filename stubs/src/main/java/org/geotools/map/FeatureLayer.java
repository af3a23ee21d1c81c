// Stand-in for GeoTools' org.geotools.map.FeatureLayer, written from this project's calls, not from GeoTools' source.
package org.geotools.map;

import org.geotools.geometry.jts.ReferencedEnvelope;

public class FeatureLayer extends StyleLayer {
  private final org.geotools.data.FeatureSource featureSource;
  public FeatureLayer(org.geotools.data.FeatureSource featureSource, org.geotools.styling.Style style) { super(style); this.featureSource = featureSource; }
  /** The in-memory collection is wrapped in a feature source. */
  public FeatureLayer(org.geotools.feature.FeatureCollection collection, org.geotools.styling.Style style) {
    this(new org.geotools.data.collection.CollectionFeatureSource(collection), style);
  }
  public org.geotools.data.FeatureSource<?, ?> getFeatureSource() { return featureSource; }
  /** Bounds of the features in the schema CRS; null if they cannot be read. */
  public ReferencedEnvelope getBounds() {
    try {
      ReferencedEnvelope b = featureSource.getBounds();
      if (b == null) b = featureSource.getFeatures().getBounds();
      return b.getCoordinateReferenceSystem() != null ? b : new ReferencedEnvelope(b, featureSource.getSchema().getCoordinateReferenceSystem());
    } catch (Exception ex) {
      return null;
    }
  }
}
