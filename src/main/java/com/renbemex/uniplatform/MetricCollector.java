/*
 * Records page views as one growing string of tracking id, '@', and milliseconds since a start
 * time. One instance lives per program run. Its constructor restores the start time and events
 * that AppStateMgr saved, so offsets keep counting across restarts until resetEvents clears the
 * text and restarts the clock.
 */
package com.renbemex.uniplatform;

import com.renbemex.uniplatform.utils.PropertyStorage;

/**
 * Keeps each page view since the start time, as "trackingId@milliseconds since the start;".
 * The first instance reads back what AppStateMgr saved at the last exit.
 */
public class MetricCollector {

	private static MetricCollector instance;

	private long startTime = System.currentTimeMillis();
	private StringBuffer events = new StringBuffer();

	private MetricCollector() {
		PropertyStorage state = new PropertyStorage(AppStateMgr.STATE_FILE);
		state.deserialize();
		String savedStart = state.getValue(AppStateMgr.START_TIME);
		if (savedStart != null) {
			// Restored and new events share one origin: if 1000 is restored as the start time, a
			// view at 4500 is recorded as '@3500'.
			startTime = Long.parseLong(savedStart);
		}
		String savedEvents = state.getValue(AppStateMgr.METRICS);
		if (savedEvents != null) {
			events.append(savedEvents);
		}
	}

	/**
	 * The method is synchronized, so two first callers cannot each build an instance and read the
	 * state file twice.
	 */
	public static synchronized MetricCollector getInstance() {
		if (instance == null) {
			instance = new MetricCollector();
		}
		return instance;
	}

	public synchronized String getMetrics() {
		return events.toString();
	}

	public synchronized long getStartTime() {
		return startTime;
	}

	public synchronized void recordPageView(String trackingId) {
		events.append(trackingId).append('@').append(System.currentTimeMillis() - startTime).append(';');
	}

	/** Drops the page views and restarts the clock. */
	public synchronized void resetEvents() {
		events.setLength(0);
		startTime = System.currentTimeMillis();
	}
}
