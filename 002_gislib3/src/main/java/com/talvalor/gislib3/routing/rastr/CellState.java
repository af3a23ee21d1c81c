/*
 * Holds the search state of one raster cell for the A-star router: its grid position, the position
 * of the cell it was reached from, the cost built up from the start and the estimated cost to the
 * target. The router links cells through parentCellID to rebuild a path, and compares competing
 * entries for the same cell by getSumCost.
 */
package com.talvalor.gislib3.routing.rastr;

import java.awt.Point;

public class CellState {
	// Ячейка растрового изображения
	private Point cellID = null;
	// Идентификатор предка
	private Point parentCellID = null;
	// стоимость расстояние от стартовой точки
	private int costFromStart = 0;
	// стоимость расстояния до целевой точки
	private int costToDest = 0;

	public CellState() {
		cellID = null;
		parentCellID = null;
		costFromStart = 0;
		costToDest = 0;
	}

	public CellState(Point cid, Point pcid, int costFromStart, int costToDest) {
		this.cellID = cid;
		this.parentCellID = pcid;
		this.costFromStart = costFromStart;
		this.costToDest = costToDest;
	}

	public Point getCellID() {
		return cellID;
	}

	public void setCellID(Point cellID) {
		this.cellID = cellID;
	}

	public void setCellID(int x, int y) {
		cellID = new Point(x, y);
	}

	public Point getParentCellID() {
		return parentCellID;
	}

	public void setParentCellID(Point parentCellID) {
		this.parentCellID = parentCellID;
	}

	public void setParentCellID(int x, int y) {
		this.parentCellID = new Point(x, y);
	}

	public int getCostFromStart() {
		return costFromStart;
	}

	public void setCostFromStart(int cost) {
		this.costFromStart = cost;
	}

	public int getCostToDest() {
		return costToDest;
	}

	public void setCostToDest(int cost) {
		this.costToDest = cost;
	}

	/**
	 * The A-star score: a cell with costFromStart 35 and costToDest 30 scores 65, and the lower
	 * score wins when the same cell is reached twice.
	 */
	public int getSumCost() {
		return (costFromStart + costToDest);
	}

	@Override
	public String toString() {
		// Null positions are left out, so a start cell, which has no parent, prints only its cell
		// and the two costs.
		String str = "";

		if (cellID != null)
			str += "cellID=" + cellID + "; ";
		if (parentCellID != null)
			str += "parentCellID=" + parentCellID + "; ";
		str += "costFromStart=" + costFromStart + "; costToDest=" + costToDest;

		return str;
	}
}
