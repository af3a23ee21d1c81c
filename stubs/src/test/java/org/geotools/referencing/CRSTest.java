package org.geotools.referencing;

import static org.junit.jupiter.api.Assertions.*;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.geotools.referencing.factory.epsg.CartesianAuthorityFactory;
import org.junit.jupiter.api.Test;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

class CRSTest
{
    private static final String ESRI_GCS = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
    private static final String EPSG_UTM35 = "PROJCS[\"WGS 84 / UTM zone 35N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563,AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],"
            + "PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],UNIT[\"degree\",0.01745329251994328,AUTHORITY[\"EPSG\",\"9122\"]],"
            + "AUTHORITY[\"EPSG\",\"4326\"]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],"
            + "PARAMETER[\"central_meridian\",27],PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],"
            + "PARAMETER[\"false_northing\",0],UNIT[\"metre\",1,AUTHORITY[\"EPSG\",\"9001\"]],AXIS[\"Easting\",EAST],"
            + "AXIS[\"Northing\",NORTH],AUTHORITY[\"EPSG\",\"32635\"]]";
    private static final String ESRI_UTM = "PROJCS[\"WGS_1984_UTM_Zone_35N\"," + ESRI_GCS + ",PROJECTION[\"Transverse_Mercator\"],"
            + "PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",%s],"
            + "PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";

    private static CoordinateReferenceSystem roundTrip(String wkt) throws FactoryException
    {
        CoordinateReferenceSystem crs = CRS.parseWKT(wkt);
        CoordinateReferenceSystem again = CRS.parseWKT(crs.toWKT());
        assertEquals(crs.toWKT(), again.toWKT());
        assertTrue(CRS.equalsIgnoreMetadata(crs, again));
        return again;
    }

    @Test
    void esriGeographicRoundTripKeepsDegreesAndEllipsoid() throws FactoryException
    {
        CoordinateReferenceSystem crs = roundTrip(ESRI_GCS);
        assertEquals(NonSI.DEGREE_ANGLE, crs.getCoordinateSystem().getAxis(0).getUnit());
        assertEquals(NonSI.DEGREE_ANGLE, crs.getCoordinateSystem().getAxis(1).getUnit());
        assertEquals(298.257223563, CRS.getEllipsoid(crs).getInverseFlattening());
        assertTrue(crs.getIdentifiers().isEmpty());
    }

    @Test
    void projectedRoundTripKeepsAuthorityAndUsFeet() throws FactoryException
    {
        CoordinateReferenceSystem crs = roundTrip("PROJCS[\"NAD83 / New York Long Island (ftUS)\",GEOGCS[\"NAD83\",DATUM[\"North_American_Datum_1983\","
                + "SPHEROID[\"GRS 1980\",6378137,298.257222101],TOWGS84[0,0,0,0,0,0,0]],PRIMEM[\"Greenwich\",0],"
                + "UNIT[\"degree\",0.0174532925199433]],PROJECTION[\"Lambert_Conformal_Conic_2SP\"],"
                + "PARAMETER[\"standard_parallel_1\",41.03333333333333],PARAMETER[\"standard_parallel_2\",40.66666666666666],"
                + "PARAMETER[\"latitude_of_origin\",40.16666666666666],PARAMETER[\"central_meridian\",-74],"
                + "PARAMETER[\"false_easting\",984250.0000000002],PARAMETER[\"false_northing\",0],"
                + "UNIT[\"US survey foot\",0.3048006096012192],AXIS[\"X\",EAST],AXIS[\"Y\",NORTH],AUTHORITY[\"EPSG\",\"2263\"]]");
        assertEquals("2263", ((NamedIdentifier) crs.getIdentifiers().toArray()[0]).getCode());
        assertEquals(NonSI.FOOT_SURVEY_US, crs.getCoordinateSystem().getAxis(0).getUnit());
        assertNotNull(CRS.getEllipsoid(crs));
    }

    @Test
    void localRoundTripKeepsUnitsAndHasNoEllipsoid() throws FactoryException
    {
        CoordinateReferenceSystem crs = roundTrip("LOCAL_CS[\"site\",LOCAL_DATUM[\"site\",0],UNIT[\"kilometre\",1000],"
                + "AXIS[\"x\",EAST],AXIS[\"y\",NORTH]]");
        assertEquals(SI.KILOMETER, crs.getCoordinateSystem().getAxis(1).getUnit());
        assertNull(CRS.getEllipsoid(crs));
        assertFalse(CRS.equalsIgnoreMetadata(crs, CartesianAuthorityFactory.GENERIC_2D));
    }

    @Test
    void equalsIgnoreMetadataComparesStructureNotNames() throws FactoryException
    {
        CoordinateReferenceSystem esri = CRS.parseWKT(String.format(ESRI_UTM, "27.0"));
        assertTrue(CRS.equalsIgnoreMetadata(CRS.parseWKT(EPSG_UTM35), esri));
        assertFalse(CRS.equalsIgnoreMetadata(esri, CRS.parseWKT(String.format(ESRI_UTM, "21.0"))));
        assertFalse(CRS.equalsIgnoreMetadata(esri, CRS.parseWKT(ESRI_GCS)));
    }

    @Test
    void lookupEpsgCodeFromAuthorityOrWgs84() throws FactoryException
    {
        assertEquals(32635, CRS.lookupEpsgCode(CRS.parseWKT(EPSG_UTM35), true));
        assertEquals(4326, CRS.lookupEpsgCode(CRS.parseWKT(ESRI_GCS), true));
        assertNull(CRS.lookupEpsgCode(CRS.parseWKT(String.format(ESRI_UTM, "27.0")), true));
    }

    @Test
    void malformedOrCutWktIsRefused()
    {
        assertThrows(FactoryException.class, () -> CRS.parseWKT(EPSG_UTM35.substring(0, 300)));
        assertThrows(FactoryException.class, () -> CRS.parseWKT("GEOGCS[\"no datum\",UNIT[\"degree\",0.0174532925199433]]"));
        assertThrows(FactoryException.class, () -> CRS.parseWKT("not a CRS"));
    }

    @Test
    void oneDegreeOfLongitudeOnTheEquator()
    {
        GeodeticCalculator calc = new GeodeticCalculator();
        calc.setStartingGeographicPoint(10, 0);
        calc.setDestinationGeographicPoint(11, 0);
        assertEquals(111319.49, calc.getOrthodromicDistance(), 0.01);
    }
}
