package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No Google sign-in is offered (the login screen hides its button), so this screen only goes
 * back to the login screen with the login type it was given.
 */
public class VelritoGoogleLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, VelritoLoginActivity.class);
		// The login type is passed back unchanged, so the login screen opens as it was asked to.
		intent.putExtra("logintype", getIntent().getStringExtra("logintype"));
		startActivity(intent);
		// Finishing keeps this screen out of the back stack.
		finish();
	}
}
