package com.selredex.gisde.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UIUtilsTest
{
    /** Input checks (AttrEditorPane, PageContentR2) reject bad text through the fallback value. */
    @Test
    void unparsableTextGivesTheFallback()
    {
        assertEquals(20, UIUtils.strToInt(" 20 ", -1));
        assertEquals(-1, UIUtils.strToInt("2O", -1));
        assertEquals(Double.MAX_VALUE, UIUtils.strToDouble("1,5x", Double.MAX_VALUE));
    }
}
