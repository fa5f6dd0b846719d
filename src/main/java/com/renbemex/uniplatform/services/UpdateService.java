/*
 * Serialises the log as the last update time followed by one file name per line, each line ending
 * in a newline, encoded as UTF-8.
 */
package com.renbemex.uniplatform.services;

import com.renbemex.uniplatform.parsers.UpdateLogParser;

import java.nio.charset.StandardCharsets;

/**
 * Writes the update log through the file system service, where and as UpdateLogParser reads it.
 */
public class UpdateService implements IUpdateService {

	private IFileSystemService fileSystemService;

	public UpdateService(IFileSystemService fileSystemService) {
		this.fileSystemService = fileSystemService;
	}

	@Override
	public void saveUpdateLog(UpdateLog log, String appId) {
		StringBuffer sb = new StringBuffer().append(log.getLastUpdate()).append('\n');
		for (int i = 0; i < log.getFiles().size(); i++) {
			sb.append(log.getFiles().elementAt(i)).append('\n');
		}
		// For example, time 5 and file a become the bytes of '5\na\n', which UpdateLogParser reads
		// back as the same time and file list.
		fileSystemService.saveFile(UpdateLogParser.getLogFileName(appId), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
