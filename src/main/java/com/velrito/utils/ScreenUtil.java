package com.velrito.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views as fractions of the screen. Float sizes are fractions of the screen width or
 * height, int sizes are pixels. The view must already have layout params.
 */
public class ScreenUtil {

	/**
	 * Values for the direction of the single-margin setter; any other value changes no margin but
	 * still reapplies the params.
	 */
	private static final int MARGIN_TOP = 1;
	private static final int MARGIN_BOTTOM = 2;
	private static final int MARGIN_LEFT = 3;
	private static final int MARGIN_RIGHT = 4;

	/**
	 * Zero until setWidthAndHighByActivity runs, so every fraction-based setter gives 0 px before
	 * that.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Measures the activity's display again; called on create and after every rotation.
	 */
	public void setWidthAndHighByActivity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Read through the activity's window manager, so the size follows the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Reads the current resources on each call, unlike the no-argument getters, which return the
	 * last measured size.
	 */
	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public void setViewLayoutParams(View view, float width, float height) {
		// Fractions are truncated toward zero: 0.5 of a 1080 px width gives 540, and 0.333 gives
		// 359.
		setViewLayoutParams(view, (int) (width * screenWidth),
				(int) (height * screenHeight));
	}

	public void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public void setViewLayoutWidth(View view, float width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int) (width * screenWidth);
		view.setLayoutParams(lp);
	}

	/**
	 * Both sizes are fractions of the screen width.
	 */
	public void setViewLayoutByWidth(View view, float width, float height) {
		// Height also scales by width, so 0.2 by 0.2 stays square: 216 by 216 on a 1080 px wide
		// screen.
		setViewLayoutParams(view, (int) (width * screenWidth),
				(int) (height * screenWidth));
	}

	/**
	 * A square of the given side in pixels.
	 */
	public void setViewLayoutByHeight(View view, int height) {
		setViewLayoutParams(view, height, height);
	}

	/**
	 * Sets one margin: top and bottom are fractions of the screen height, left and right of the
	 * screen width.
	 */
	public void setViewLayoutMagin(View view, float margin, int direction) {
		// Throws ClassCastException if the parent layout does not give the view margin params.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		switch (direction) {
		case MARGIN_TOP:
			lp.topMargin = (int) (margin * screenHeight);
			break;
		case MARGIN_BOTTOM:
			lp.bottomMargin = (int) (margin * screenHeight);
			break;
		case MARGIN_LEFT:
			lp.leftMargin = (int) (margin * screenWidth);
			break;
		case MARGIN_RIGHT:
			lp.rightMargin = (int) (margin * screenWidth);
			break;
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Sets all four margins: left and right are fractions of the screen width, top and bottom of
	 * the screen height.
	 */
	public void setViewLayoutMagin(View view, float left, float top,
			float right, float bottom) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		lp.setMargins((int) (left * screenWidth), (int) (top * screenHeight),
				(int) (right * screenWidth), (int) (bottom * screenHeight));
		view.setLayoutParams(lp);
	}
}
