/*
 * Triple-DES string encryption plus MD5 and hex helpers. encode builds a one-off key from random
 * alphanumerics interleaved with the current timestamp and encrypts the text. Its output is
 * "[ENC]" followed by the key hex and the ciphertext hex mixed together. decrypt takes the 48 key
 * digits back from fixed positions and reverses the encryption. Every key and ciphertext passes
 * between bytes and uppercase hex through toHex and hexToBytes.
 */
package com.lorrazo.ba.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

// 加密解密
public final class CryptoUtil {

	private static byte[] randomSplit = new byte[] { 1, 3, 5, 7, 9, 2, 4 };
	private static byte[] dateSplit = new byte[] { 1, 3, 3, 3, 3, 1, 3 };

	private static String CIPHER_ALGORITHM = "DESede"; // 加密算法
	private static String CHARSET = "UTF-8";

	private static String desEncrypt(String src, byte[] keybyte)
			throws Exception {
		Cipher c1 = Cipher.getInstance(CIPHER_ALGORITHM);
		SecretKey deskey = new SecretKeySpec(keybyte, CIPHER_ALGORITHM);
		c1.init(Cipher.ENCRYPT_MODE, deskey);
		byte[] srcb = src.getBytes(CHARSET);
		byte[] dstb = c1.doFinal(srcb);
		return toHex(dstb);
	}

	public static String md5Hex(byte[] bytes) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(bytes);
			return toHex(md5.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the file in 64 KB chunks; any failure, such as a missing file, prints the stack trace
	 * and returns null instead of throwing.
	 */
	public static String md5FileHex(String fname) {
		try {
			InputStream fis = new FileInputStream(fname);
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			byte[] buffer=new byte[64*1024]; 
			int numRead = 0; 
			while ((numRead = fis.read(buffer)) > 0) { 
				digest.update(buffer, 0, numRead); 
			} 
			fis.close(); 
			return toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int bt = 0; bt < bytes.length; bt++) {
			String hexString = Integer.toHexString(bytes[bt] & 0xff);
			// Single digits get a leading zero, so every byte is exactly two characters; byte 0x0A
			// becomes "0A" after upper-casing.
			if (hexString.length() == 1) {
				sb.append("0" + hexString);
			} else {
				sb.append(hexString);
			}
		}
		return sb.toString().toUpperCase();
	}

	public static byte[] hexToBytes(String s) throws Exception {
		// Uses two characters per byte; an odd trailing character is ignored, and a non-hex pair
		// throws NumberFormatException.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.parseInt(
					s.substring(2 * i, 2 * i + 2), 16) & 0xff);
		}
		return bytes;
	}

	public static String randomAlphanumeric(int count) {
		Random r = new SecureRandom();
		StringBuffer buffer = new StringBuffer();
		int randomInt = 0;
		for (int i = 0; i < count; i++) {
			do {
				// Draws a value in 32..125 and retries until it is a digit or letter. If nextInt
				// returns Integer.MIN_VALUE, Math.abs stays negative, so the value falls below 32
				// and is retried as well.
				randomInt = 32 + Math.abs(r.nextInt()) % 94;
			} while (!((randomInt >= 48 && randomInt <= 57)
					|| (randomInt >= 65 && randomInt <= 90) || (randomInt >= 97 && randomInt <= 122)));

			buffer.append((char) randomInt);
		}
		return buffer.toString();
	}

	public static String encryptWithKey(String aStr, String key)
			throws Exception {
		// The cut counts characters, while the key bytes come from getBytes in the platform
		// charset.
		if (key.length() > 24)
			key = key.substring(0, 24);

		return desEncrypt(aStr, key.getBytes());
	}

	// 加密
	public static String encode(String aStr) throws Exception {
		// Null, and text that already starts with "[ENC]" and is at least 48 long, are returned
		// unchanged.
		if (aStr != null && (aStr.length() < 48 || !aStr.startsWith("[ENC]"))) {
			byte[] rndBuf = randomAlphanumeric(24).getBytes();
			String keyStr = toHex(rndBuf);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS",
					Locale.US);
			String dateStr = fmt.format(new Date());
			int dateInd = 0;
			int randomInd = 0;
			String keyStr2 = "";
			String randomStr = "";
			String dateStr2 = "";
			// Takes slices of the random hex and of the 17-digit timestamp in turn, following the
			// two split tables, to build the hex key string.
			for (int i = 0; i < randomSplit.length; i++) {
				randomStr = keyStr.substring(randomInd, randomInd
						+ randomSplit[i]);
				keyStr2 += randomStr;
				dateStr2 = dateStr.substring(dateInd, dateInd + dateSplit[i]);
				keyStr2 += dateStr2;
				randomInd += randomSplit[i];
				dateInd += dateSplit[i];
			}

			byte[] tomb = hexToBytes(keyStr2);
			String encKey = desEncrypt(aStr, tomb);

			// After the prefix come key digits 0-8, the first half of the ciphertext hex, key
			// digits 8-16, the second half, then the rest of the key. A 32-digit ciphertext gives
			// 80 characters, and decrypt reads the ciphertext back from 8-24 and 32-48.
			String rtnStr = "[ENC]"
					+ keyStr2.substring(0, 8)
					+ encKey.substring(0, encKey.length() / 2)
					+ keyStr2.substring(8, 16)
					+ encKey.substring(encKey.length() / 2,
							encKey.length() - 0) + keyStr2.substring(16);
			return rtnStr;
		}
		return aStr;
	}

	// 去掉 [ENC] 前缀，短于 48 位的明文先加密
	public static String decode(String encStr) {
		String retString = encStr;
		if (encStr != null) {
			if (encStr.startsWith("[ENC]"))
				encStr = encStr.substring(5);
			else if (encStr.length() < 48) {
				try {
					if (encStr.length() != 0) {
						String tmpStr = encode(encStr);
						if (tmpStr.startsWith("[ENC]"))
							encStr = tmpStr.substring(5);
						else
							encStr = tmpStr;
					}
				} catch (Exception ex) {
					// If encoding fails, the input is returned as it was.
					encStr = retString;
				}
			}
		}
		return encStr;
	}

	public static String decrypt(String encStr) {
		// Null, or text shorter than the 48 key digits, is returned as is; leng is the length of
		// the ciphertext hex.
		if (encStr != null && encStr.length() >= 48) {
			if (encStr.startsWith("[ENC]"))
				encStr = encStr.substring(5);
			int leng = encStr.length() - 48;
			String encKey = encStr.substring(0, 8)
					+ encStr.substring(8 + leng / 2, 16 + leng / 2)
					+ encStr.substring(16 + leng);
			String encStr2 = encStr.substring(8, 8 + leng / 2)
					+ encStr.substring(16 + leng / 2, 16 + leng);
			String s = "";
			try {
				byte[] tomb = hexToBytes(encKey);
				Cipher c1 = Cipher.getInstance(CIPHER_ALGORITHM);
				SecretKey deskey = new SecretKeySpec(tomb, CIPHER_ALGORITHM);
				c1.init(Cipher.DECRYPT_MODE, deskey);
				byte[] bytes = hexToBytes(encStr2);
				byte[] deb = c1.doFinal(bytes);
				s = new String(deb, CHARSET);
				return s;
			} catch (Exception ex) {
				// Only the message is kept; the original exception is not attached as the cause.
				throw new CtRuntimeException(ex.getMessage());
			}
		} else
			return encStr;
	}
}
