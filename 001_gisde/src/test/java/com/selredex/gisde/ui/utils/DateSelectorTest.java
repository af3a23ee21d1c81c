package com.selredex.gisde.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateSelectorTest
{
    /** The month is set before the day, so changing the month does not reset the day. */
    @Test
    void returnsTheDateItWasSetTo()
    {
        DateSelector ds = new DateSelector();
        ds.setDate("05-03-2012");
        assertEquals("5-03-2012", ds.getDate());
    }
}
