package com.lanritec.cws.exception;

import com.lanritec.cws.bean.ValidationRule;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CwsServiceException extends CwsException {
	private static final long serialVersionUID = 1L;

	private List<String> messages;
	private String operation;
	private String reason;
	/**
	 * Stays 0 when never set, and 0 is then what toString and the ErrorId property report.
	 */
	private long errorId;

    private List<ValidationRule> validationErrors;


    public CwsServiceException() {
    }

    /**
     * @param msg the detail message
     */
    public CwsServiceException(String msg) {
    	super(msg);
    }

    /**
     * @param cause the cause
     */
    public CwsServiceException(Throwable cause) {
    	super(cause);
    }

    /**
     * @param msg the detail message
     * @param cause the cause
     */
    public CwsServiceException(String msg, Throwable cause) {
    	super(msg, cause);
    }

	/**
	 * @return the errorId
	 */
	@JsonProperty("ErrorId")
	public long getErrorId() {
		return errorId;
	}

	/**
	 * @param errorId the errorId to set
	 */
	public void setErrorId(long errorId) {
		this.errorId = errorId;
	}

	/**
	 * @return the messages
	 */
	@JsonProperty("Messages")
	public List<String> getMessages() {
		return messages;
	}

	/**
	 * @param messages the messages to set
	 */
	public void setMessages(List<String> messages) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list show
		// through getMessages.
		this.messages = messages;
	}

	/**
	 * @return the operation
	 */
	@JsonProperty("Operation")
	public String getOperation() {
		return operation;
	}

	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * @return the reason
	 */
	@JsonProperty("Reason")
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
     * @return the validationErrors
     */
	@JsonProperty("ValidationErrors")
    public List<ValidationRule> getValidationErrors() {
        return validationErrors;
    }

    /**
     * @param validationErrors the validationErrors to set
     */
    public void setValidationErrors(List<ValidationRule> validationErrors) {
        this.validationErrors = validationErrors;
    }

	/* (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	@Override
	public String toString() {
        // Shows only errorId and reason; the detail message, messages and validationErrors are
        // left out. A reason that was never set prints as "ErrorId: 0 - null".
        StringBuilder sb = new StringBuilder("ErrorId: "); //$NON-NLS-1$
        sb.append(errorId);
        sb.append(" - ");
        sb.append(reason);
        return sb.toString();
	}
}
