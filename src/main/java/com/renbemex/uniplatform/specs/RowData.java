/*
 * Stores the given Vector itself, so later changes to it show in the row.
 */
package com.renbemex.uniplatform.specs;

import java.util.Vector;

/**
 * A row of cells, as DataSourceParser reads it.
 */
public class RowData {

	private Vector cells;

	public RowData(Vector cells) {
		this.cells = cells;
	}

	public Vector getCells() {
		return cells;
	}
}
