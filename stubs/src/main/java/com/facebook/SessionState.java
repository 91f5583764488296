// Stand-in for the Facebook Android SDK 3.x session states (the SDK is not here). Left out: the
// states of a token loaded from the cache and of a failed login (the stand-in's never fails).
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
