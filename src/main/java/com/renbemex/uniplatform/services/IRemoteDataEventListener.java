/*
 * A callback for fetch progress. It gets the event code, the amount received, the total, and
 * whether the fetch succeeded.
 */
package com.renbemex.uniplatform.services;

public interface IRemoteDataEventListener {

	/** Event code when a fetch has ended, with or without success. */
	public static final int COMPLETED = 1;

	public void onRemoteDataEvent(int event, int received, int total, boolean success);
}
