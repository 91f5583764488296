package com.velrito.exception;

public class SDNotEnouchSpaceException extends Exception {

	/**
	 * Carries only a message; no cause is chained.
	 */
	public SDNotEnouchSpaceException(String message) {
		super(message);
	}
}
