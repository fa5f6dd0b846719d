/*
 * Carries the display settings every kind of view spec shares, as plain mutable fields with
 * getters and setters. The constructor fills in non-null defaults, so a new spec already has empty
 * banners and collections and a back button. The has and is methods derive presence from these
 * fields rather than from separate flags.
 */
package com.renbemex.uniplatform.specs;

import java.util.Vector;

public class BaseSpecs {
	
	/**
	 * Until setButton replaces it, the constructor's button pairs the text "Back" with the
	 * operation "navback".
	 */
	private static final String DEFAULT_BUTTON_OP = "navback";

	private static final String DEFAULT_BUTTON_TEXT = "Back";

	private String viewName;
	private Banner banner;
	private Banner footer;
	private Banner header;
	private Vector menuDetails;
	private MenuDetail button;
	/**
	 * Colour defaults are foreground 0 and background 0xffffff, stored as plain ints and returned
	 * unchanged.
	 */
	private int fgColor = 0;
	private int bgColor = 0xffffff;
	private String title;
	private String formDescriptor;
	private String autoUpdateURL;
	private int autoUpdateFrequency = 0;
	private Vector argVals;
	private String trackingId;

	/**
	 * Every collection and banner is created here, so getters never return null on a new spec.
	 * hasBanner, hasFooter and hasHeader call isDefined on the banners, so passing null to their
	 * setters makes those checks throw NullPointerException.
	 */
	public BaseSpecs() {
		this.argVals = new Vector();
		this.banner = new Banner();
		this.footer = new Banner();
		this.header = new Banner();
		this.menuDetails = new Vector();
		this.button = new MenuDetail(DEFAULT_BUTTON_TEXT,DEFAULT_BUTTON_OP);
	}
	
	public Vector getArgVals() {
		return argVals;
	}

	/**
	 * Returns the URL given to setAutoUpdateURL; no separate description field exists.
	 */
	public String getAutoUpdateDescr() {
		return autoUpdateURL;
	}

	public int getAutoUpdateFrequency() {
		return autoUpdateFrequency;
	}


	public Banner getBanner() {
		return banner;
	}
	
	public int getBgColor() {
		return bgColor;
	}

	public MenuDetail getButton() {
		return button;
	}

	public int getFgColor() {
		return fgColor;
	}

	public Banner getFooter() {
		return footer;
	}

	public String getFormDescriptor() {
		return formDescriptor;
	}

	public Banner getHeader() {
		return header;
	}

	public Vector getMenuDetails() {
		return menuDetails;
	}

	public String getTitle() {
		return title;
	}

	public String getTrackingId() {
		return trackingId;
	}
	
	public String getViewName() {
		return viewName;
	}
	
	public boolean hasBanner() {
		return this.banner.isDefined();
	}

	public boolean hasFooter() {
		return this.footer.isDefined();
	}

	public boolean hasHeader() {
		return this.header.isDefined();
	}


	/**
	 * A title made only of spaces still counts, since only null and the empty string are rejected.
	 */
	public boolean hasTitle() {
		return title != null &&
		!"".equals(title);
	}

	/**
	 * Needs both a positive frequency and a non-null URL. For example, frequency 30 with no URL
	 * set gives false, and so does a URL with the default frequency 0.
	 */
	public boolean isAutoUpdateAvailable() {
		return autoUpdateFrequency > 0 && autoUpdateURL != null;
	}

	public void setArgVals(Vector argVals) {
		this.argVals = argVals;
	}

	public void setAutoUpdateFrequency(int autoUpdateFrequency) {
		this.autoUpdateFrequency = autoUpdateFrequency;
	}

	public void setAutoUpdateURL(String autoUpdateURL) {
		this.autoUpdateURL = autoUpdateURL;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setButton(MenuDetail button) {
		this.button = button;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
	}

	public void setFooter(Banner footer) {
		this.footer = footer;
	}

	public void setFormDescriptor(String formDescriptor) {
		this.formDescriptor = formDescriptor;
	}

	public void setHeader(Banner header) {
		this.header = header;
	}

	public void setMenuDetails(Vector menuDetails) {
		this.menuDetails = menuDetails;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}
	
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
}
