// Stand-in for the Facebook Android SDK 3.x Graph API request (the SDK is not here): only the
// "me" request, answered on the main thread from the session itself (the user's id; a session
// that isn't open gives no user). Left out: the network, other Graph paths and fields, batches,
// errors in the Response.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (session != null && session.isOpened()) {
					final String id = session.getUserId();
					user = new GraphUser() {
						@Override
						public String getId() {
							return id;
						}
					};
				}
				if (callback != null) {
					callback.onCompleted(user, new Response());
				}
			}
		});
	}
}
