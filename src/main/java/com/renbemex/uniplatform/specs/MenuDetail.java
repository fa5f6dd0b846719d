/*
 * Pairs fixed display text with an operation string that can be replaced after the object is
 * built.
 */
package com.renbemex.uniplatform.specs;

/**
 * A menu item or the button: the text shown and the operation it runs.
 */
public class MenuDetail {

	private String text;
	private String operation;

	public MenuDetail(String text, String operation) {
		this.text = text;
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}

	public String getText() {
		return text;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
