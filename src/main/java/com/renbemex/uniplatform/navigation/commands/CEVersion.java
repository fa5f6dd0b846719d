/*
 * Holds the version text that Cmd_ver appends to its output.
 */
package com.renbemex.uniplatform.navigation.commands;

public final class CEVersion {
	public final static String version = "CE 2.3.0";
}
