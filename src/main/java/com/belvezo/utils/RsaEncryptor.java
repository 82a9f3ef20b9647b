/*
 * Encrypts short strings with a built-in RSA public key and returns Base64 text. initPublicKey
 * must run before encrypt, which throws InvalidKeyException while the key is null.
 */
package com.belvezo.utils;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {
	private static String TAG = "RsaEncryptor";
	private static RSAPublicKey publicKey;
	private static RSAPrivateKey privateKey;
	private static Boolean lock = false;

	public static String encrypt(String data) throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {

		if (publicKey == null) {
			throw new InvalidKeyException("RSA public key is not initialized");
		}
		// PKCS#1 v1.5 padding limits the input to the modulus size minus 11 bytes; longer data
		// makes doFinal throw IllegalBlockSizeException. data.getBytes() uses the platform
		// charset.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] output = cipher.doFinal(data.getBytes());
		// DEFAULT inserts line breaks, which ApiClient strips before putting the value in a
		// header.
		return Base64.encodeToString(output, Base64.DEFAULT);
	}

	private static PublicKey buildPublicKey(byte[] publicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
		// Requests the "BC" provider by name. If that provider is absent, getInstance throws,
		// initPublicKey logs the failure, and the key stays null.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
		return keyFactory.generatePublic(keySpec);
	}

	public static void initPublicKey() {
		try {
			if (publicKey != null && privateKey != null) {
				return;
			}
			// The null check is repeated under the shared lock so that concurrent callers parse
			// the key only once.
			synchronized (lock) {
				if (publicKey == null) {
					// The string is a Base64-encoded X.509 public key encoding, which
					// buildPublicKey turns into a key.
					byte[] pubBytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCspE8Nhl6XebGznfxHGO/qVe2aK38ue+Hkoq8rSDN/yUEQGV3JrWRJMS9i6w/yCskgYhSdTc808/cAXDmHgs/TWCX0Pe7ly5jKSw3mGHX5irSPsNIAoxTOHbhT1lU2Q5gliGoutigFg58VbLSO09pg/ALhu6zgl29fFk4CAKD7BwIDAQAB", Base64.DEFAULT);
					publicKey = (RSAPublicKey) buildPublicKey(pubBytes);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "RSA加密初始化失败", e);
		}
	}
}
