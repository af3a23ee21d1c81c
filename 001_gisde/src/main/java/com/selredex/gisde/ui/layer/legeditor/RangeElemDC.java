/*
 * Holds one legend range entry, made of a fill color, a label and a value string, and parses that
 * string on demand as a list of integers, a list of strings or a min:max pair. Each parser logs
 * any failure, including a null value, and returns null.
 */
package com.selredex.gisde.ui.layer.legeditor;

import java.awt.Color;

/**
 * Data class for storing ranges
 */
public class RangeElemDC {
	private Color fillColor = Color.WHITE; //Fill color
	private String label = null; //String-name
	private String value = null; //String-value (1, 1:100, A, A,B,C)

	public RangeElemDC(Color fcolor, String label, String value) {
		fillColor = fcolor;
		this.label = label;
		this.value = value;
	}
	
	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int[] getIntValue() {
		try {
			int[] res = null;
			// A comma splits the value into parts, e.g. "1, 2,3" gives {1, 2, 3}; split drops
			// trailing empty parts, and any non-integer part makes the result null.
			if (value.indexOf(',') != -1) {
				String[] arr = value.split(",");
				res = new int[arr.length];
				for(int i = 0; i < arr.length; i++)
					res[i] = Integer.parseInt(arr[i].trim());
			} else {
				res = new int[1];
				res[0] = Integer.parseInt(value.trim());
			}
			return res;
		} catch (Exception ex) {
			System.err.println("RangeElemDC.getIntValue - " + ex.toString());
			return null;
		}
	}

	/**
	 * Comma-separated strings, each trimmed: "A, B" gives {"A", "B"}. A null value logs and returns null.
	 */
	public String[] getStringValue() {
		try {
			String[] res = null;
			if (value.indexOf(',') != -1) {
				res = value.split(",");
				for(int i = 0; i < res.length; i++)
					res[i] = res[i].trim();
			} else {
				res = new String[1];
				res[0] = value.trim();
			}
			return res;
		} catch (Exception ex) {
			System.err.println("RangeElemDC.getStringValue - " + ex.toString());
			return null;
		}
	}

	public double[] getRangeValue() {
		try {
			// "1:100" gives {1.0, 100.0}; a value without a colon fails on the second index and
			// returns null, and parts after a second colon are ignored.
			String[] vals = value.split(":");
			double min = Double.parseDouble(vals[0].trim());
			double max = Double.parseDouble(vals[1].trim());
			double[] range = new double[] { min, max }; 
			return range;
		} catch (Exception  ex) {
			System.err.println("RangeElemDC.getRangeValue - " + ex.toString());
			return null;
		}
	}
}
