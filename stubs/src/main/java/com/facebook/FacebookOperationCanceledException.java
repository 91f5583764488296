// Stand-in for the Facebook Android SDK 3.x "canceled by the user" exception (the SDK is not
// here). Left out: the other constructors.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
