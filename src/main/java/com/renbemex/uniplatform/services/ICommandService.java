/*
 * A host service for device commands; the only command here shows version text.
 */
package com.renbemex.uniplatform.services;

public interface ICommandService {

	public void showVersion(String text);
}
