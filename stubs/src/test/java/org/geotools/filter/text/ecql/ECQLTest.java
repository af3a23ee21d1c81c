package org.geotools.filter.text.ecql;

import static org.junit.jupiter.api.Assertions.*;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.filter.text.cql2.CQLException;
import org.junit.jupiter.api.Test;
import org.opengis.feature.simple.SimpleFeature;

class ECQLTest
{
    /** A feature with the given attribute names and values (types taken from the values). */
    private static SimpleFeature feature(Object... namesAndValues)
    {
        SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
        tb.setName("t");
        for (int i = 0; i < namesAndValues.length; i += 2)
            tb.add((String) namesAndValues[i], namesAndValues[i + 1] == null ? String.class : namesAndValues[i + 1].getClass());
        SimpleFeatureBuilder fb = new SimpleFeatureBuilder(tb.buildFeatureType());
        for (int i = 1; i < namesAndValues.length; i += 2) fb.add(namesAndValues[i]);
        return fb.buildFeature("t.1");
    }

    private static boolean eval(String ecql, SimpleFeature f) throws CQLException
    {
        return ECQL.toFilter(ecql).evaluate(f);
    }

    @Test
    void precedenceIsNotOverAndOverOrAndProductsOverSums() throws Exception
    {
        SimpleFeature f = feature("A", 1, "B", 3, "C", 0);
        assertTrue(eval("A = 1 OR B = 2 AND C = 3", f));
        assertFalse(eval("NOT A = 1 AND B = 3", f));
        assertTrue(eval("NOT (A = 1 AND B = 2)", f));
        assertTrue(eval("A + B * 2 = 7 AND (A + B) * 2 = 8 AND B - A - 1 = 1 AND B / 3 * 2 = 2", f));
        assertTrue(eval("(A < 10) OR ((B - A) >= 5)", f));
        assertTrue(eval("(A > 0 AND (B + C) > 2)", f));
    }

    @Test
    void comparesNumericStringsAsNumbersOtherStringsAsTextAndNullAsFalse() throws Exception
    {
        SimpleFeature f = feature("CODE", "10", "NAME", "O'Brien", "EMPTY", null);
        assertTrue(eval("CODE > 9 AND CODE = '10.0'", f));
        assertTrue(eval("NAME = 'O''Brien' AND NAME > 'N' AND NAME <> 'o''brien'", f));
        assertFalse(eval("EMPTY = 'x' OR EMPTY <> 'x'", f));
    }

    @Test
    void inListsOfNumbersAndStrings() throws Exception
    {
        SimpleFeature f = feature("X", 2L, "Y", 1.5, "NAME", "Bb");
        assertTrue(eval("X IN (1,2) OR (Y + 1) > 5", f));
        assertTrue(eval("NAME IN ('Aa', 'Bb', 'Cc') AND X NOT IN (3, 4)", f));
        assertFalse(eval("NAME IN ('Aa', 'Cc')", f));
    }

    @Test
    void attributeNamesInCyrillicBareOrDoubleQuoted() throws Exception
    {
        SimpleFeature f = feature("НАЗВАНИЕ", "Москва", "ПЛОЩАДЬ", 2511.0, "and", 1);
        assertTrue(eval("НАЗВАНИЕ = 'Москва' AND \"ПЛОЩАДЬ\" >= 2500 AND \"and\" = 1", f));
    }

    @Test
    void malformedTextThrowsCQLException()
    {
        for (String bad : new String[] { "", "X >", "X = 'abc", "(X = 1", "X IN ()", "X = 1 Y", "AND X = 1", "X ! 1", "X = 1 OR", "NOT" })
            assertThrows(CQLException.class, () -> ECQL.toFilter(bad), bad);
    }
}
