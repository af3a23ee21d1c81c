/*
 * Lets the user pick a date from three combo boxes (year, month and day) and reads it back as
 * numbers or as a day-month-year string. Picking a month rebuilds the day list from that month's
 * day count, so every setter must select the month before the day. The year list runs from
 * startYear to endYear inclusive, and its box is editable, so a typed year can also be read. Dates
 * go in and out with a dash between the parts, day first.
 */
package com.selredex.gisde.ui.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Specialized input for date.
 * Control is split in three widgets - year, month, day.
 */
public class DateSelector extends JPanel{

    private final String[] months = new String[]{"январь", "февраль", "март", "апрель", 
                                            "май", "июнь", "июль", "август", 
                                            "сентябрь", "октябрь", "ноябрь", "декабрь"};
    /**
     * Number of days offered for each month, in the same order as months; index 1 gives 29.
     */
    private final int[] days = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private int startYear = 1980; 
    private int endYear = 2015;

    private JComboBox cmbMonths = new JComboBox(new DefaultComboBoxModel(months));
    private JComboBox cmbYears = new JComboBox();
    private JComboBox cmbDays = new JComboBox();


    public DateSelector()
    {
       init(); 
    }

     public DateSelector(int sy, int ey)
    {
        startYear = sy;
        endYear = ey;
        init();
    }

    private void init()
    { 
        // The boxes built here replace those from the field initializers, and guiInit must run
        // after them so that these are the instances laid out and listened to.
        cmbMonths = new JComboBox();
        cmbMonths.setModel(new DefaultComboBoxModel<String>(months));
             
        ArrayList<Integer> vecYears = new ArrayList<Integer>();
        // Example: 1980 to 2015 gives 36 entries; an endYear below startYear gives an empty list.
        for(int i = startYear; i <= endYear; i++)
            vecYears.add(i);
        cmbYears = new JComboBox();
        cmbYears.setModel(new DefaultComboBoxModel<Object>(vecYears.toArray()));
        
        cmbDays = new JComboBox();
        cmbDays.setModel(new DefaultComboBoxModel<Object>());
           
        guiInit();

        // The month model starts with its first item selected, so this fills days 1 to 31 before
        // any user action.
        handleSelMonthAction();     
    }

    private void guiInit()
    {
        setLayout(new BorderLayout());
       
        Font arial_12p = new Font("Arial", Font.PLAIN, 12);
        cmbYears.setPreferredSize(new Dimension(75, 21));
        cmbYears.setFont(arial_12p);
        cmbYears.setEditable(true);
        add(cmbYears, BorderLayout.WEST);

        cmbMonths.setPreferredSize(new Dimension(100, 21));
        cmbMonths.setBackground(new java.awt.Color(249, 248, 250));
        cmbMonths.setFont(arial_12p);
        cmbMonths.setEditable(false);
        cmbMonths.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Fires on both deselection and selection, and each run installs a new day model.
                handleSelMonthAction();
            }
        });
        add(cmbMonths, BorderLayout.CENTER);

        cmbDays.setPreferredSize(new Dimension(50, 21));
        cmbDays.setBackground(new java.awt.Color(249, 248, 250));
        cmbDays.setFont(arial_12p);
        cmbDays.setEditable(false);
        add(cmbDays, BorderLayout.EAST); 
        

    }
       
    /**
     * A new DefaultComboBoxModel selects its first item, so any chosen day falls back to 1 when
     * the month changes; month index 1 gives days 1 to 29.
     */
    private void handleSelMonthAction()
    {
        int selMonth = cmbMonths.getSelectedIndex();
        // With no month chosen, as after clear, the day list is emptied so getDay returns null.
        if (selMonth < 0)
        {
            cmbDays.setModel(new DefaultComboBoxModel<Object>());
            return;
        }
        ArrayList<Integer> vec = new ArrayList<Integer>();
        for(int i = 1; i <= days[selMonth]; i++)
            vec.add(i);
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel(vec.toArray());
        cmbDays.setModel(cmbModel);
    }
   

// PUBLIC INTERACTION

    public Integer getYear()
    {
        Object sel = cmbYears.getSelectedItem();
        // A year typed into the editable combo comes as a String. Text that is not a number gives
        // null, as no selection does.
        if (sel instanceof String)
        {
            try { return Integer.valueOf(((String)sel).trim()); }
            catch (NumberFormatException ex) { return null; }
        }
        return (Integer)sel;
    }
 
    public String getMonthAsStr()
    {
        return (String)cmbMonths.getSelectedItem();
    }

    public Integer getMonth()
    {
        int selIndex = cmbMonths.getSelectedIndex();
        if (selIndex < 0) return null;
        // Index 0 is the first month, so months come back as 1 to 12.
        return new Integer(selIndex+1);
    }

    public Integer getDay()
    {
        return (Integer)cmbDays.getSelectedItem();
    }

    public void reset()
    {
        // Selecting month index 0 rebuilds the day list before the day box is set, so the day ends
        // at 1.
        cmbYears.setSelectedIndex(0);
        cmbMonths.setSelectedIndex(0);
        cmbDays.setSelectedIndex(0);
    }

    public void clear()
    {
        // Deselecting the month fires its listener, which empties the day list, after which every
        // getter returns null.
        cmbYears.setSelectedIndex(-1);
        cmbMonths.setSelectedIndex(-1);
        cmbDays.setSelectedIndex(-1);
    }

    public void setDate(String date)
    {
        // Expects day-month-year, e.g. "5-03-2010"; a string without exactly three dash-separated
        // parts is ignored and leaves the selection unchanged.
        String [] dd = date.split("-");
        if (dd.length!=3) return;
        
        Integer day = new Integer(UIUtils.strToInt(dd[0], 1));
        Integer month = new Integer(UIUtils.strToInt(dd[1], 1));
        Integer year = new Integer(UIUtils.strToInt(dd[2], 1975));
        
        // The year box is editable, so a year outside the listed range still becomes the
        // selection.
        cmbYears.setSelectedItem(year);
        // Must come before the day, because changing the month rebuilds the day list; a month
        // outside 1 to 12 makes setSelectedIndex throw IllegalArgumentException.
        cmbMonths.setSelectedIndex(month-1);
        // A day the month lacks, such as 31 in April, is not in the non-editable list and leaves
        // the day selection unchanged.
        cmbDays.setSelectedItem(day);
    }

    public void setCurDate()
    {
        // Same day-month-year order that setDate parses.
        String curDate = UIUtils.getCurrentDateTime("dd-MM-yyyy");
        setDate(curDate);
    }
    
    public String getDate()
    {
        if (getDay() == null) return null;
        if (getYear() == null) return null;
        if (getMonth() == null) return null;
        

        // Only the month is zero-padded: day 5, month 3, year 2010 gives "5-03-2010", which
        // setDate reads back.
        String d = getDay().toString()+"-";
        Integer m = getMonth();
        if (m < 10)
            d += "0";
        d += m.toString()+"-";        
        d += getYear().toString();
        return d;
    }

    /**
     * Returns 0 for equal dates, 1 when this date is later, 2 when ds is later, and -1 when ds is
     * null or either date has a part unselected. Compares year first, then month, then day.
     */
    public int compareDates(DateSelector ds)
    {
        // Checking getDate first ensures all six parts are non-null before the int unboxing below.
        // Example: 5 March 2010 against 1 April 2010 has equal years, then month 3 below 4, so the
        // result is 2.
        if (ds == null || getDate() == null || ds.getDate() == null) return -1;

        int yy1 = getYear();
        int yy2 = ds.getYear();
        if (yy1 > yy2) return 1;
        if (yy2 > yy1) return 2;
        
        int mm1 = getMonth();
        int mm2 = ds.getMonth();
        if (mm1 > mm2) return 1;
        if (mm2 > mm1) return 2;

        int dd1 = getDay();
        int dd2 = ds.getDay();
        if (dd1 > dd2) return 1;
        if (dd2 > dd1) return 2;
        
        return 0;
    }

}
