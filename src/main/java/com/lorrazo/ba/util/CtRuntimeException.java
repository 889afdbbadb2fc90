/*
 * Unchecked exception used in this package, for example by CryptoUtil.decrypt when decryption
 * fails; the constructors pass the message and cause straight to RuntimeException.
 */
package com.lorrazo.ba.util;

/**
 * user-defined runtime exception
 *
 */
public class CtRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -4746226492222665536L;

	public CtRuntimeException() {
		super();
	}

	public CtRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public CtRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CtRuntimeException(Throwable throwable) {
		super(throwable);
	}
	
}
