// Stand-in for GeoTools' org.opengis.coverage.grid.GridCoordinates, written from this project's calls, not from GeoTools' source.
package org.opengis.coverage.grid;

public interface GridCoordinates {
}
