// Stand-in for the Facebook Android SDK 3.x Graph user (the SDK is not here). Left out: every
// field but the id (name, link, birthday, the GraphObject map).
package com.facebook.model;

public interface GraphUser {

	String getId();
}
