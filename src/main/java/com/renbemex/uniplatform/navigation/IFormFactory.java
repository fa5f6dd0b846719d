/*
 * The host implements this to wrap specs in its own displayable form.
 */
package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.specs.BaseSpecs;

/**
 * Builds the host's form for a set of specs.
 */
public interface IFormFactory {

	public IDisplayableForm getForm(BaseSpecs specs);
}
