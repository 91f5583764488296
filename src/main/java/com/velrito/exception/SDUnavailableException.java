package com.velrito.exception;

public class SDUnavailableException extends Exception {

	/**
	 * Carries only a message; no cause is chained.
	 */
	public SDUnavailableException(String message) {
		super(message);
	}
}
