/*
 * Encrypts and decrypts strings with DES, turning text into UTF-8 bytes and the ciphertext into
 * Base64 without line breaks. encryptDES and decryptDES undo each other when given the same key.
 */
package com.zendeza.ccbad.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 本地敏感数据（姓名、身份证号、手机号、账本缓存）的DES加解密：DES/CBC/PKCS5Padding，
 * 密钥与IV都取密钥串的前8个字节（UTF-8），密文为Base64（NO_WRAP）文本。
 */
public class DesUtil {

	/** 本地存储使用的密钥（8个字符） */
	public static final String KEY = "ccbad#k1";

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	public static String encryptDES(String plainText, String key) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decryptDES(String cipherText, String key) throws Exception {
		byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	/**
	 * Each call builds a new Cipher, so concurrent callers share no cipher state. A key shorter
	 * than 8 UTF-8 bytes throws while the key or IV is built, and any bytes after the eighth are
	 * ignored.
	 */
	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
