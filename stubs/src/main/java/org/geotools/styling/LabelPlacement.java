// Stand-in for GeoTools' org.geotools.styling.LabelPlacement, written from this project's calls, not from GeoTools' source.
package org.geotools.styling;

public interface LabelPlacement {
}
