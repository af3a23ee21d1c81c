/*
 * Turns world-coordinate end points into raster routes. Each pair is mapped to cells, routed and
 * simplified by one shared RastrAStarImpl, and the cells are mapped back to world coordinates.
 * Every returned vertex list runs from destination to source, with its two ends replaced by the
 * caller's exact points. Failed routes are dropped, and an empty result comes back as null.
 */
package com.talvalor.gislib3.routing.rastr;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.geotools.map.Layer;

/**
 * 
 * Обертка для RastrAStarImpl
 * 
 * 
 */
public class RastrRouteBuilder {
	private RastrAStarImpl rastrAstarImpl = null;

	public RastrRouteBuilder(Layer mapLayer) throws Exception {
		rastrAstarImpl = new RastrAStarImpl(mapLayer);
	}

	/**
	 * Cells that fail to convert are skipped. Null means there is no route, because reduceRoute
	 * returns null when it is given null.
	 */
	private ArrayList<Point2D> calcRouteInWorldCoords(Point start, Point end) {
		ArrayList<Point> longRoute = rastrAstarImpl.calculateRoute(start, end);
		ArrayList<Point> reducedRoute = rastrAstarImpl.reduceRoute(longRoute);
		ArrayList<Point2D> route = null;
		if (reducedRoute != null) {
			route = new ArrayList<Point2D>();
			for (Point pt : reducedRoute) {
				Point2D ptx = rastrAstarImpl.getCoordsByCell(pt);
				if (ptx != null)
					route.add(ptx);
			}

			if (route.size() <= 0)
				route = null;
		}

		return route;
	}

	public void setMinCellValue(double minv) {
		rastrAstarImpl.setMinCellValue(minv);
	}

	public ArrayList<Point2D> calcRouteVertexes(Point2D source,
			Point2D destination) {
		if ((source == null) || (destination == null))
			return null;

		Point start = rastrAstarImpl.getCellByCoords(source.getX(),
				source.getY());
		Point end = rastrAstarImpl.getCellByCoords(destination.getX(),
				destination.getY());

		// The route starts at the destination, so the last vertex, the start cell's position, is
		// replaced by source, and the first vertex is replaced by destination.
		ArrayList<Point2D> vec = calcRouteInWorldCoords(start, end);
		if (vec != null) {
			vec.set(vec.size() - 1, source);
			vec.set(0, destination);
		}

		return vec;
	}

	/**
	 * построение маршрутов от source до каждой точки из destination
	 */
	public ArrayList<ArrayList<Point2D>> calcRouteVertexes(Point2D source,
			ArrayList<Point2D> destination) {
		if (source == null)
			return null;

		if ((destination == null) || (destination.size() <= 0))
			return null;

		ArrayList<ArrayList<Point2D>> routes = new ArrayList<ArrayList<Point2D>>();

		Point start = rastrAstarImpl.getCellByCoords(source.getX(),
				source.getY());
		// The start cell is found once for all destinations. Destinations with no route are
		// skipped, so positions in routes need not match positions in destination.
		for (int i = 0; i < destination.size(); i++) {
			Point2D dpt = destination.get(i);

			Point end = rastrAstarImpl.getCellByCoords(dpt.getX(), dpt.getY());

			ArrayList<Point2D> vec = calcRouteInWorldCoords(start, end);
			if (vec != null) {
				vec.set(vec.size() - 1, source);
				vec.set(0, dpt);
				routes.add(vec);
			}
		}

		if (routes.size() <= 0)
			return null;

		return routes;
	}

	/**
	 * Поиск маршрутов для каждой точки из source до каждой точки из destination
	 */
	public ArrayList<ArrayList<Point2D>> calcRouteVertexes(
			ArrayList<Point2D> source, ArrayList<Point2D> destination) {
		if ((source == null) || (source.size() <= 0))
			return null;
		if ((destination == null) || (destination.size() <= 0))
			return null;

		ArrayList<ArrayList<Point2D>> routes = new ArrayList<ArrayList<Point2D>>();

		for (int i = 0; i < source.size(); i++) {
			Point2D ptx1 = source.get(i);
			Point start = rastrAstarImpl.getCellByCoords(ptx1.getX(),
					ptx1.getY());
			for (int j = 0; j < destination.size(); j++) {
				Point2D ptx2 = destination.get(j);
				Point end = rastrAstarImpl.getCellByCoords(ptx2.getX(),
						ptx2.getY());
				ArrayList<Point2D> vec = calcRouteInWorldCoords(start, end);
				if (vec != null) {
					// Stores fresh Point2D.Double copies of the input points rather than the
					// caller's objects, unlike the other overloads.
					vec.set(vec.size() - 1,
							new Point2D.Double(ptx1.getX(), ptx1.getY()));
					vec.set(0, new Point2D.Double(ptx2.getX(), ptx2.getY()));
					routes.add(vec);
				}
			}
		}

		if (routes.size() <= 0)
			return null;

		return routes;
	}

}
