package com.velrito.view;

import android.content.Context;

public class ResLoader {

	/**
	 * Looks a string up by resource name in the app package.
	 */
	public static String getString(Context context, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}
}
