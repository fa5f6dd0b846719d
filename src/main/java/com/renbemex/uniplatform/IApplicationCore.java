/*
 * Lists what the core needs from its host: the command, file system, spec and form services, the
 * current form and a way to show another, exit, and the app's settings and device identity.
 */
package com.renbemex.uniplatform;

import com.renbemex.uniplatform.navigation.IDisplayableForm;
import com.renbemex.uniplatform.navigation.IFormFactory;
import com.renbemex.uniplatform.parsers.ISpecsFactory;
import com.renbemex.uniplatform.services.ICommandService;
import com.renbemex.uniplatform.services.IFileSystemService;

/**
 * The platform that hosts the core hands it its services through this interface.
 */
public interface IApplicationCore {

	public ICommandService getCommandService();

	public IFileSystemService getFileSystemService();

	/**
	 * Gives the factory that turns a spec file into BaseSpecs.
	 */
	public ISpecsFactory getSpecsFactory();

	public IFormFactory getFormFactory();

	/** The form on screen, or null before the first one is displayed. */
	public IDisplayableForm getCurrentForm();

	public void display(IDisplayableForm form);

	public void exit();

	public AppConfigData getAppConfigData();

	public String getDeviceId();

	public String getDeviceType();
}
