// Stand-in for GeoTools' org.opengis.style.GraphicalSymbol, written from this project's calls, not from GeoTools' source.
package org.opengis.style;

public interface GraphicalSymbol {
}
