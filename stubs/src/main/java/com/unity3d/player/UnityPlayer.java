// Stand-in for the Unity engine's player (the engine is not rebuilt here): it keeps the members
// the launcher calls, shows a plain label as the game's view, and records every
// UnitySendMessage call so that the start and the tests can read what the game was told.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Every message sent to the game, as "gameObject|method|message", oldest first. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		super(context);
		TextView label = new TextView(context);
		label.setText("Unity player");
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(20, 40, 80));
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String call = gameObject + "|" + method + "|" + message;
		messages.add(call);
		System.out.println("UnitySendMessage " + call);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public View getView() {
		return this;
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
