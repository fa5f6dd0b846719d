/*
 * Computes the MD5 digest of a string's UTF-8 bytes when the object is built, and renders it as 32
 * lowercase hex digits.
 */
package com.renbemex.uniplatform.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text, as hex.
 */
public class MD5 {

	private final byte[] digest;

	public MD5(String text) {
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String asHex() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// OR-ing with 0x100 always gives three hex digits, so substring(1) keeps two digits
			// with any leading zero: byte 0x0a gives '10a', then '0a'.
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}
}
