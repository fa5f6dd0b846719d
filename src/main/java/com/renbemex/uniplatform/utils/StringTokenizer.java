/*
 * Walks the text with a position that always rests at the start of a token or at the end of the
 * text. It gets there by skipping runs of the delimiter in the constructor and after each token.
 */
package com.renbemex.uniplatform.utils;

import java.util.NoSuchElementException;

/**
 * Splits text as java.util.StringTokenizer does, except that the delimiter is one whole string:
 * "::" splits on "::", not on every ":". Empty tokens are skipped.
 */
public class StringTokenizer {

	private final String text;
	private final String delimiter;
	private int position;

	public StringTokenizer(String text, String delimiter) {
		this.text = text;
		this.delimiter = delimiter;
		skipDelimiters();
	}

	private void skipDelimiters() {
		while (text.startsWith(delimiter, position)) {
			position += delimiter.length();
		}
	}

	public boolean hasMoreTokens() {
		return position < text.length();
	}

	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}
		// For 'a::b' with delimiter '::', the first token ends at index 1 and gives 'a'. The
		// position then skips to 3, and the next token runs to the end and gives 'b'.
		int end = text.indexOf(delimiter, position);
		if (end < 0) {
			end = text.length();
		}
		String token = text.substring(position, end);
		position = end;
		skipDelimiters();
		return token;
	}

	public String next() {
		return nextToken();
	}
}
