package com.lanritec.cws.exception;

/**
 * An instance of this exception is thrown in the event that a new type that is 
 * not supported is received.
 * 
 */
public class CwsNonSupportedType extends RuntimeException {
	/**
	 * Unchecked, so it can be thrown from methods that declare no exceptions.
	 */
	private static final long serialVersionUID = 1L;

	public CwsNonSupportedType() {
	}

	/**
	 * @param message the detail message
	 */
	public CwsNonSupportedType(String message) {
		super(message);
	}

	/**
	 * @param cause the cause
	 */
	public CwsNonSupportedType(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the detail message
	 * @param cause the cause
	 */
	public CwsNonSupportedType(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message the detail message
	 * @param cause the cause
	 * @param enableSuppression whether suppression is enabled
	 * @param writableStackTrace whether the stack trace is writable
	 */
	public CwsNonSupportedType(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		// Passing false for either flag skips recording suppressed exceptions or capturing the
		// stack trace, as Throwable defines.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
