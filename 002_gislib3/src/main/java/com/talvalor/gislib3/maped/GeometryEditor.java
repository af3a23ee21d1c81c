package com.talvalor.gislib3.maped;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.awt.geom.Point2D;

/**
 * Class to handle different geometry editing operations and cumulative
 * behavios together with JTS geometry objects. 
 * 
 */
public class GeometryEditor {
	/**
	 * Inner worker method. This adds a new vertex to line type of geometry based on given <b>index</b>. Index value
	 * tells the exact vertex position where new vertex will be added; the new vertex is inserted before the
	 * existing vertex with that index.
	 * @param ls		Source <i>LineString</i>
	 * @param ptx		Location where to place a new vertex
	 * @param index		Index of the existing vertex before which the new vertex is inserted
	 * @return			Returns instance of original LineString copy where new vertex is added.
	 */
	 private Geometry addVertexToLineString (LineString ls, Point2D ptx, int index) {	 		
		 	// Requires 0 <= index < number of vertices; otherwise the last slot of coords stays
		 	// null. Example: A,B,C with index 2 gives A,B,P,C.
		 	GeometryFactory gf = new GeometryFactory(new PrecisionModel(),ls.getSRID());
		 	int sz = ls.getCoordinates().length;
		 	Coordinate[]coords = new Coordinate[sz+1];
		 	Coordinate coord;
		 	for (int i=0;i<sz;i++) {
		 		coord = ls.getCoordinateN(i);
		 		if (i<index) {
		 			// Only x and y are copied, so z values are not carried into the result.
		 			coords[i]=new Coordinate(coord.x,coord.y);
		 		}
		 		else if (i==index) {
		 			coords[i]=new Coordinate(ptx.getX(),ptx.getY());
		 			coords[i+1]=new Coordinate(coord.x,coord.y);
		 		}
		 		else {
		 			coords[i+1]=new Coordinate(coord.x,coord.y);
		 		}		 		
		 	}
		 	return gf.createLineString(coords);
	 }
	
	/**
	 * Determines if given point equals any vertex or falls on any line segment in a given Line String geometry by
	 * spatial precision factor. Returned value is an index of ending vertex of a segment or:
	 * <ul>
	 * 	<li><b>-1</b> = geometry not equal nor on any vertex or any line segment</li>
	 *  <li><b>0</b> = vertex equals to given coordinate by spatial precision factor</li>
	 * </ul>
	 * @param lineString	LineString to be tested
	 * @param ptx			Coordinate point		
	 * @param r				Spatial precision radius value
	 * @return 				Index of vertex in array of coordinates where this coordinate is the end of
	 * a line segment whose start is the previous index in the series or 0 which means
	 * given coordinates equals any vertex (by spatial precision). If there is no equivalence, then -1 is returned. 
	 */
	 public int isPointOnLineString(LineString lineString, Point2D ptx, double r) {					
		 // Per vertex, the square tolerance box around the vertex is tested before the segment
		 // ending at it, and the first hit along the line wins. The segment test uses true
		 // Euclidean distance. Since index 0 can never end a segment, 0 is free to mean "hit a
		 // vertex", whichever vertex it was. Example: line (0,0),(10,0),(10,10) with r=1 gives 1
		 // for (5,0.5), 0 for (10.5,9.8) and -1 for (5,5).
		 Coordinate coord0=null, coord1;
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),lineString.getSRID());
		 Point point = gf.createPoint(new Coordinate(ptx.getX(), ptx.getY()));
	     Coordinate[] coords = lineString.getCoordinates();
	     
		 for (int i=0;i<coords.length;i++) {
			 coord1=coords[i];
			 if (ptx.getX()>=coord1.x-r && ptx.getX()<=coord1.x+r && 
				 ptx.getY()>=coord1.y-r && ptx.getY()<=coord1.y+r) {
				 return 0;
			 }
			 if (i<=0) {
				 coord0=coord1;
			 }
			 else {
				 LineString ls = gf.createLineString(new Coordinate[]{coord0,coord1});
				 double distance = ls.distance(point);
				 if (distance<=r) {
					 return i;
				 }
				 coord0=coord1;
			 }
		 }
		 return -1;
	 }
		
	 /**
	  * Determines if given point equals a vertex or falls on a line segment on polygon geometry by
	  * spatial precision factor.
	  * <br/>
	  * This method passes through all (external and internal) rings of given polygon.  
	  * @param pl		Polygon geometry to be tested
	  * @param ptx		Coordinate point to be tested
	  * @param r		Spatial tolerance radius in geographical units (float values are allowed)
	  * @return			Index of ending vertex of a line segment or 0 == point equals a vertex.
	  * If coordinate not found from this Polygon geometry, then -1 is returned 
	  */
	 public int isPointOnPolygonBoundary(Polygon pl, Point2D ptx, double r) {
		 // The exterior ring is searched first. The returned index does not say which ring
		 // matched.
		 Geometry geom = pl.getExteriorRing();
		 int res = isPointOnLineString((LineString)geom, ptx, r);
		 if (res>=0) return res;
		 int sz = pl.getNumInteriorRing();
		 for (int i=0;i<sz;i++) {
			 geom = pl.getInteriorRingN(i);
			 res = isPointOnLineString((LineString)geom, ptx, r);
			 if (res>=0) return res;
		 }		 
		 return -1;		 
	 }
	 
	 /**
	  * Determines if given point equals a vertex or falls on any line segment by
	  * spatial precision factor.
	  * @param geom		Geometry to be tested
	  * @param ptx		Coordinate point
	  * @param r		Spatial tolerance radius in geographical units (float values are allowed)
	  * @return			If coordinate equals a vertex, value 0 is returned or 
		 * index of ending vertex of a line segment is returned or
		 * -1 == coordinate not found in given geometry.  
	  */
	 public int isPointOnGeomBoundary(Geometry geom, Point2D ptx, double r) {
		 if (geom==null || ptx==null) return -1;
		 // Points have no segments, so they always give -1.
		 if (geom instanceof Point || geom instanceof MultiPoint) return -1;
		 if (geom instanceof LineString) {
			 LineString lst = (LineString)geom;
			 return isPointOnLineString(lst, ptx, r);				
		 }
		 else if (geom instanceof MultiLineString) {
			 MultiLineString mlst = (MultiLineString)geom;
			 int sz = mlst.getNumGeometries();
			 for (int j=0;j<sz;j++) {
				 LineString lst = (LineString)mlst.getGeometryN(j);
				 int res = isPointOnLineString(lst, ptx, r);				
				 // The first matching part's index is returned without the part number.
				 if (res>=0) return res;					
			 }
		 }
		 else if (geom instanceof Polygon) {
			 Polygon pl = (Polygon)geom;
			 return isPointOnPolygonBoundary(pl, ptx, r);
		 }
		 else if (geom instanceof MultiPolygon) {
			 MultiPolygon mpl = (MultiPolygon)geom;
			 int sz = mpl.getNumGeometries();
			 for (int j=0;j<sz;j++) {
				 Polygon pl = (Polygon)mpl.getGeometryN(j);
				 int res = isPointOnPolygonBoundary(pl, ptx, r);
				 if (res>=0) return res;					
			 }
		 }		 
		 return -1;
	 }

	 /**
	  * This adds a new vertex to Line String geometry closest to given coordinate.
	  * @param ls		Source <i>LineString</i>
	  * @param ptx		Location where to place a new vertex
	  * @param r		Spatial tolerance radius in geographical units (float values are allowed)
	  * @return			Returns instance of original LineString copy where new vertex is added. Returns <i>null</i>
	  * if the location is not on a line segment or equals an existing vertex.
	  */
	 public Geometry addVertexToLineString (LineString ls, Point2D ptx, double r) {
		 int index = isPointOnLineString(ls, ptx, r);
		 // Both 0 (existing vertex) and -1 (no hit) give null, so no vertex is added on top of an
		 // existing one.
		 if (index<=0) return null;
		 return addVertexToLineString(ls, ptx, index);
	 }
	 
	 /**
	  * Method which adds a new vertex to MultiLine String geometry closest to given coordinate.
	  * <br/>
	  * Only those line atrings being near enough coordinate (by radius r) are altered. In case no line
	  * string belongs to tolerance radius, then this method does nothing except to clone source multi line
	  * string geometry.
	  * @param mls		Source MultiLineString
	  * @param ptx		Unit which is used to place a new vertex to given multi line string
	  * @param r		Spatial tolerance radius in geographical units (float values are allowed)
	  * @return			Returns instance of original MultiLineString copy where new vertexes are added.
	  */
	 public Geometry addVertexToMultiLineString(MultiLineString mls, Point2D ptx, double r) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),mls.getSRID());
		 int sz = mls.getNumGeometries();
		 LineString[]lineStrings = new LineString[sz];	
		 LineString ls;
		 for (int i=0;i<sz;i++) {
			 ls = (LineString)mls.getGeometryN(i);
			 int res = isPointOnLineString(ls, ptx, r);
				// Only parts with a segment hit get a vertex. Parts returning 0 or -1 are rebuilt
				// with their coordinates unchanged.
				if (res>0) {
					lineStrings[i]=(LineString)addVertexToLineString(ls, ptx, res);
				}
				else {
					lineStrings[i]=gf.createLineString(ls.getCoordinates());
				}
		  }
		 return gf.createMultiLineString(lineStrings);
	 }
	
	 /**
	  * Method which adds a new vertex to Polygon geometry closest to given coordinate.
	  * <br/>
	  * Method operates against all rings of polygon; every ring near the given coordinate gets a new vertex.
	  * @param pl			Polygon where to add a new vertex
	  * @param ptx			Location where to place a new vertex
	  * @param r			Spatial tolerance radius in geographical units (float values are allowed)
	  * @return				Returns updated copy of source polygon instance. If no ring is near the given
	  * coordinate, method just returns a copy of source polygon instance.
	  */
	 public Geometry addVertexToPolygon(Polygon pl, Point2D ptx, double r) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),pl.getSRID());
		 LineString ring = pl.getExteriorRing();
		 int res = isPointOnLineString(ring, ptx, r);
		 LinearRing exlr;
		 // The index is at least 1 and the new vertex goes before it, so the first and closing
		 // coordinates keep their places and the ring stays closed for createLinearRing.
		 if (res>0) {
			 LineString ls = (LineString)addVertexToLineString (ring, ptx, res);
			 exlr = gf.createLinearRing(ls.getCoordinates());
		 }
		 else {
			 exlr = gf.createLinearRing(ring.getCoordinates());
		 }
		 int sz = pl.getNumInteriorRing();
		 LinearRing[]inlrs= new LinearRing[sz];		 
		 // Every interior ring near the point gets its own vertex, not only the first one found.
		 for (int i=0;i<sz;i++) {
			 ring = pl.getInteriorRingN(i);
			 res = isPointOnLineString(ring, ptx, r);
			 if (res>0) {
				 LineString ls = (LineString)addVertexToLineString (ring, ptx, res);
				 inlrs[i]=gf.createLinearRing(ls.getCoordinates());
			 }
			 else {
				 inlrs[i]=gf.createLinearRing(ring.getCoordinates());
			 }
		 }
		 return gf.createPolygon(exlr, inlrs);		
	 }
	 
	 /**
	  * Adds a new vertex to MultiPolygon geometry closest to given coordinate.
	  * Method operates against all rings of all polygons.
	  * <br/>
	  * Only those polygons and their rings being near enough the given coordinates (by radius r) are updated.
	  * @param mpl			Source MultiPolygon
	  * @param ptx			Coordinate location where to place a new vertex
	  * @param r			Spatial tolerance radius in geographical units (float values are allowed)
	  * @return				Returns updated copy of source MultiPolygon instance.
	  */
	 public Geometry addVertexToMultiPolygon(MultiPolygon mpl, Point2D ptx, double r) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),mpl.getSRID());
		 int sz = mpl.getNumGeometries();
		 Polygon[] polygons = new Polygon[sz];
		 
		 for (int i=0;i<sz;i++) {
			 Polygon pl = (Polygon)mpl.getGeometryN(i);
			 // Every polygon is rebuilt, including those with no ring near the point.
			 polygons[i] = (Polygon)addVertexToPolygon(pl, ptx, r);
		 }
		
		 return gf.createMultiPolygon(polygons);		
	 }
	 
	 // ------------------- vertex editing operations ---------------------
	 
	 /**
	  * Replaces current vertex geometry contents by given fv (FeatureVertex) instance.
	  * @param pt		Point geometry to be cloned and vertex edited
	  * @param fv		Instance of FeatureVertex to use with edited vertex
	  * @return			Returns new point geometry placed at the final position of the vertex.
	  */
	 public Geometry editPointVertex(Point pt, FeatureVertex fv) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),pt.getSRID());
		 // The final position is used whatever the point's current location; if it was never set,
		 // the result has NaN coordinates.
		 return gf.createPoint(new Coordinate(fv.getX1(),fv.getY1()));
	 }
	 
	 /**
	  * Replaces current vertex geometry contents by given fv (FeatureVertex) instance.
	  * @param mpt		MultiPoint geometry to be cloned and vertex edited
	  * @param fv		Instance of FeatureVertex to use with updated vertex
	  * @return			Returns cloned instance of input multipoint geometry with updated vertex information.
	  */
	 public Geometry editMultiPointVertex(MultiPoint mpt, FeatureVertex fv) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),mpt.getSRID());
		 int sz = mpt.getCoordinates().length;
		 Coordinate[]coords = new Coordinate[sz];
		 Coordinate coord;
		 for (int i=0;i<sz;i++) {
			 coord = mpt.getCoordinates()[i];
			 // Matching is exact against the original position, with no tolerance. Every
			 // coordinate equal to it is moved, not just the first.
			 if (coord.x==fv.getX0() && coord.y==fv.getY0()) {
				 coords[i]=new Coordinate(fv.getX1(),fv.getY1());
			 }
			 else {
				 coords[i]=new Coordinate(coord.x,coord.y);
			 }
		 }
		 return gf.createMultiPoint(coords);		
	 }
	 
	 /**
	  * Replaces current vertex geometry contents by given fv (FeatureVertex) instance.
	  * @param ls		LineString geometry to be cloned and vertex edited
	  * @param fv		Instance of FeatureVertex to use with updated vertex
	  * @return			Returns cloned instance of input LineString geometry with updated vertex information.
	  */
	 public Geometry editLineStringVertex(LineString ls, FeatureVertex fv) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),ls.getSRID());
		 int sz = ls.getCoordinates().length;
		 Coordinate[]coords = new Coordinate[sz];
		 Coordinate coord;
		 for (int i=0;i<sz;i++) {
			 coord = ls.getCoordinateN(i);
			 // Exact match on x0,y0. When a ring's start vertex is edited, the first and last
			 // coordinates both match and move together, which keeps the ring closed for
			 // createLinearRing.
			 if (coord.x==fv.getX0() && coord.y==fv.getY0()) {
				 coords[i]=new Coordinate(fv.getX1(),fv.getY1());
			 }
			 else {
				 coords[i]=new Coordinate(coord.x,coord.y);
			 }
		 }
		 return gf.createLineString(coords);
	 }
	 
	 /**
	  * Replaces current vertex geometry contents by given fv (FeatureVertex) instance.
	  * @param mls		MultiLinestring geometry to be cloned and vertex edited
	  * @param fv		Instance of FeatureVertex to use with updated vertex
	  * @return			Returns cloned instance of input MultiLinestring geometry with updated vertex information.
	  */
	 public Geometry editMultiLineStringVertex(MultiLineString mls, FeatureVertex fv) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),mls.getSRID());
		 int sz = mls.getNumGeometries();
		 LineString[]lineStrings = new LineString[sz];
		 LineString ls;
		 for (int i=0;i<sz;i++) {
			 ls = (LineString)mls.getGeometryN(i);
			 // Each part is edited on its own, so a vertex shared by several parts moves in all of
			 // them.
			 lineStrings[i]=(LineString)editLineStringVertex(ls,fv);			 
		 }
		 return gf.createMultiLineString(lineStrings);		
	 }
	 
	 /**
	  * Replaces current vertex geometry contents by given fv (FeatureVertex) instance. Operates
	  * with external and internal rings.
	  * @param pl			Polygon geometry to be cloned and vertex edited
	  * @param fv			Instance of FeatureVertex to use with vertex
	  * @return				Returns cloned instance of input Polygon geometry with updated vertex information.
	  */
	 public Geometry editPolygonVertex(Polygon pl, FeatureVertex fv) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),pl.getSRID());
		 LinearRing exlr;
		 LineString ls = pl.getExteriorRing();
		 ls=(LineString)editLineStringVertex(ls, fv);
		 exlr = gf.createLinearRing(ls.getCoordinates());
		 int sz = pl.getNumInteriorRing();
		 LinearRing[]inlrs= new LinearRing[sz];
		 for (int i=0;i<sz;i++) {
			 ls = pl.getInteriorRingN(i);
			 ls=(LineString)editLineStringVertex(ls, fv);
			 inlrs[i]=gf.createLinearRing(ls.getCoordinates());
		 }
		 return gf.createPolygon(exlr, inlrs);		 
	 }

	 /**
	  * Replaces current vertex geometry contents by given fv (FeatureVertex) instance. Operates
	  * with external and internal rings.
	  * @param mpl			MultiPolygon geometry to be cloned and vertex edited
	  * @param fv			Instance of FeatureVertex to use with updated vertex
	  * @return				Returns cloned instance of input MultiPolygon geometry with updated vertex information.
	  */
	 public Geometry editMultiPolygonVertex(MultiPolygon mpl, FeatureVertex fv) {
		 GeometryFactory gf = new GeometryFactory(new PrecisionModel(),mpl.getSRID());
		 int sz = mpl.getNumGeometries();
		 Polygon[]polygons=new Polygon[sz];
		 for (int i=0;i<sz;i++) {
			 Polygon pl = (Polygon)mpl.getGeometryN(i);
			 // The same original position is replaced in every ring of every polygon.
			 polygons[i]=(Polygon)editPolygonVertex(pl,fv);
		 }
		 return gf.createMultiPolygon(polygons);		 
	 }
	 
}
