// Stand-in for GeoTools' org.opengis.util.InternationalString, written from this project's calls, not from GeoTools' source.
package org.opengis.util;

public interface InternationalString extends CharSequence {
}
