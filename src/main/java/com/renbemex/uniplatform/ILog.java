/*
 * A minimal log with debug messages, and errors with or without a cause.
 */
package com.renbemex.uniplatform;

public interface ILog {

	public void debug(String message);

	public void error(String message);

	public void error(String message, Throwable t);
}
