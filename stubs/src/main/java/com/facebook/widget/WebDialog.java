// Stand-in for the Facebook Android SDK 3.x web dialog (the SDK is not here): only the feed
// dialog, which shows nothing and completes on the main thread, by default with a post id
// ("<user id>_<time>") in "post_id"; after setCancelFeed(true) it completes with a
// FacebookOperationCanceledException instead. Left out: the WebView, other dialogs, errors other
// than cancel, and every member the project doesn't call.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static volatile boolean cancelFeed = false;

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	/** Whether the user cancels the next feed dialogs (false by default: they post). */
	public static void setCancelFeed(boolean cancel) {
		cancelFeed = cancel;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancelFeed) {
					System.out.println("Facebook feed dialog canceled");
					if (listener != null) {
						listener.onComplete(null,
								new FacebookOperationCanceledException("User canceled the feed dialog."));
					}
					return;
				}
				String userId = session == null ? null : session.getUserId();
				Bundle values = new Bundle();
				values.putString("post_id", userId + "_" + System.currentTimeMillis());
				System.out.println("Facebook feed posted " + values.getString("post_id") + " "
						+ (parameters == null ? "{}" : parameters.toString()));
				if (listener != null) {
					listener.onComplete(values, null);
				}
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
