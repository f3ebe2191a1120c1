package de.brasatia.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest in init/update/final steps. Each char is taken as one byte (Latin-1), and the
 * digest is given as 32 lower-case hex digits, as PHP's md5() gives it.
 */
public class MD5 {
	private MessageDigest digest;
	private byte[] result = new byte[0];

	public void init() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(char[] data, int length) {
		for (int i = 0; i < length; i++) {
			digest.update((byte) data[i]);
		}
	}

	public void md5final() {
		result = digest.digest();
	}

	public String toHexString() {
		StringBuilder hex = new StringBuilder();
		for (byte b : result) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
