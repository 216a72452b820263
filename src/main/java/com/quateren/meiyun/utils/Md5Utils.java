/*
 * Appends the salt to the text, hashes the UTF-8 bytes with MD5, and returns the digest as 32
 * lowercase hex characters.
 */
package com.quateren.meiyun.utils;

import java.security.MessageDigest;

public class Md5Utils {

	public static String toMd5(String text, String salt) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + salt).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// Any failure is rethrown as an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
