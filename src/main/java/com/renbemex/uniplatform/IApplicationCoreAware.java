/*
 * Lets a component receive the core through a setter after it is built.
 */
package com.renbemex.uniplatform;

public interface IApplicationCoreAware {

	public void setApplicationCore(IApplicationCore appCore);
}
