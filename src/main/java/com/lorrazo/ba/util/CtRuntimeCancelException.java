/*
 * Unchecked exception for a cancelled operation. Because it extends CtRuntimeException, a handler
 * for that type also catches cancellations unless it checks for this subclass first.
 */
package com.lorrazo.ba.util;

/**
 * Runtime exception thrown when an operation is cancelled
 *
 */
public class CtRuntimeCancelException extends CtRuntimeException {

	private static final long serialVersionUID = -1273223116570415161L;

	public CtRuntimeCancelException() {
		super();
	}

	public CtRuntimeCancelException(String detailMessage) {
		super(detailMessage);
	}

	public CtRuntimeCancelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CtRuntimeCancelException(Throwable throwable) {
		super(throwable);
	}
}
