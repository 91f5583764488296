/*
 * Posts a Facebook feed story through the SDK's feed dialog and reports the result to the callback
 * held by VelritoBasePlatform. onCreate copies title, caption, description, link and picture from
 * the intent into postParams and calls publishFeedDialog at once. If no session is open, loginFB
 * opens one for publishing and isPublishStory is set; onSessionStateChange then shows the dialog
 * once the session opens, or reports a result when a login fails. UiLifecycleHelper receives the
 * lifecycle calls so the SDK sees activity results and saved state.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class VelritoFacebookShareActivity extends VelritoBaseView {

	private static final String TAG = "FacebookShareActivity";

	/**
	 * These are the permissions requested by openForPublish in loginFB.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_stream");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Saved in onSaveInstanceState and restored in onCreate; it is cleared when the token is
	 * updated while the session is open.
	 */
	private boolean pendingPublishReauthorization = false;
	protected UiLifecycleHelper uiHelper;
	protected boolean isPublishStory = false;
	/**
	 * 输入分享的标题
	 */
	private String title;
	/**
	 * 输入分享的3行副标题，如果没有或更新可不填。
	 */
	private String caption;
	/**
	 * 输入分享的文字描述
	 */
	private String description;
	/**
	 * 输入分享的跳转链接
	 */
	private String link;
	/**
	 * 输入分享的图片链接，显示在标题左方，可不填。
	 */
	private String pictureUrl;
	private Bundle postParams;
	private Session currentSession;
	private SessionTracker sessionTracker;
	private final int FEED_DIALOG_TYPE = 2;
	private int feedType;
	/**
	 * Runs on the main looper. A message with what 10 means success, 11 means cancel, and any
	 * other value means failure. Every path calls onResult and then finishes the activity.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				showToast(getResString("velrito_fb_share_sucess"));
				VelritoBasePlatform.getInstance().getFbCallback().onResult(true);
			} else if (msg.what == 11) {
				showToast(getResString("velrito_fb_share_cancel"));
				VelritoBasePlatform.getInstance().getFbCallback().onResult(false);
			} else {
				showToast(getResString("velrito_fb_share_fail"));
				VelritoBasePlatform.getInstance().getFbCallback().onResult(false);
			}
			finish();
		}

	};
	/**
	 * Shared by SessionTracker and uiHelper, and forwards every state change to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void loginFB() {

		// start Facebook Login
		if (sessionTracker == null) {
			// Created on the first login and reused after that.
			sessionTracker = new SessionTracker(this, callback, null, false);
		}

		currentSession = sessionTracker.getSession();
		// A missing or closed session is replaced by a new one built from the app_id string
		// resource and made the active session.
		if (currentSession == null || currentSession.getState().isClosed()) {
			sessionTracker.setSession(null);
			Session session = new Session.Builder(this).setApplicationId(
					getString(getResources().getIdentifier("app_id", "string", getPackageName())))
					.build();
			Session.setActiveSession(session);
			currentSession = session;
		}
		if (!currentSession.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			if (openRequest != null) {
				openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				openRequest.setPermissions(PERMISSIONS);
				// SUPPRESS_SSO makes the SDK use its web login instead of single sign-on through
				// the installed Facebook app.
				openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				currentSession.openForPublish(openRequest);
			}
		}
	}

	private void publishFeedDialog() {
		Session session = Session.getActiveSession();
		// An open session shows the dialog now. Otherwise the publish is marked pending and
		// loginFB starts; the dialog then opens from onSessionStateChange.
		if (session != null && session.getState().isOpened()) {
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(),
					Session.getActiveSession(), postParams))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							Message msg = Message.obtain();
							// Completing without a post_id counts as a cancel (11), as does a
							// cancellation exception; any other error sends 12.
							if (error == null) {
								String postId = values.getString("post_id");
								if (postId != null) {
									VelritoLog.i(TAG, "postId= " + postId);
									msg.what = 10;
								} else {
									msg.what = 11;
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								msg.what = 11;
							} else {
								msg.what = 12;
							}
							handler.sendMessage(msg);
						}

					}).build();
			feedDialog.show();
		} else {
			feedType = FEED_DIALOG_TYPE;
			isPublishStory = true;
			loginFB();
		}
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY,
					false);
		}
		title = getIntent().getStringExtra("title");
		caption = getIntent().getStringExtra("caption");
		description = getIntent().getStringExtra("description");
		link = getIntent().getStringExtra("link");
		pictureUrl = getIntent().getStringExtra("picture");
		postParams = new Bundle();
		postParams.putString("name", title);
		postParams.putString("caption", caption);
		postParams.putString("description", description);
		postParams.putString("link", link);
		postParams.putString("picture", pictureUrl);
		publishFeedDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		uiHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onResume() {
		// Forces landscape before super.onResume runs.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		Session session = Session.getActiveSession();
		// Re-runs the state handler on resume, so a publish still pending after login continues
		// even if no callback arrived.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		uiHelper.onSaveInstanceState(outState);
	}

	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			if (pendingPublishReauthorization
					&& state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				pendingPublishReauthorization = false;
			}
			if (state.isOpened()) {
				if (isPublishStory) {
					// The flag is cleared before publishFeedDialog runs, so later state changes
					// don't reopen the dialog.
					isPublishStory = false;
					publishFeedDialog();
				}
			}
		} else if (state.isClosed()) {
			VelritoLog.i(TAG, "Logged out...");
			if (isPublishStory) {
				// The login for the pending publish was cancelled or failed: the caller gets its
				// result, and the handler finishes.
				isPublishStory = false;
				handler.sendEmptyMessage(exception instanceof FacebookOperationCanceledException ? 11 : 12);
			} else {
				// A closed session with no pending publish finishes without calling the callback.
				finish();
			}
		}
	}

	/**
	 * This screen sends no Form requests, so both handlers do nothing.
	 */
	@Override
	public void requestSuccess(Form params) {

	}

	@Override
	public void requestFail(Form params) {

	}

}
