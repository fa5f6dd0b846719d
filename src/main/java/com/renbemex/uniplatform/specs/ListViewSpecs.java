/*
 * Extends the shared view settings with a table: column headings, rows of RowData, a
 * header-visibility flag, an optional image path, and its own update frequency and URL list.
 * Column count comes from the number of headings and row count from the row vector. All vectors
 * are returned live, so callers add rows and URLs to them directly.
 */
package com.renbemex.uniplatform.specs;

import com.renbemex.uniplatform.utils.StringUtils;

import java.util.Vector;

public class ListViewSpecs extends BaseSpecs {

	private boolean displayHeaders;
	private int updateFrequency;
	private String imagePath;

	private Vector columnHeadings;
	private Vector updateURLs;
	private Vector rowData;

	/**
	 * Headers are shown unless setDisplayHeaders(false) is called.
	 */
	public ListViewSpecs() {
		this.displayHeaders = true;
		this.columnHeadings = new Vector();
		this.rowData = new Vector();
		this.updateURLs = new Vector();
	}
	
	public void addColumnHeading(ColumnHeading ch) {
		this.getColumnHeadings().addElement(ch);
	}

	public Vector getColumnHeadings() {
		return columnHeadings;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getNumberOfColumns() {
		return this.columnHeadings.size();
	}

	/**
	 * Casts the element at the given index; an index outside 0 to getRowCount()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public RowData getRow(int row) {
		return (RowData)this.rowData.elementAt(row);
	}

	public int getRowCount() {
		return this.rowData.size();
	}

	public Vector getRowData() {
		return rowData;
	}
	
	public int getUpdateFrequency() {
		return updateFrequency;
	}

	public Vector getUpdateURLs() {
		return updateURLs;
	}

	public boolean hasImage() {
        return StringUtils.isNotBlank(getImagePath());
    }
	
	public boolean isDisplayHeaders() {
		return displayHeaders;
	}

	public void setDisplayHeaders(boolean displayHeaders) {
		this.displayHeaders = displayHeaders;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUpdateFrequency(int updateFrequency) {
		this.updateFrequency = updateFrequency;
	}
	
}
