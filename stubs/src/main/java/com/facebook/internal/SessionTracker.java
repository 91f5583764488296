// Stand-in for the Facebook Android SDK 3.x session tracker (the SDK is not here): it holds a
// session, or gives the active one when it holds none. Left out: tracking; it never calls the
// callback (the project creates it with startTracking false and gets its session changes from
// UiLifecycleHelper), and startTracking/stopTracking.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
	private Session session;

	public SessionTracker(Context context, Session.StatusCallback callback, Session session,
			boolean startTracking) {
		this.session = session;
	}

	public Session getSession() {
		return session != null ? session : Session.getActiveSession();
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
