/*
 * A BaseParser subclass that holds a single BaseSpecs, whose own element hooks are empty.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;

import java.util.Hashtable;

/**
 * The smallest spec parser: it gives BaseSpecs, and ignores the elements that BaseParser hands on.
 */
class BaseSpecsParser extends BaseParser {

	private BaseSpecs specs = new BaseSpecs();

	@Override
	public BaseSpecs getInitializedSpecs() {
		// updateMenuDetails runs before the specs are handed out here, while getSpecs returns the
		// same object without that step.
		updateMenuDetails();
		return specs;
	}

	@Override
	protected BaseSpecs getSpecs() {
		return specs;
	}

	@Override
	protected void handleEndElement(String qName, String value) {
	}

	@Override
	protected void handleStartElement(String qName, Hashtable attrTable) {
	}
}
