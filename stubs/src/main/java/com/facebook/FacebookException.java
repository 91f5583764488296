// Stand-in for the Facebook Android SDK 3.x base exception (the SDK is not here). Left out: the
// other constructors.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
