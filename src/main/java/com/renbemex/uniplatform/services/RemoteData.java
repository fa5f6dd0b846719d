/*
 * A mutable result holder. A service sets the data and the success flag, then fireRemoteDataEvent
 * passes the event and the current success flag to each listener in the order they were added.
 */
package com.renbemex.uniplatform.services;

import java.util.Vector;

/**
 * The result of a fetch. The remote data service fills it and tells its listeners.
 */
public class RemoteData {

	private byte[] data;
	private boolean success;
	private Vector listeners = new Vector();

	public RemoteData() {
	}

	/** Copies the data and the success, not the listeners. */
	public RemoteData(RemoteData other) {
		// The array is shared, not cloned, so a change made through one object shows in the other.
		this.data = other.getData();
		this.success = other.isSuccess();
	}

	public void addRemoteDataEventListener(IRemoteDataEventListener listener) {
		listeners.addElement(listener);
	}

	public void fireRemoteDataEvent(int event, int received, int total) {
		// Success is read when the event fires, so setSuccess must run before firing.
		for (int i = 0; i < listeners.size(); i++) {
			((IRemoteDataEventListener) listeners.elementAt(i)).onRemoteDataEvent(event, received, total, success);
		}
	}

	public byte[] getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
