// Stand-in for GeoTools' org.opengis.coverage.grid.GridEnvelope, written from this project's calls, not from GeoTools' source.
package org.opengis.coverage.grid;

public interface GridEnvelope {
  int getLow(int dimension);
  int getHigh(int dimension);
}
