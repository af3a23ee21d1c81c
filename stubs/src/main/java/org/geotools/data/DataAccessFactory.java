// Stand-in for GeoTools' org.geotools.data.DataAccessFactory, written from this project's calls, not from GeoTools' source.
package org.geotools.data;

public interface DataAccessFactory {
  class Param {
    public final String key;
    public Param(String key) { this.key = key; }
  }
}
