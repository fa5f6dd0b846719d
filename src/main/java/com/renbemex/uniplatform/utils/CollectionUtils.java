/*
 * A static helper that empties a Stack in place.
 */
package com.renbemex.uniplatform.utils;

import java.util.Stack;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static void clear(Stack stack) {
		stack.removeAllElements();
	}
}
