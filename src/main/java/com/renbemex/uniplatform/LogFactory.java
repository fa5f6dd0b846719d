/*
 * Wraps a named java.util.logging Logger in an ILog, so that debug goes to FINE and both error
 * methods go to SEVERE.
 */
package com.renbemex.uniplatform;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives logs that hand on to java.util.logging.
 */
public final class LogFactory {

	private LogFactory() {
	}

	public static ILog getLog(String name) {
		// Logger.getLogger returns one shared logger per name, so that logger's level and handlers
		// govern every ILog with the same name.
		final Logger logger = Logger.getLogger(name);
		return new ILog() {
			@Override
			public void debug(String message) {
				logger.fine(message);
			}

			@Override
			public void error(String message) {
				logger.severe(message);
			}

			@Override
			public void error(String message, Throwable t) {
				logger.log(Level.SEVERE, message, t);
			}
		};
	}
}
