/*
 * A combo box that lists a fixed set of length units plus the degree angle unit by localized long
 * name, and maps list positions to javax.measure Unit objects and back. The constructor builds the
 * list once into vecUnitInfo and puts the same entries, in the same order, into the combo model,
 * so combo indices and list indices match. If building fails, the combo is empty and vecUnitInfo
 * stays null, so every lookup returns null or -1.
 */
package com.selredex.gisde.ui.utils;

import com.selredex.gisde.I18nHelper;

import java.util.ArrayList;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class UnitSelector extends JComboBox
{
	public UnitSelector()
	{	
		super();
		
		DefaultComboBoxModel cmodel = null;
		try
		{
			// The field initializer to null runs before this body, so this assignment stands; if
			// the call throws, the field stays null.
			vecUnitInfo = createUnitsList();
			cmodel = new DefaultComboBoxModel(vecUnitInfo.toArray());			
		}
		catch (Exception ex)
		{
			// An empty model means getSelectedIndex gives -1, which the lookups below turn into
			// null.
			cmodel = new DefaultComboBoxModel();
		}

		setModel(cmodel);
	}
	
	private ArrayList<UnitInfo> vecUnitInfo = null;
	private ArrayList<UnitInfo> createUnitsList() throws Exception
	{
		ArrayList<UnitInfo> vec = new ArrayList<>();
		
		// The order of these adds fixes each unit's index, for example index 0 is kilometre and
		// index 1 is metre.
		vec.add(new UnitInfo(SI.KILOMETER, "km", I18nHelper.getLangResources().getString("unt_km")));
		vec.add(new UnitInfo(SI.METER, "m", I18nHelper.getLangResources().getString("unt_m")));
		vec.add(new UnitInfo(SI.CENTIMETER, "cm", I18nHelper.getLangResources().getString("unt_cm")));
		vec.add(new UnitInfo(SI.MILLIMETER, "mm", I18nHelper.getLangResources().getString("unt_mm")));
		vec.add(new UnitInfo(NonSI.NAUTICAL_MILE, "nmile", I18nHelper.getLangResources().getString("unt_nmile")));
		vec.add(new UnitInfo(NonSI.INCH, "inch", I18nHelper.getLangResources().getString("unt_inch")));
		vec.add(new UnitInfo(NonSI.FOOT, "ft", I18nHelper.getLangResources().getString("unt_ft")));
		vec.add(new UnitInfo(NonSI.YARD, "yard", I18nHelper.getLangResources().getString("unt_yard")));
		vec.add(new UnitInfo(NonSI.MILE, "mile", I18nHelper.getLangResources().getString("unt_mile")));
		vec.add(new UnitInfo(NonSI.FOOT_SURVEY_US, "usft", I18nHelper.getLangResources().getString("unt_usft")));
		
		// The last entry is the only angular unit, at index 10.
		vec.add(new UnitInfo(NonSI.DEGREE_ANGLE, "degree", I18nHelper.getLangResources().getString("unt_degree")));
		
		return vec;
	}
	
	public Unit getUnitByIndex(int index)
	{
		if (vecUnitInfo == null)
			return null;
		
		// Guards both ends of the range, so the -1 that getSelectedIndex returns with nothing
		// selected gives null rather than an exception.
		if ((index < 0) || (index >= vecUnitInfo.size()))
			return null;
		
		UnitInfo uinfo = vecUnitInfo.get(index);
		return uinfo.getUnit();
	}
	
	public String getUnitNameByIndex(int index)
	{
		if (vecUnitInfo == null)
			return null;
		
		if ((index < 0) || (index >= vecUnitInfo.size()))
			return null;
		
		UnitInfo uinfo = vecUnitInfo.get(index);
		return uinfo.getLongName();
	}
	
	public String getUnitShortNameByIndex(int index)
	{
		if (vecUnitInfo == null)
			return null;
		
		if ((index < 0) || (index >= vecUnitInfo.size()))
			return null;
		
		UnitInfo uinfo = vecUnitInfo.get(index);
		return uinfo.getShortName();
	}
	
	public int getUnitIndex(Unit unit)
	{
		if (vecUnitInfo == null)
			return -1;
		
		if (unit == null)
			return -1;
		
		for (int i = 0; i < vecUnitInfo.size(); i++)
		{
			UnitInfo uinfo = vecUnitInfo.get(i);
			// Uses Unit.equals and returns the first match, so the earlier of two equal units
			// would win.
			if (unit.equals(uinfo.getUnit()) == true)
				return i;
		}
		
		return -1;
	}
	
	public Unit getSelectedUnit()
	{
		int index = getSelectedIndex();
		return getUnitByIndex(index);
	}
	
	public void setSelectedUnit(Unit unit)
	{
		int index = getUnitIndex(unit);
		// A null or unlisted unit gives -1, and setSelectedIndex(-1) clears the selection.
		setSelectedIndex(index);
	}
	
	/**
	 * Holds one unit with a short and a long name; toString returns the long name, which the combo
	 * box's default renderer shows.
	 */
	private class UnitInfo
	{
		private Unit unit = null;
		private String shortName = "na";
		private String longName = "Unknown";
		
		public UnitInfo(Unit unit, String sname, String lname) throws Exception
		{
			if (unit == null)
				throw new Exception("UnitInfo - Unit is null or incorrect!");
			
			// Names that are null or only whitespace are rejected, so every listed entry has text
			// to show.
			if ((sname == null) || (sname.trim().length() <= 0)
				|| (lname == null) || (lname.trim().length() <= 0))
				throw new Exception("UnitInfo - Unit name is not set!");
			
			this.unit = unit;
			this.shortName = sname;
			this.longName = lname;
		}

		public Unit getUnit()
		{
			return unit;
		}

		public String getShortName()
		{
			return shortName;
		}

		public String getLongName()
		{
			return longName;
		}
		
		/**
		 * Takes a UnitInfo rather than Object, so it is an overload that compares only the units
		 * and ignores both names.
		 */
		@SuppressWarnings("unused")
		public boolean equals(UnitInfo uinfo)
		{
			if (uinfo == null)
				return false;
			
			return unit.equals(uinfo.getUnit());
		}
		
		@Override
		public String toString()
		{
			return longName;
		}
	}
}
