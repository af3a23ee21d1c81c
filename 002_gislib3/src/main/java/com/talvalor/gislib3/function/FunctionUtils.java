package com.talvalor.gislib3.function;

import org.opengis.feature.Feature;
import org.postgis.Geometry;
import org.postgis.PGgeometry;

/**
 * Helpers for the PostGIS operations of this package.
 */
class FunctionUtils
{
    /**
     * The feature's default JTS geometry as a PostGIS JDBC geometry, through its WKT; the SRID is
     * left for the SQL to set.
     */
    static Geometry geometryFromFeature(Feature f) throws Exception
    {
        com.vividsolutions.jts.geom.Geometry jts =
            (com.vividsolutions.jts.geom.Geometry) f.getDefaultGeometryProperty().getValue();
        return PGgeometry.geomFromString(jts.toText());
    }
}
