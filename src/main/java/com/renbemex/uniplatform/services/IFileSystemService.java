/*
 * Host file access: plain files by name, staged update files per app, a batch save of downloaded
 * updates, and a commit that turns staged files into the app's files.
 */
package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.parsers.UpdateData;

import java.io.InputStream;

/**
 * The host's files. Staged files are kept apart until commitUpdates makes them the app's files.
 */
public interface IFileSystemService {

	/** @return the file's content, or null when it is missing */
	public InputStream getFile(String file);

	/** @return the file's bytes, or null when it is missing */
	public byte[] getFileBytes(String file);

	public void saveFile(String file, byte[] data);

	/** @return the size of a staged file, 0 or less when it is not staged */
	public long getUpdateFileSize(String file, String appId);

	/** Stages the file. */
	public void saveFile(String file, byte[] data, String appId);

	public boolean isStagedUpdateSupported();

	/** Saves each update's downloaded data under its file name. */
	public boolean saveFile(UpdateData[] updates, String appId);

	public void commitUpdates();
}
