// Stand-in for the Facebook Android SDK 3.x audience of posts (the SDK is not here); the
// stand-in session only prints it. Left out: NONE, ONLY_ME and the native protocol names.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS, EVERYONE
}
