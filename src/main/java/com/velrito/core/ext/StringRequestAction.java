package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

import org.json.JSONObject;

/**
 * Base for actions whose requests return plain text; JSON responses are ignored unless a
 * subclass overrides jsonRequestHandle.
 */
public abstract class StringRequestAction extends BaseAction {

	public StringRequestAction(Context context) {
		super(context);
	}

	/**
	 * Empty: a JSON response reaching this action is dropped unless a subclass overrides this.
	 */
	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestType) {

	}
}
