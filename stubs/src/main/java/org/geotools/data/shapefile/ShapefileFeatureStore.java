// Stand-in for GeoTools' org.geotools.data.shapefile.ShapefileFeatureStore, written from this project's calls, not from GeoTools' source.
package org.geotools.data.shapefile;

import java.io.IOException;
import java.util.*;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

/**
 * Reads and edits the features of a shapefile. Under AUTO_COMMIT each edit rewrites the files at once; under another
 * transaction the edits are kept in its state and written on commit. New features get the fid of the position they
 * take at the end of the file.
 */
public class ShapefileFeatureStore implements org.geotools.data.simple.SimpleFeatureStore {
  private final ShapefileDataStore store;
  private Transaction transaction = Transaction.AUTO_COMMIT;

  /** Pending features of one transaction. */
  private final class Pending implements Transaction.State {
    List<SimpleFeature> features;
    Pending() throws IOException { features = store.features(); }
    public void setTransaction(Transaction t) {}
    public void commit() throws IOException { store.write(features); features = store.features(); }
    public void rollback() throws IOException { features = store.features(); }
  }

  public ShapefileFeatureStore(ShapefileDataStore store) { this.store = store; }
  public void setTransaction(Transaction transaction) { this.transaction = transaction == null ? Transaction.AUTO_COMMIT : transaction; }

  public SimpleFeatureType getSchema() {
    try { return store.read().type; } catch (IOException e) { throw new IllegalStateException(e); }
  }
  public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures() throws IOException { return getFeatures(null); }
  public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(Filter filter) throws IOException {
    List<SimpleFeature> out = new ArrayList<>();
    for (SimpleFeature f : current()) if (filter == null || filter.evaluate(f)) out.add(f);
    return new ListFeatureCollection(getSchema(), out);
  }
  /** Bounds in the schema CRS: the .shp header's, or those of the pending features inside a transaction. */
  public org.geotools.geometry.jts.ReferencedEnvelope getBounds() throws IOException {
    if (pending(false) == null) return new org.geotools.geometry.jts.ReferencedEnvelope(store.read().bounds, getSchema().getCoordinateReferenceSystem());
    return new ListFeatureCollection(getSchema(), current()).getBounds();
  }

  private List<SimpleFeature> current() throws IOException {
    Pending p = pending(false);
    if (p == null) return store.features();
    List<SimpleFeature> copies = new ArrayList<>();
    for (SimpleFeature f : p.features) copies.add(new SimpleFeatureImpl(f.getAttributes().toArray(), f.getFeatureType(), f.getID()));
    return copies;
  }

  private Pending pending(boolean create) throws IOException {
    if (transaction == Transaction.AUTO_COMMIT) return create ? new Pending() : null;
    Pending p = (Pending) transaction.getState(this);
    if (p == null && create) transaction.putState(this, p = new Pending());
    return p;
  }

  private void done(Pending p) throws IOException { if (transaction == Transaction.AUTO_COMMIT) p.commit(); }

  public List<org.opengis.filter.identity.FeatureId> addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> features) throws IOException {
    Pending p = pending(true);
    SimpleFeatureType type = getSchema();
    List<org.opengis.filter.identity.FeatureId> ids = new ArrayList<>();
    FeatureIterator<SimpleFeature> it = features.features();
    try {
      while (it.hasNext()) {
        SimpleFeature src = it.next();
        org.geotools.feature.simple.SimpleFeatureBuilder b = new org.geotools.feature.simple.SimpleFeatureBuilder(type);
        for (int i = 1; i < type.getAttributeCount(); i++) b.set(i, src.getAttribute(type.getDescriptor(i).getLocalName()));
        b.set(0, src.getDefaultGeometry());
        SimpleFeature f = b.buildFeature(store.typeName() + "." + (p.features.size() + 1));
        p.features.add(f);
        ids.add(f.getIdentifier());
      }
    } finally {
      it.close();
    }
    done(p);
    return ids;
  }

  public void removeFeatures(Filter filter) throws IOException {
    Pending p = pending(true);
    p.features.removeIf(f -> filter.evaluate(f));
    done(p);
  }

  public void modifyFeatures(String name, Object attributeValue, Filter filter) throws IOException {
    modifyFeatures(new String[] { name }, new Object[] { attributeValue }, filter);
  }

  public void modifyFeatures(String[] names, Object[] attributeValues, Filter filter) throws IOException {
    Pending p = pending(true);
    SimpleFeatureType type = getSchema();
    for (SimpleFeature f : p.features) {
      if (!filter.evaluate(f)) continue;
      for (int i = 0; i < names.length; i++) {
        int a = type.indexOf(names[i]);
        if (a < 0) throw new IOException("No attribute " + names[i] + " in " + type.getTypeName());
        f.setAttribute(a, org.geotools.util.Converters.convert(attributeValues[i], type.getDescriptor(a).getType().getBinding()));
      }
    }
    done(p);
  }
}
