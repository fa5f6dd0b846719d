/*
 * Reads the log that UpdateService writes, from the file named by getLogFileName, through the file
 * system service. setFileSystemService must be called before getUpdateLog.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.UpdateLog;
import com.renbemex.uniplatform.utils.StringTokenizer;

import java.nio.charset.StandardCharsets;

/**
 * Reads an app's update log: the last update time on the first line, then one updated file a line.
 */
public class UpdateLogParser {

	private IFileSystemService fileSystemService;

	public static String getLogFileName(String appId) {
		// For appId 'app1' the name is 'update-app1.log'; UpdateService writes to the same name.
		return "update-" + appId + ".log";
	}

	/** @return the saved log, or a new empty one */
	public UpdateLog getUpdateLog(String appId) {
		UpdateLog log = new UpdateLog();
		byte[] saved = fileSystemService.getFileBytes(getLogFileName(appId));
		if (saved != null) {
			// The tokenizer skips empty lines, so a trailing newline adds no empty file entry.
			StringTokenizer lines = new StringTokenizer(new String(saved, StandardCharsets.UTF_8), "\n");
			if (lines.hasMoreTokens()) {
				// A first line that is not a number makes Long.parseLong throw
				// NumberFormatException.
				log.setLastUpdate(Long.parseLong(lines.nextToken()));
			}
			while (lines.hasMoreTokens()) {
				log.addFile(lines.nextToken());
			}
		}
		return log;
	}

	public void setFileSystemService(IFileSystemService fileSystemService) {
		this.fileSystemService = fileSystemService;
	}
}
