package com.velrito.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class GlobalUtil {

	private static RequestQueue requestQueue;

	/**
	 * One queue for the whole process, built on the application context so it holds no activity.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		// Later calls ignore their context; the queue keeps the first caller's application
		// context.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}
}
