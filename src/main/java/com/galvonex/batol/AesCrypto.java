package com.galvonex.batol;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encoding of the values kept in preferences. encrypt returns the Base64 text that is stored;
 * decrypt takes the bytes already Base64-decoded by its caller. Empty or unreadable input gives "".
 */
public class AesCrypto {
	private static final byte[] KEY = "bmp.elib.key.128".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "bmp.elib.iv.0128".getBytes(StandardCharsets.US_ASCII);

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String encrypt(byte[] plain) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.DEFAULT);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(byte[] encrypted) {
		if (encrypted == null || encrypted.length == 0) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
