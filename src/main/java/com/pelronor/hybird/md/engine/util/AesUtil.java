/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * unwrapped Base64. Both methods take the key and IV bytes from the same codeKey, print any
 * failure and return null.
 */
package com.pelronor.hybird.md.engine.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String ALGORITHM = "AES";


	@SuppressLint("TrulyRandom")
	public static String encrypt(String codeKey, String plaintext) {
		try {
			// The IV must be 16 bytes, so init succeeds only when codeKey encodes to exactly 16
			// bytes; longer key lengths still fail.
			SecretKeySpec key = new SecretKeySpec(codeKey.getBytes(), ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(codeKey.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] encrypted = cipher.doFinal(plaintext.getBytes());
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public static String decrypt(String codeKey, String cipherText) {
		// This is built outside the try, so a null or empty codeKey throws to the caller instead
		// of returning null.
		SecretKeySpec key = new SecretKeySpec(codeKey.getBytes(), ALGORITHM);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(codeKey.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
