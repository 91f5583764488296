package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The loading indicator of the SDK screens: layout loading_dialog, whose image velrito_loading
 * plays the frame animation anim/loading.
 */
public class VelritoLoadingDialog extends Dialog {

	public VelritoLoadingDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId("loading_dialog", "layout"));
		ImageView loading = (ImageView) findViewById(getId("velrito_loading", "id"));
		// The cast below holds only while anim/loading is a frame animation list.
		loading.setBackgroundResource(getId("loading", "anim"));
		((AnimationDrawable) loading.getBackground()).start();
	}

	/**
	 * Resources are found by name in the host package. A missing name gives 0, so the layout, id
	 * and anim must exist there.
	 */
	private int getId(String name, String type) {
		return getContext().getResources().getIdentifier(name, type,
				getContext().getPackageName());
	}
}
