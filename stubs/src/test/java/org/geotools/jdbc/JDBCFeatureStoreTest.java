package org.geotools.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.text.ecql.ECQL;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;

/** The SQL that the PostGIS store makes of the filters reaching getFeatures, run on the test database. */
class JDBCFeatureStoreTest
{
    private static final FilterFactory2 FF = CommonFactoryFinder.getFilterFactory2(null);

    private DataStore store;
    private JDBCFeatureStore lots;

    @BeforeEach
    void createTable() throws Exception
    {
        PostgisTestDb.sql("DROP TABLE IF EXISTS stub_lots",
            "CREATE TABLE stub_lots (gid serial PRIMARY KEY, name varchar(20), geom geometry(MultiPolygon, 32637))",
            "INSERT INTO stub_lots (name, geom) VALUES ('A', ST_Multi(ST_MakeEnvelope(0, 0, 100, 100, 32637))),"
                + " ('B', ST_Multi(ST_MakeEnvelope(200, 0, 300, 100, 32637))), ('C', ST_Multi(ST_MakeEnvelope(50, 200, 250, 300, 32637)))");
        store = new PostgisNGDataStoreFactory().createDataStore(PostgisTestDb.params(PostgisTestDb.PASSWORD));
        lots = (JDBCFeatureStore) store.getFeatureSource("stub_lots");
    }

    @AfterEach
    void dropTable() throws Exception
    {
        store.dispose();
        PostgisTestDb.sql("DROP TABLE stub_lots");
    }

    private List<String> names(Filter filter) throws Exception
    {
        List<String> out = new ArrayList<String>();
        FeatureIterator<SimpleFeature> it = lots.getFeatures(filter).features();
        while (it.hasNext())
        {
            SimpleFeature f = it.next();
            out.add(f.getID() + " " + f.getAttribute("name"));
        }
        Collections.sort(out);
        return out;
    }

    @Test
    void idAndIntersectsFiltersBecomeSqlWithTheirValuesAsParameters() throws Exception
    {
        Filter byIds = FF.id(new HashSet<>(Arrays.asList(FF.featureId("stub_lots.3"), FF.featureId("other.1"))));
        List<Object> params = new ArrayList<Object>();
        assertEquals("\"gid\" IN (?)", lots.toSQL(byIds, params));
        assertEquals(Arrays.asList(3), params);
        assertEquals(Arrays.asList("stub_lots.3 C"), names(byIds));
        assertEquals("FALSE", lots.toSQL(FF.id(Collections.singleton(FF.featureId("other.1"))), new ArrayList<Object>()));

        Geometry box = new GeometryFactory().toGeometry(new Envelope(90, 210, 50, 60));
        Filter touching = FF.intersects(FF.property("the_geom"), FF.literal(box));
        params.clear();
        assertEquals("ST_Intersects(\"geom\", ST_GeomFromWKB(?, 32637))", lots.toSQL(touching, params));
        assertArrayEquals(new WKBWriter().write(box), (byte[]) params.get(0));
        assertEquals(Arrays.asList("stub_lots.1 A", "stub_lots.2 B"), names(touching));

        Filter query = ECQL.toFilter("name <> 'B'");
        assertNull(lots.toSQL(query, new ArrayList<Object>()));
        assertEquals(Arrays.asList("stub_lots.1 A", "stub_lots.3 C"), names(query));
    }
}
