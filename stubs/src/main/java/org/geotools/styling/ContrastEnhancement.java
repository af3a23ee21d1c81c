// Stand-in for GeoTools' org.geotools.styling.ContrastEnhancement, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface ContrastEnhancement {
  org.opengis.style.ContrastMethod getMethod();
}
