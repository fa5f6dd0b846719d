/*
 * Holds an app id and a metric report URL, both set once when the object is built and only read
 * back afterwards.
 */
package com.renbemex.uniplatform;

/**
 * The app's settings, given by whoever creates the core.
 */
public class AppConfigData {

	private String appID;
	private String metricReportURL;

	public AppConfigData(String appID, String metricReportURL) {
		this.appID = appID;
		this.metricReportURL = metricReportURL;
	}

	public String getAppID() {
		return appID;
	}

	public String getMetricReportURL() {
		return metricReportURL;
	}
}
