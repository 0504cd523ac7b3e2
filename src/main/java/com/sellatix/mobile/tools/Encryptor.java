/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging the ciphertext
 * as Base64 text. Both directions build the same key: the fixed key string is hashed with SHA1,
 * and the Base64 form of that digest becomes the password for PBKDF2WithHmacSHA1 with the fixed
 * salt, 65536 iterations and a 128-bit output. The same 16-byte iv is used on every call. Because
 * nothing varies between calls, decrypt reverses the output of encrypt, and null input yields null
 * in both directions.
 */
package com.sellatix.mobile.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

	private static String key = "ENCRYPTION_KEY_PLACEHOLDER";
	private static String salt = "SALT_PLACEHOLDER";
	/**
	 * Sixteen bytes, the AES block size that CBC needs for its IV.
	 */
	private static byte iv[] = {(byte)0xcf, (byte)0xc5, 0xd, (byte)0xd5, 0x60, 0x24, (byte)0xb9, 0x28, 
				(byte)0xc7, (byte)0x87, 0x5b, (byte)0xe7, (byte)0xc0, 0x19, 0x71, (byte)0xdf};
	
	/**
	 * Length in bits of the derived key; 128 bits give a 16-byte AES-128 key.
	 */
	private static int mKeyLength = 128;
	private static int mBase64Mode = Base64.DEFAULT;
	private static int mIterationCount = 65536;
	private static String mAlgorithm = "AES/CBC/PKCS5Padding";
	private static String mCharsetName = "UTF8";
	private static String mSecretKeyType = "PBKDF2WithHmacSHA1";
	private static String mDigestAlgorithm = "SHA1";
	private static String mSecureRandomAlgorithm = "SHA1PRNG";
	
	/**
	 * @param plainText
	 * @return base64Encode (TEXT)
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static String encrypt(String plainText) throws UnsupportedEncodingException, NoSuchAlgorithmException, 
		NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, 
		BadPaddingException, IllegalBlockSizeException {
		String encrytedBase64Encoded = null;
		
		if (plainText != null) {
			SecureRandom secureRandom = SecureRandom.getInstance(mSecureRandomAlgorithm);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			
			SecretKey secretKey = getSecretKey(hashTheKey(key));
			byte[] plainTextBytes = plainText.getBytes(mCharsetName);
					
			Cipher cipher = Cipher.getInstance(mAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec, secureRandom);
			
			// PKCS5 pads up to the next whole 16-byte block and always adds at least one byte: a
			// 5-byte text gives 16 bytes (24 Base64 characters), and a 16-byte text gives 32.
			byte[] encryptedBytes = cipher.doFinal(plainTextBytes);
			// Base64.DEFAULT breaks long output into lines; decrypt decodes with the same mode.
			encrytedBase64Encoded = Base64.encodeToString(encryptedBytes, mBase64Mode);
		}
		
		return encrytedBase64Encoded;
	}
	/**
	 * @param encrypted
	 * @return plainTextDecrypted (String)
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static String decrypt(String encrypted) throws UnsupportedEncodingException, NoSuchAlgorithmException, 
		InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		String plainTextDeCrypted = null;
		
		if (encrypted != null) {
			SecureRandom secureRandom = SecureRandom.getInstance(mSecureRandomAlgorithm);
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			
			// Text that is not valid Base64 throws IllegalArgumentException here, before any key
			// work.
			byte[] encryptedBytes = Base64.decode(encrypted, mBase64Mode);
			
			SecretKey secretKey = getSecretKey(hashTheKey(key));
			Cipher cipher = Cipher.getInstance(mAlgorithm);

			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec, secureRandom);
			
			// A wrong key or altered ciphertext usually fails here with BadPaddingException.
			byte[] encryptedBytesDecrypted = cipher.doFinal(encryptedBytes);
			
			plainTextDeCrypted = new String(encryptedBytesDecrypted);
		}
		
		return plainTextDeCrypted;
	}
	
	private static SecretKey getSecretKey(char[] key) throws NoSuchAlgorithmException, 
		UnsupportedEncodingException, InvalidKeySpecException {
		
		SecretKeyFactory factory = SecretKeyFactory.getInstance(mSecretKeyType);
		
		// 128 ist die minimale Schlüssellänge
		KeySpec spec = new PBEKeySpec(key, salt.getBytes(mCharsetName), mIterationCount, mKeyLength);
		
		// Derives the key from the UTF8 salt bytes with 65536 iterations; nothing is cached, so
		// every encrypt and decrypt call pays this cost.
		SecretKey tmp = factory.generateSecret(spec);
		
		// Keeps only the raw derived bytes and wraps them again as the key handed to the cipher.
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), mAlgorithm);
		
		return secret; 
	}
	
	/**
	 * Turns the key string into the PBKDF2 password: its UTF8 bytes are hashed to a 20-byte SHA1
	 * digest, which is Base64-encoded without padding characters.
	 */
	private static char[] hashTheKey(String psw) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md;
		md = java.security.MessageDigest.getInstance(mDigestAlgorithm);
		md.update(psw.getBytes(mCharsetName));

		byte byteData[] = md.digest();

		// Hash Base64-kodiert als Schlüssel verwenden
		return Base64.encodeToString(byteData, Base64.NO_PADDING).toCharArray();
	}
}
