package com.lanritec.cws.exception;

/**
 * Checked base exception for CWS errors, so callers must catch or declare it, unlike the unchecked
 * CwsNonSupportedType.
 */
public class CwsException extends Exception {
	private static final long serialVersionUID = 1L;

public CwsException() {
}

/**
 * @param msg the detail message
 */
public CwsException(String msg) {
	super(msg);
}

/**
 * @param cause the cause
 */
public CwsException(Throwable cause) {
	super(cause);
}

/**
 * @param msg the detail message
 * @param cause the cause
 */
public CwsException(String msg, Throwable cause) {
	super(msg, cause);
}

}
