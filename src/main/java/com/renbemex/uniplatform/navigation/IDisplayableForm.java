/*
 * What the core needs from a host form: the descriptor it was built for and a way to swap in new
 * specs.
 */
package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.specs.BaseSpecs;

/**
 * A form as the host shows it.
 */
public interface IDisplayableForm {

	public String getDescriptor();

	/** Shows the new specs in place of the current ones. */
	public void updateSpecs(BaseSpecs specs);
}
