/*
 * Builds specs from a spec file stream and the argument values of a descriptor, with a fallback
 * for forms that have no file.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;

import java.io.InputStream;
import java.util.Vector;

public interface ISpecsFactory {

	/**
	 * @param stream the spec file
	 * @param params the values of the descriptor's arguments
	 * @param descriptor the whole descriptor, such as "form(a,b)"
	 */
	public BaseSpecs getSpecs(InputStream stream, Vector params, String descriptor);

	/** The specs shown when a form's spec file is missing. */
	public BaseSpecs getDefaultSpecs();
}
