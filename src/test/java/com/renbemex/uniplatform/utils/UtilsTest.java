/*
 * Checks that PropertyStorage values survive serialize and a fresh deserialize. It also checks
 * StringUtils' key/value parsing, padding and range replacement.
 */
package com.renbemex.uniplatform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.renbemex.uniplatform.FakeHost;

import java.util.Hashtable;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void propertyStorageRoundTrip() {
		// The FakeHost is not kept; the test relies on constructing it before PropertyStorage is
		// used.
		new FakeHost();
		PropertyStorage storage = new PropertyStorage("settings");
		storage.deserialize();
		assertNull(storage.getValue("lang"));

		storage.setValue("lang", "en");
		storage.setValue("size", "12");
		storage.serialize();

		PropertyStorage reread = new PropertyStorage("settings");
		reread.deserialize();
		assertEquals("en", reread.getValue("lang"));
		assertEquals("12", reread.getValue("size"));
	}

	@Test
	public void extractParamsIntoMap() {
		Hashtable loose = new Hashtable();
		// Keys and values alternate, separated by '::'. In loose mode the key b, whose value is
		// empty, is expected to be left out of the map.
		StringUtils.extractParamsIntoMap("a::1::b::::c::3", loose, false);
		assertEquals("1", loose.get("a"));
		assertEquals("3", loose.get("c"));
		assertFalse(loose.containsKey("b"));

		Hashtable strict = new Hashtable();
		strict.put("c", "old");
		// In strict mode only keys already in the map are updated. So c changes from old to 3, and
		// a is not added.
		StringUtils.extractParamsIntoMap("a::1::c::3", strict, true);
		assertEquals("3", strict.get("c"));
		assertFalse(strict.containsKey("a"));
	}

	@Test
	public void padRightAndReplace() {
		// Pads with spaces up to the width. A longer string comes back whole and is not cut.
		assertEquals("ab  ", StringUtils.padRight("ab", 4));
		assertEquals("abcde", StringUtils.padRight("abcde", 2));
		// The arguments are start and length: "abcdef" from 2 for 2 drops "cd" and gives "abXef".
		// A length past the end stops at the end, and a start at the end leaves the text
		// unchanged.
		assertEquals("abXef", StringUtils.replace("abcdef", 2, 2, "X"));
		assertEquals("abX", StringUtils.replace("abcdef", 2, 10, "X"));
		assertEquals("abc", StringUtils.replace("abc", 3, 1, "X"));
	}
}
