/*
 * Checked exception that carries a failed cipher or file step with its message and cause.
 */
package com.lannozo.jaguar.ereader.utilities;

public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
