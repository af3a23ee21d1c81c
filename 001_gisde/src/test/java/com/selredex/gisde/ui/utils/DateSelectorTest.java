package com.selredex.gisde.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;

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

    /** A year typed into the year combo is read, and a date with parts unselected is not compared. */
    @Test
    void typedYearIsReadAndAClearedDateIsNotCompared()
    {
        DateSelector ds = new DateSelector();
        // the editable combo's editor hands typed text over as the selected item
        ((JComboBox<?>) ds.getComponent(0)).setSelectedItem("2001");
        assertEquals("1-01-2001", ds.getDate());

        DateSelector cleared = new DateSelector();
        cleared.clear();
        assertEquals(-1, ds.compareDates(cleared));
        assertEquals(-1, cleared.compareDates(ds));
    }
}
