package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

/**
 * Base for actions whose requests return JSON; string responses are ignored.
 */
public abstract class JsonRequestAction extends BaseAction {

	public JsonRequestAction(Context context) {
		super(context);
	}

	/**
	 * Empty: a string response reaching this action is dropped.
	 */
	@Override
	public void stringRequestHandle(String result, int requestType) {

	}
}
