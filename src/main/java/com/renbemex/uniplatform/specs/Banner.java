/*
 * Holds a banner's spec values: image path, size, alignment, the operation it runs and its
 * tracking id, plus an ad flag that can only be switched on.
 */
package com.renbemex.uniplatform.specs;

import com.renbemex.uniplatform.utils.StringUtils;

/**
 * A banner, header or footer: an image path, or an ad when the spec gives neither path nor
 * tracking id.
 */
public class Banner {

	private String path;
	/**
	 * Width and height stay -1 until their setters run.
	 */
	private int width = -1;
	private int height = -1;
	/**
	 * There is no setter for this field, so callers change the alignment on this object instead of
	 * replacing it.
	 */
	private Justification justification = new Justification();
	private String operation;
	private String trackingId;
	private boolean adDisplay;

	public void enableAdDisplay() {
		this.adDisplay = true;
	}

	public int getHeight() {
		return height;
	}

	public Justification getJustification() {
		return justification;
	}

	public String getOperation() {
		return operation;
	}

	public String getPath() {
		return path;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public int getWidth() {
		return width;
	}

	public boolean isAdDisplay() {
		return adDisplay;
	}

	public boolean isDefined() {
		// A non-blank path or the ad flag makes a banner defined; size, operation and tracking id
		// on their own do not.
		return StringUtils.isNotBlank(path) || adDisplay;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
