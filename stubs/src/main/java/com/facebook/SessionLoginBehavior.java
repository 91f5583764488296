// Stand-in for the Facebook Android SDK 3.x login behaviours (the SDK is not here); the
// stand-in session only prints it. Left out: SSO_ONLY.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
