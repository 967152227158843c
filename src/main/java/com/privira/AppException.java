/*
 * Records which of three kinds of failure ended a request, so callers can branch on getStatus()
 * instead of on exception types.
 */
package com.privira;

/**
 * A failed request: getStatus() tells a network or I/O failure (IOException) from a bad reply
 * (an HTTP error status, or a body that does not parse).
 */
public class AppException extends Exception {

	public enum EnumException {
		IOException, HttpException, ParseException
	}

	private final EnumException status;

	public AppException(EnumException status, String message, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public EnumException getStatus() {
		return status;
	}

}
