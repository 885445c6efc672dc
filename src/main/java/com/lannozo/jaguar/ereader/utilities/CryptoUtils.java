/*
 * encrypt and decrypt differ only in the mode they pass to doCrypto. doCrypto builds an AES cipher
 * from the key string's UTF-8 bytes and reads the whole input into memory. It then transforms the
 * data in a single doFinal call and writes the result. Security and I/O failures both reach the
 * caller as CryptoException, with the original exception as its cause.
 */
package com.lannozo.jaguar.ereader.utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the downloaded e-papers with the app's 16-byte key. */
public class CryptoUtils {

	private static final String ALGORITHM = "AES";

	public static void encrypt(String key, File inputFile, File outputFile)
			throws CryptoException {
		doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
	}

	public static void decrypt(String key, File inputFile, File outputFile)
			throws CryptoException {
		doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
	}

	// The whole input is read before the output is written: a file may be
	// encrypted onto itself.
	private static void doCrypto(int cipherMode, String key, File inputFile,
			File outputFile) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The key's UTF-8 byte length must be 16, 24 or 32; any other length makes init throw,
			// and that surfaces as CryptoException.
			cipher.init(cipherMode, new SecretKeySpec(key.getBytes("UTF-8"),
					ALGORITHM));

			DataInputStream inputStream = new DataInputStream(
					new FileInputStream(inputFile));
			byte[] inputBytes = new byte[(int) inputFile.length()];
			try {
				inputStream.readFully(inputBytes);
			} finally {
				inputStream.close();
			}

			byte[] outputBytes = cipher.doFinal(inputBytes);

			// The output file is opened only after doFinal succeeds, so a cipher failure leaves it
			// untouched.
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			try {
				outputStream.write(outputBytes);
			} finally {
				outputStream.close();
			}
		} catch (GeneralSecurityException ex) {
			throw new CryptoException("Error encrypting/decrypting file", ex);
		} catch (IOException ex) {
			throw new CryptoException("Error encrypting/decrypting file", ex);
		}
	}
}
