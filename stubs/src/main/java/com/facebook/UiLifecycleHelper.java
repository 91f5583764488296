// Stand-in for the Facebook Android SDK 3.x lifecycle helper (the SDK is not here): between
// onCreate and onDestroy it hands the state changes of the active session to the activity's
// callback. Left out: everything else (login results in onActivityResult, saving and restoring
// the session, app events, native dialogs); the other lifecycle calls do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (callback != null) {
			Session.activeSessionCallbacks.add(callback);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		Session.activeSessionCallbacks.remove(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
