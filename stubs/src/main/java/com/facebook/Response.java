// Stand-in for the Facebook Android SDK 3.x Graph API response (the SDK is not here): the
// project only receives it. Left out: every member (graph object, error, connection).
package com.facebook;

public class Response {

	Response() {
	}
}
