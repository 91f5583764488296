/*
 * Base for observable network actions. Subclasses build requests with the getJsonRequest and
 * getStringRequest overloads, each of which calls requestBefore and then queues a Volley request
 * whose listeners carry the caller's requestType. On success the subclass's handle method runs; on
 * failure requestFailHandle runs. Either way, requestAfter packs requestType, the shared map and
 * the outcome into the Form data and notifies observers with it. changedNativeData runs the same
 * notification on the main thread for results that did not come through Volley.
 */
package com.velrito.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrito.http.JsonObjectRequestHttp;
import com.velrito.http.StringRequestHttp;
import com.velrito.utils.GlobalUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public abstract class BaseAction extends Observable {

	protected RequestQueue request;
	protected Map<String, Object> map = null;
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
	 * posts it.
	 */
	public android.os.Handler mHandler = new android.os.Handler(
			Looper.getMainLooper());
	protected Context context;

	/**
	 * Carries the request type and outcome so that requestAfter can be deferred onto mHandler.
	 */
	public class GActionRunnable implements Runnable {
		private int requestType;
		private boolean isSuccess;

		public GActionRunnable(int requestType, boolean isSuccess) {
			this.isSuccess = isSuccess;
			this.requestType = requestType;
		}

		@Override
		public void run() {
			requestAfter(requestType, isSuccess);
		}

	}

	private class GStringResponseListener implements
			Response.Listener<String> {
		private Object tag;

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		private int requestType;

		public GStringResponseListener(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void onResponse(String response) {
			stringRequestSuccess(response, requestType);

		}

	}

	/**
	 * Only the tag overload of getJsonRequest sets tag; when a tag is set, the three-argument
	 * jsonRequestHandle runs, and it does nothing unless a subclass overrides it.
	 */
	private class GJsonResponseListener implements
			Response.Listener<JSONObject> {

		private Object tag;

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		private int requestType;

		public GJsonResponseListener(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (tag != null)
				jsonRequestSuccess(response, requestType, tag);
			else
				jsonRequestSuccess(response, requestType);
		}

	}

	private class GErrorResponseListener implements Response.ErrorListener {

		private int requestType;

		public GErrorResponseListener(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			requestFail(error, requestType);
		}

	}

	protected Form data;

	public Toast toast;

	public BaseAction(Context context) {
		this.context = context;
		map = new HashMap<String, Object>();
		data = new Form();
	}

	/**
	 * Observable.notifyObservers only notifies after setChanged, so this reaches observers only
	 * when it is called right after setChanged, as requestAfter does.
	 */
	public void changedData() {
		notifyObservers(data);
	}

	public void changedNativeData(int requestType, boolean isSuccess) {
		mHandler.post(new GActionRunnable(requestType, isSuccess));
	}

	/**
	 * Clears and returns the same instance held in map, which requestAfter later passes to data,
	 * rather than allocating a new map.
	 */
	public Map<String, Object> getEmptyMap() {
		map.clear();
		return map;
	}

	public void getJsonRequest(String url, int requestType,
			Map<String, ?> headers) {
		requestBefore();
		// Both listeners are created for each call with this requestType, which is how a response
		// is routed back to the subclass under the same type.
		JsonObjectRequestHttp.runJsonObjectRequest(
				GlobalUtil.getRequestQueue(context), url,
				new GJsonResponseListener(requestType),
				new GErrorResponseListener(requestType), headers);
	}

	public void getJsonRequest(String url, int requestType,
			Map<String, String> headers, int timeOut) {
		requestBefore();
		JsonObjectRequestHttp.runJsonObjectRequest(
				GlobalUtil.getRequestQueue(context), url,
				new GJsonResponseListener(requestType),
				new GErrorResponseListener(requestType), headers, timeOut);
	}

	/**
	 * Overloads that take params send a POST with them as the form body; the others send a GET.
	 */
	public void getJsonRequest(String url, int requestType,
			Map<String, ?> headers, Map<String, ?> params) {
		requestBefore();
		JsonObjectRequestHttp.runJsonObjectRequset(
				GlobalUtil.getRequestQueue(context), url,
				Request.Method.POST, new GJsonResponseListener(requestType),
				new GErrorResponseListener(requestType), headers,params);
	}

	/**
	 * Same POST as the four-argument overload, with a timeout passed through to
	 * JsonObjectRequestHttp.
	 */
	public void getJsonRequest(String url, int requestType,
			Map<String, String> headers, Map<String, String> params, int timeOut) {
		requestBefore();
		JsonObjectRequestHttp.runJsonObjectRequset(
				GlobalUtil.getRequestQueue(context), url,
				Request.Method.POST, new GJsonResponseListener(requestType),
				new GErrorResponseListener(requestType), headers,params,timeOut);
	}

	public void getJsonRequest(String url, int requestType,
			Map<String, String> headers, Map<String, String> params, Object tag) {
		requestBefore();
		// A null tag leaves the listener on the two-argument handle path.
		GJsonResponseListener listener = new GJsonResponseListener(requestType);
		if (tag != null)
			listener.setTag(tag);
		JsonObjectRequestHttp.runJsonObjectRequset(
				GlobalUtil.getRequestQueue(context), url,
				Request.Method.POST, listener,
				new GErrorResponseListener(requestType), headers, params);
	}

	public Map<String, Object> getMap() {
		return map;

	}

	public void getStringRequest(String url, int requestType,
			Map<String, ?> headers) {
		requestBefore();
		StringRequestHttp.runStringRequest(
				GlobalUtil.getRequestQueue(context), url,
				new GStringResponseListener(requestType),
				new GErrorResponseListener(requestType), headers);

	}

	public void getStringRequest(String url, int requestType,
			Map<String, String> headers, int timeOut) {
		requestBefore();
		StringRequestHttp.runStringRequest(
				GlobalUtil.getRequestQueue(context), url,
				new GStringResponseListener(requestType),
				new GErrorResponseListener(requestType), headers, timeOut);

	}

	/**
	 * String POST counterpart; the response reaches stringRequestHandle as raw text.
	 */
	public void getStringRequest(String url, int requestType,
			Map<String, ?> headers, Map<String, ?> params) {
		requestBefore();
		StringRequestHttp.runStringRequset(
				GlobalUtil.getRequestQueue(context), url, Request.Method.POST,
				new GStringResponseListener(requestType),
				new GErrorResponseListener(requestType), headers, params);
	}

	public void getStringRequest(String url, int requestType,
			Map<String, String> headers, Map<String, String> params, int timeOut) {
		requestBefore();
		StringRequestHttp.runStringRequset(
				GlobalUtil.getRequestQueue(context), url, Request.Method.POST,
				new GStringResponseListener(requestType),
				new GErrorResponseListener(requestType), headers, params, timeOut);
	}

	public abstract void jsonRequestHandle(JSONObject jsonObject,
			int requestType);

	public void jsonRequestHandle(JSONObject jsonObject, int requestType,
			Object tag) {

	}

	/**
	 * The handle-then-requestAfter order lets jsonRequestHandle fill map before observers receive
	 * it.
	 */
	public void jsonRequestSuccess(JSONObject jsonObject, int requestType) {
		jsonRequestHandle(jsonObject, requestType);
		requestAfter(requestType, true);
	}

	public void jsonRequestSuccess(JSONObject jsonObject, int requestType,
			Object tag) {
		jsonRequestHandle(jsonObject, requestType, tag);
		requestAfter(requestType, true);
	}

	/**
	 * setChanged must come first, otherwise notifyObservers in changedData does nothing; the Form
	 * is overwritten in place, so every notification reuses the same data object.
	 */
	public void requestAfter(int requestType, boolean isSuccess) {
		setChanged();
		data.setRequestType(requestType);
		data.setData(map);
		data.setSuccess(isSuccess);
		changedData();
	}

	/**
	 * Called synchronously at the start of every request method, before the request is queued.
	 */
	public abstract void requestBefore();

	/**
	 * Failures notify observers too, with isSuccess false, after requestFailHandle has run.
	 */
	public void requestFail(VolleyError error, int requestType) {
		requestFailHandle(error, requestType);
		requestAfter(requestType, false);
	}

	public abstract void requestFailHandle(VolleyError error, int requestType);

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * One Toast is reused: later messages replace the text of the existing toast and show it again
	 * instead of stacking new toasts.
	 */
	public void showToast(CharSequence msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else
			toast.setText(msg);
		toast.show();
	}

	public abstract void stringRequestHandle(String result, int requestType);

	/**
	 * Subclass handling runs before notification, so observers see whatever stringRequestHandle
	 * put in map.
	 */
	public void stringRequestSuccess(String result, int requestType) {
		stringRequestHandle(result, requestType);
		requestAfter(requestType, true);
	}
}
