/*
 * A mutable holder for one form's view count, kept as a short, and its viewed flag;
 * PageVariableCollection persists both.
 */
package com.renbemex.uniplatform.navigation;

/**
 * One form's view count, and whether it was viewed since its last update.
 */
public class PageData {

	private short viewCount;
	private boolean viewed;

	public short getViewCount() {
		return viewCount;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewCount(short viewCount) {
		this.viewCount = viewCount;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}
}
