/*
 * Finds a path between two cells of a raster grid layer with an A-star style search, and converts
 * between world coordinates and cell indices. calculateRoute resets the shared open list, closed
 * list, end point and result, then repeats doSearchStep until the end cell is taken or no cells
 * remain. setupCellState prices each candidate, and the path is rebuilt through parent links in
 * the closed list. The search state lives in instance fields, so calls on one instance must not
 * overlap.
 */
package com.talvalor.gislib3.routing.rastr;

import com.talvalor.gislib3.utils.GisUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.geotools.coverage.grid.GridCoordinates2D;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.ViewType;
import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.map.Layer;

/**
 * Search route on raster (grid) using A-Star algorithm
 * 
 */
public class RastrAStarImpl {
	// растровый слой
	private Layer raster = null;
	// минимальное значение которое можно считать проходимым
	private double minCellValue = 0.0;
	// стоимость прохождения по горизонтали или вертикали
	private int lineWeight = 10;
	// стоимость прохрождения по диагонали
	private int diagonalWeight = 15;

	// Список ячеек, которые можно расмотреть
	private ArrayList<CellState> opennedList = new ArrayList<>();
	// попробовали
	private ArrayList<CellState> closedList = new ArrayList<>();
	// "читалка" растра
	private AbstractGridCoverage2DReader reader = null;

	private GridCoverage2D coverage = null;
	// значение для ячеек где нет данных
	private double noDataValue = Double.NaN;
	// точка куда требуется перейти
	private Point endPoint = null;
	// найденная ячейка
	private CellState destinationCell = null;

	/**
	 * Rejects any layer that is not of the raster grid type, then reads the coverage once and
	 * takes its geophysics view, so that evaluate returns the sample values compared with
	 * noDataValue and minCellValue.
	 */
	public RastrAStarImpl(Layer raster) throws Exception {
		int ltype = GisUtils.getMapLayerType(raster);
		// 5 - тип растрового слоя
		if (ltype != GisUtils.LTYPE_RASTER_GRID) {
			throw new IllegalArgumentException(
					"Raster layer is not correct, has wrong type or null!");
		}

		this.raster = raster;
		this.reader = GisUtils.getGridCoverageReader(raster);
		this.coverage = reader.read(null).view(ViewType.GEOPHYSICS);
		noDataValue = GisUtils.getNoDataValue(raster);
	}

	// устанавливаем состояние ячейки
	private CellState setupCellState(int x, int y, CellState parentCell) {
		// Returns null for impassable cells (the no-data value, NaN or below minCellValue) and for
		// any failure in evaluate, such as a cell outside the coverage. Callers treat null as a wall.
		// NaN equals nothing, not even a NaN no-data value, so it is tested on its own.
		try {
			double v = coverage.evaluate(new GridCoordinates2D(x, y),
					(double[]) null)[0];

			if ((v == noDataValue) || Double.isNaN(v) || (v < minCellValue))
				return null;

			CellState curCellState = new CellState();

			curCellState.setCellID(new Point(x, y));

			if (parentCell != null) {
				Point parentCellID = parentCell.getCellID();
				curCellState.setParentCellID(new Point(parentCellID));
				int delta = lineWeight;
				// A step that changes both x and y is diagonal: from a parent at (3,3) with cost
				// 20, the child (4,4) gets 35 and the child (4,3) gets 30.
				if ((x != parentCellID.x) && (y != parentCellID.y))
					delta = diagonalWeight;
				curCellState.setCostFromStart(parentCell.getCostFromStart()
						+ delta);
			} else {
				curCellState.setParentCellID(null);
				curCellState.setCostFromStart(0);
			}

			// Manhattan distance times lineWeight: with endPoint (6,5), the cell (4,4) gets
			// (2+1)*10 = 30. It is 0 only on the end cell, which is how doSearchStep detects the
			// goal. This needs endPoint to be set first.
			curCellState.setCostToDest((Math.abs(endPoint.x - x) + Math
					.abs(endPoint.y - y)) * lineWeight);

			return curCellState;
		} catch (Exception ex) {
			return null;
		}
	}

	// Ищем ячейку по идентификатору
	private int getCellIndexInList(Point cellID, ArrayList<CellState> list) {
		// A linear scan by coordinates. It returns -1 for null arguments or when there is no
		// match.
		if ((cellID == null) || (list == null))
			return -1;

		for (int i = 0; i < list.size(); i++) {
			CellState cellState = list.get(i);
			Point cid = cellState.getCellID();
			if ((cellID.x == cid.x) && (cellID.y == cid.y)) {
				return i;
			}
		}

		return -1;
	}

	private boolean doSearchStep() {

		// Always expands index 0, so cells are taken in the order they were added. An improved
		// entry is replaced in place and keeps its position.
		int startCellIndex = 0;
		if (startCellIndex >= opennedList.size())
			return true;

		CellState startCell = opennedList.get(startCellIndex);

		// A cost to the destination of 0 marks the end cell. It is kept, or the cheaper of two is
		// kept, and true stops the loop in calculateRoute.
		if (startCell.getCostToDest() <= 0) {
			opennedList.remove(startCellIndex);
			if (destinationCell == null)
				destinationCell = startCell;
			else if (destinationCell.getSumCost() > startCell.getSumCost())
				destinationCell = startCell;
			return true;
		}

		// Checks the eight neighbours. Closed cells are skipped and impassable ones return null.
		// An open cell is replaced only by a lower total cost.
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				if ((i != 0) || (j != 0)) {
					Point startptID = startCell.getCellID();
					Point curptID = new Point(startptID.x + i, startptID.y + j);
					int index = getCellIndexInList(curptID, closedList);
					if (index >= 0)
						// посетили эту ячейку...
						continue;

					CellState curCellState = setupCellState(curptID.x,
							curptID.y, startCell);
					if (curCellState != null) {
						index = getCellIndexInList(curptID, opennedList);
						if (index < 0)
							opennedList.add(curCellState);
						else if (opennedList.get(index).getSumCost() > curCellState
								.getSumCost())
							opennedList.set(index, curCellState);
					}
				}
			}
		}

		// The cell is closed after its children are created, so each closed cell's parent sits at
		// a lower index in closedList. The backward walk in calculateRoute depends on this.
		closedList.add(startCell);
		opennedList.remove(startCellIndex);

		// End cells among the open entries are moved into destinationCell. This step still returns
		// false, so the loop goes on.
		for (int i = 0; i < opennedList.size(); i++) {
			CellState cs = opennedList.get(i);
			if (cs.getCostToDest() <= 0) {
				opennedList.remove(i);
				if (destinationCell == null)
					destinationCell = cs;
				else if (destinationCell.getSumCost() > cs.getSumCost())
					destinationCell = cs;
			}
		}

		return false;
	}

	public Layer getRaster() {
		return raster;
	}

	public double getMinCellValue() {
		return minCellValue;
	}

	/**
	 * 
	 * @param cv
	 *            минимальное значение ячейки, которую можно считать проходимой
	 */
	public void setMinCellValue(double cv) {
		minCellValue = cv;
	}

	/**
	 * Расчитать путь на растровом изображении
	 */
	public ArrayList<Point> calculateRoute(Point start, Point end) {
		endPoint = end;
		opennedList.clear();
		closedList.clear();
		destinationCell = null;

		// Identical start and end cells return null rather than a route of one cell, and so does a
		// start cell that cannot be passed.
		if ((start.x == end.x) && (start.y == end.y))
			return null;

		CellState startCellState = setupCellState(start.x, start.y, null);
		if (startCellState == null)
			return null;
		opennedList.add(startCellState);

		boolean finished = false;
		while ((!finished) && (opennedList.size() > 0)) {
			finished = doSearchStep();
		}

		if (destinationCell == null)
			return null;

		// The route is built from the destination back to the start, so index 0 is the end cell
		// and the last element is the start cell.
		ArrayList<Point> route = new ArrayList<>();
		route.add(new Point(destinationCell.getCellID()));

		Point parentCellID = destinationCell.getParentCellID();
		// One backward pass is enough because parents sit earlier in closedList. The start cell's
		// null parent ends the walk.
		for (int i = closedList.size() - 1; i >= 0; i--) {
			CellState cs = closedList.get(i);
			if ((cs.getCellID().x == parentCellID.x)
					&& (cs.getCellID().y == parentCellID.y)) {
				parentCellID = cs.getParentCellID();
				route.add(new Point(cs.getCellID()));
				if (parentCellID == null)
					break;
			}
		}

		if (route.size() <= 0)
			return null;
		return route;
	}

	/*
	 * Из расчитанного пути убираем промежуточные точки на прямых участках
	 */
	public ArrayList<Point> reduceRoute(ArrayList<Point> route) {
		if ((route == null) || (route.size() <= 0))
			return null;

		ArrayList<Point> newRoute = new ArrayList<Point>();

		Point startpt = route.get(0);
		Point endpt = null;
		newRoute.add(startpt);

		for (int i = 1; i < route.size(); i++) {
			Point pt = route.get(i);
			// d is 0 when the offset is exactly diagonal. A point extends the run only if it
			// shares the row, column or diagonal of both startpt and endpt; otherwise endpt
			// becomes a vertex. For example, (0,0),(1,1),(2,2),(2,3) reduces to (0,0),(2,2),(2,3).
			int d = Math.abs(startpt.x - pt.x) - Math.abs(startpt.y - pt.y);
			if ((startpt.x == pt.x) || (startpt.y == pt.y) || (d == 0)) {
				if (endpt == null) {
					endpt = pt;
					continue;
				}

				int d2 = Math.abs(endpt.x - pt.x) - Math.abs(endpt.y - pt.y);
				if (((startpt.x == pt.x) && (endpt.x == pt.x))
						|| ((startpt.y == pt.y) && (endpt.y == pt.y))
						|| ((d == 0) && (d2 == 0))) {
					endpt = pt;
					continue;
				}
			}

			newRoute.add(endpt);
			startpt = endpt;
			endpt = pt;
		}

		// With two or more input points, endpt is the last one here, so both ends of the route are
		// kept.
		if (endpt != null)
			newRoute.add(endpt);

		if (newRoute.size() <= 0)
			return null;

		return newRoute;
	}

	/**
	 * 
	 * @param x
	 *            - значение X в глобальной системе координат
	 * @param y
	 *            - значение Y в глобальной системе координат
	 */
	public Point getCellByCoords(double x, double y) {
		// Tags the world point with the CRS of the layer's schema and maps it to a column and row.
		// Any failure is logged to stderr and returns null.
		try {
			DirectPosition2D dpos = new DirectPosition2D(raster
					.getFeatureSource().getSchema()
					.getCoordinateReferenceSystem(), x, y);
			GridCoordinates2D gridCoord = coverage.getGridGeometry().worldToGrid(dpos);
			int col = gridCoord.getCoordinateValue(0);
			int row = gridCoord.getCoordinateValue(1);

			return new Point(col, row);
		} catch (Exception ex) {
			System.err.println("RastrAStarImpl.getCellByCoords - "
					+ ex.toString());
			return null;
		}
	}

	/**
	 * 
	 * @param pt
	 *            координаты ячейки
	 */
	public Point2D getCoordsByCell(Point pt) {
		try {
			GridCoordinates2D gcoord = new GridCoordinates2D(pt);
			DirectPosition2D dpos = (DirectPosition2D) coverage.getGridGeometry()
					.gridToWorld(gcoord);

			return dpos.toPoint2D();
		} catch (Exception ex) {
			System.err.println("RastrAStarImpl.getCoordsByCell - "
					+ ex.toString());
			return null;
		}
	}

}
