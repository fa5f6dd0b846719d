/*
 * Pairs a file name with the URL to fetch it from. It later holds the fetched RemoteData, which
 * stays null until set.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.services.RemoteData;

/**
 * One update of an update source: the file to replace and the URL of its new content.
 */
public class UpdateData {

	private String file;
	private String url;
	private RemoteData remoteData;

	public UpdateData(String file, String url) {
		this.file = file;
		this.url = url;
	}

	public String getFile() {
		return file;
	}

	/** The downloaded content, once it is in memory. */
	public RemoteData getRemoteData() {
		return remoteData;
	}

	public String getUrl() {
		return url;
	}

	public void setRemoteData(RemoteData remoteData) {
		this.remoteData = remoteData;
	}
}
