package com.ralrorio.mylyn.core;

/**
 * A failed call of the RalroRio web service: the server's refusal or error message, or the reason
 * the connection failed.
 */
public class RalroRioClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public RalroRioClientException(String message) {
		super(message);
	}

	public RalroRioClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
