package com.renbemex.uniplatform.update;

/**
 * This interface is used for classes that want
 * to be notified of events that occur during an update.
 */
public interface IUpdateEventListener {

	/** Progress code when update starts */
	public static final int STARTING = 0;
	/** Progress code when update is complete */
	public static final int DONE = 1;
	/** Progress code when update is in progress */
	public static final int PROGRESS = 2;
	/** Progress code when update is found and in progress */
	public static final int FOUND = 3;
	/** Progress code when update has failed */
	public static final int FAIL = -1;

	/**
	 * This method is called for every
	 * update event that occurs while an update is being downloaded.
	 * 
	 * @param status Current status of the update.
	 * @param progress Percent complete.
	 * @param appId appId of the application that is being updated.
	 * @param eventType the type of event that triggered this method to be called.
	 * 
	 * @see #STARTING
	 * @see #DONE
	 * @see #PROGRESS
	 * @see #FOUND
	 * @see #FAIL
	 */
	public void onUpdateEvent(String status, int progress, String appId, int eventType);
}
