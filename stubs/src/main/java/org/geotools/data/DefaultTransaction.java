// Stand-in for GeoTools' org.geotools.data.DefaultTransaction, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

import java.util.*;

/** Keeps the pending edits of each store until commit() or rollback(). */
public class DefaultTransaction implements Transaction {
  private final String handle;
  private final Map<Object, State> states = new LinkedHashMap<>();
  public DefaultTransaction(String handle) { this.handle = handle; }
  public void putState(Object key, State state) { states.put(key, state); state.setTransaction(this); }
  public State getState(Object key) { return states.get(key); }
  public void commit() throws java.io.IOException { for (State s : states.values()) s.commit(); }
  public void rollback() throws java.io.IOException { for (State s : states.values()) s.rollback(); }
  public void close() { for (State s : states.values()) s.setTransaction(null); states.clear(); }
  public String toString() { return handle; }
}
