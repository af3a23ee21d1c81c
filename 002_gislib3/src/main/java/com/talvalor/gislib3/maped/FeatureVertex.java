package com.talvalor.gislib3.maped;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A data storage class of one single vertex. This is used to store
 * all kind of data together which are necessary to maintain vector
 * based geometry editing.
 * <b>
 * A vertex keeps its original position and its final position. A given coordinate is handled
 * as being in the same position as the vertex if it lies within the spatial tolerance radius
 * around the original position.
 * </b>
 * In addition to initial coordinate, one could also access to any neighbouring geometry
 * which is already linked to this vertex.
 *  
 */

public class FeatureVertex {
	// private variables
	private double x0 = Double.NaN, y0 = Double.NaN;		// Original x,y coordinate of vertex
	/**
	 * Stays NaN until setX1/setXY1 is called; the GeometryEditor edit methods copy these values as
	 * the new position without checking them.
	 */
	private double x1 = Double.NaN, y1 = Double.NaN; 		// Final x,y coordinate of vertex
	/**
	 * Both lists stay null until the first add, and the clear methods set them back to null, so
	 * getter callers must handle null.
	 */
	private ArrayList<Coordinate>linkedNeighbour = null;	// Any neighbouring geometry which is already linked to this vertex (point is common to its own one)
	private ArrayList<String> fidOfOwner = null; 			// FID of owner feature
	private Class geomType = null;							// JTS geometry type of this vertex's owner 
	
	/**
	 * Constructor
	 * @param x	Original X coordinate of this vertex
	 * @param y Original Y coordinate of this vertex
	 */
	public FeatureVertex(double x, double y) {
		this.x0 = x;
		this.y0 = y;
	}
	
	// Getters and Setters of x,y coordinates of this vertex
	public double getX0() {
		return this.x0;
	}
	public void setX0(double x0) {
		this.x0=x0;
	}
	public double getY0() {
		return this.y0;
	}
	public void setY0(double y0) {
		this.y0=y0;
	}
	public void setXY0(double x0, double y0) {
		this.x0=x0;
		this.y0=y0;
	}
	public double getX1() {
		return this.x1;
	}
	public void setX1(double x1) {
		this.x1=x1;
	}
	public double getY1() {
		return this.y1;
	}
	public void setY1(double y1) {
		this.y1=y1;
	}
	public void setXY1(double x1, double y1) {
		this.x1=x1;
		this.y1=y1;
	}
	
	// Getter and Setters for neighbour coordinates of this vertex
	public ArrayList<Coordinate>getLinkedNeighbour() {
		return this.linkedNeighbour;
	}
	public void addLinkedNeighbour(Coordinate coordinate) {
		if (coordinate==null) return;
		if (linkedNeighbour==null) {
			this.linkedNeighbour= new ArrayList<Coordinate>();
			this.linkedNeighbour.add(coordinate);
		}
		else {
			Iterator<Coordinate> itr = this.linkedNeighbour.iterator();
			Coordinate lcoord;
			while (itr.hasNext()) {
				lcoord = itr.next();
				// Duplicates are matched on exact x and y only (z is ignored), and the first
				// stored instance is kept.
				if (lcoord.x==coordinate.x && lcoord.y==coordinate.y) {
					return;
				}
			}
			this.linkedNeighbour.add(coordinate);
		}
	}
	public void clearLinkedNeighbour() {
		if (this.linkedNeighbour!=null) {
			this.linkedNeighbour.clear();
			this.linkedNeighbour=null;
		}
	}
	
	// Getters and setters for fid of owner feature
	public ArrayList<String>getFidOfOwner() {
		return this.fidOfOwner;
	}
	public void addFidOfOwner(String fid) {
		// A null or empty fid is ignored.
		if (fid==null || fid.length()<=0) return;
		// On the first add, the loop below finds the fid just added and returns, so it is stored
		// once.
		if (this.fidOfOwner==null) {
			this.fidOfOwner = new ArrayList<String>();
			this.fidOfOwner.add(fid);
		}
		Iterator<String> itr = this.fidOfOwner.iterator();
		String fidow;
		while (itr.hasNext()) {
			fidow = itr.next();
			// Fids are compared case-insensitively, so "A1" and "a1" count as one owner.
			if (fidow.equalsIgnoreCase(fid)) return;
		}
		this.fidOfOwner.add(fid);
	}
	public void clearFidOfOwner() {
		if (this.fidOfOwner!=null) {
			this.fidOfOwner.clear();
			this.fidOfOwner=null;
		}
	}
	
	// Getter and setter of geometry type of this vertex
	public Class getGeomType() {
		return this.geomType;
	}
	public void setGeomType(Class gt) {
		this.geomType = gt;
	}
	
	// Returns true, if this vertex x-y coordinates are equal to given ones
	public boolean isInitialPosEqualTo(double x,double y) {
		// A NaN argument never matches, even when x0 or y0 is NaN.
		if (Double.isNaN(x) || Double.isNaN(y)) return false;
		if (x0==x && y0==y) return true;
		return false;
	}
	
	// Returns true, if given coordinate is near enough to vertex so it can be tagged as the same (computed with the tolerance radius)
	public boolean isCoordNearlyVertex(double x, double y, double radius) {
		if (Double.isNaN(x) || Double.isNaN(y)) return false;
		if (Double.isNaN(x0) || Double.isNaN(y0)) return false;
		// This is a square box test with inclusive edges, not a circle. With x0=y0=10 and radius
		// 1, (10.9,10.9) matches although its distance is about 1.27. A negative radius never
		// matches.
		if (x<(x0-radius)) return false;
		if (x>(x0+radius)) return false;
		if (y<(y0-radius)) return false;
		if (y>(y0+radius)) return false;
		return true;
	}
}
