/*
 * Hashes a string with MD5 once, when constructed, and renders the 16-byte digest as 32 lowercase
 * hex characters on request.
 */
package com.sg.melvono.herodefence;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private final byte[] digest;

	public MD5(String text) {
		try {
			// getBytes() uses the platform default charset, so non-ASCII text can hash differently
			// between platforms.
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// 小写十六进制
	public String asHex() {
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff widens the signed byte to 0..255, so byte -1 prints as ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
