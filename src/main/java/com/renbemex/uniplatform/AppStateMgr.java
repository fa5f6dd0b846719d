/*
 * Writes the MetricCollector singleton's start time and pending page views to the appstate
 * property file. It uses the same keys that MetricCollector's constructor reads on the next start.
 */
package com.renbemex.uniplatform;

import com.renbemex.uniplatform.utils.PropertyStorage;
import com.renbemex.uniplatform.utils.StringUtils;

/**
 * Saves what an exit would lose: the page views not yet reported and their start time.
 */
public final class AppStateMgr {

	/**
	 * MetricCollector's constructor reads these same file and key names, so a change here must be
	 * made there too.
	 */
	static final String STATE_FILE = "appstate";
	static final String START_TIME = "startTime";
	static final String METRICS = "metrics";

	private AppStateMgr() {
	}

	public static void saveState() {
		MetricCollector collector = MetricCollector.getInstance();
		PropertyStorage state = new PropertyStorage(STATE_FILE);
		state.setValue(START_TIME, Long.toString(collector.getStartTime()));
		// PropertyStorage cannot read back an empty value.
		if (StringUtils.isNotBlank(collector.getMetrics())) {
			state.setValue(METRICS, collector.getMetrics());
		}
		state.serialize();
	}
}
