// Stand-in for GeoTools' org.geotools.data.AutoCommitTransaction, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

/** The transaction of direct edits: it holds no state. */
class AutoCommitTransaction implements Transaction {
  public void putState(Object key, State state) { throw new IllegalStateException("AUTO_COMMIT holds no state"); }
  public State getState(Object key) { return null; }
  public void commit() {}
  public void rollback() {}
  public void close() {}
}
