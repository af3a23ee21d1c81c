// Stand-in for GeoTools' org.geotools.data.Transaction, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

/** Groups edits of feature stores; AUTO_COMMIT applies each edit at once. */
public interface Transaction {
  Transaction AUTO_COMMIT = new AutoCommitTransaction();
  /** Per-store pending edits held by a transaction. */
  interface State {
    void setTransaction(Transaction transaction);
    void commit() throws java.io.IOException;
    void rollback() throws java.io.IOException;
  }
  void putState(Object key, State state);
  State getState(Object key);
  void commit() throws java.io.IOException;
  void rollback() throws java.io.IOException;
  void close() throws java.io.IOException;
}
