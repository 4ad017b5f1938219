package com.linecorp.common.android.growthy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the stats protocol (X-Growthy-UA header and JSON bodies): AES-128/CBC/PKCS5 with
 * the first 16 bytes of SHA-256(appId) as key and a random IV. Output is Base64 (no line breaks)
 * of IV followed by the cipher text, one ASCII line.
 */
class Encrypt {
	private static final SecureRandom sRandom = new SecureRandom();

	private Encrypt() {
	}

	static String getEncrypt(String appId, String text) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest(appId.getBytes(StandardCharsets.UTF_8)), 16);
			byte[] iv = new byte[16];
			sRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + body.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException("encryption failed", e);
		}
	}
}
