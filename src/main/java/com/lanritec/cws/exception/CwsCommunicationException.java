package com.lanritec.cws.exception;

/**
 * An instance of this exception is thrown when the communication with the
 * CWS service fails: an I/O error, or an HTTP status that is not 2XX or 3XX
 * and carries no error body of the service.
 * 
 */
public class CwsCommunicationException extends CwsException {
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String reason;
	private String response;

	public CwsCommunicationException() {
	}

	/**
	 * @param cause the cause
	 */
	public CwsCommunicationException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString() {
		if (getCause() != null) {
			return super.toString();
		}
		StringBuilder sb = new StringBuilder("StatusCode: "); //$NON-NLS-1$
		sb.append(statusCode);
		sb.append(" - ");
		sb.append(reason);
		return sb.toString();
	}
}
