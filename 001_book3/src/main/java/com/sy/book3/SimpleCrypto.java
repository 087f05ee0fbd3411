package com.sy.book3;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (stored book keys) to hex: AES-128/CBC with a key made from
 * the seed by SHA-256 and a random IV, which is written in front of the cipher text.
 */
public class SimpleCrypto {
	public static String encrypt(String seed, String clear) throws Exception {
		byte[] iv = new byte[16];
		// A fresh IV on every call, so the same text encrypts to different hex each time.
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(clear.getBytes("UTF-8"));
		// Layout is 16 IV bytes, then the cipher text. A 5-byte text pads to 16, giving 32 bytes,
		// or 64 hex digits.
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return toHex(out);
	}

	public static String decrypt(String seed, String hex) throws Exception {
		// Two hex digits make one byte. Fewer than 32 digits leaves no room for the IV, and
		// arraycopy throws.
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		byte[] iv = new byte[16];
		System.arraycopy(in, 0, iv, 0, 16);
		return new String(cipher(Cipher.DECRYPT_MODE, seed, iv).doFinal(in, 16, in.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
		byte[] key = new byte[16];
		// Only the first 16 of the 32 SHA-256 bytes are used, which makes an AES-128 key.
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 0, key, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buf) sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
