/*
 * An in-memory update log. lastUpdate starts at 0, files keep their insertion order, and getFiles
 * returns the live Vector.
 */
package com.renbemex.uniplatform.services;

import java.util.Vector;

/**
 * The last update time and the files updated.
 */
public class UpdateLog {

	private long lastUpdate;
	private Vector files = new Vector();

	public void addFile(String file) {
		files.addElement(file);
	}

	public Vector getFiles() {
		return files;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
