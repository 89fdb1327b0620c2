/*
 * Checked exception that carries an optional numeric error code and reason phrase alongside its
 * own message; getMessage and toString both render "Error <code>: <message>".
 */
package com.intel.context.exception;

public final class RestException extends Exception {
	private static final long serialVersionUID = -8690533975590617968L;
	private int errorCode;
	private String message;
	private String reasonPhrase;

	public RestException(String message) {
		this.message = message;
	}

	public RestException(int errorCode, String reasonPhrase, String message) {
		this.errorCode = errorCode;
		this.message = message;
		this.reasonPhrase = reasonPhrase;
	}

	public RestException(String message, Throwable originalCause) {
		super(message, originalCause);
		this.message = message;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final String getReasonPhrase() {
		return reasonPhrase;
	}

	/**
	 * The code stays 0 when a constructor without it is used, so new RestException("timeout")
	 * reads "Error 0: timeout".
	 */
	@Override
	public final String getMessage() {
		return "Error " + errorCode + ": " + message;
	}

	@Override
	public final String toString() {
		return getMessage();
	}
}
