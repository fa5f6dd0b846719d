/*
 * Host network access: fetch a URL into a RemoteData, or send a table of values to a URL.
 */
package com.renbemex.uniplatform.services;

import java.util.Hashtable;

public interface IRemoteDataService {

	/** Fills the data and its success, then tells the RemoteData's listeners. */
	public void fetchRemoteData(RemoteData remoteData, String url);

	/** @return true when the values were sent */
	public boolean sendData(Hashtable values, String url);
}
