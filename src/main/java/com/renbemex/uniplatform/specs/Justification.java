/*
 * Two free-form alignment strings, horizontal and vertical. Both are null until set, and nothing
 * here checks their values.
 */
package com.renbemex.uniplatform.specs;

/**
 * A banner's alignment, as the spec file gives it (align and valign).
 */
public class Justification {

	private String horizontal;
	private String vertical;

	public String getHorizontal() {
		return horizontal;
	}

	public String getVertical() {
		return vertical;
	}

	public void setHorizontal(String horizontal) {
		this.horizontal = horizontal;
	}

	public void setVertical(String vertical) {
		this.vertical = vertical;
	}
}
