package com.velrito.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Queues string requests. The map of the GET forms goes out as HTTP headers; the other forms send
 * headers and a form-encoded body.
 */
public class StringRequestHttp {

	/**
	 * No timeout is given, so the request keeps Volley's default retry policy.
	 */
	public static void runStringRequest(RequestQueue queue, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers) {
		queue.add(createRequest(Request.Method.GET, url, listener,
				errorListener, headers, null));
	}

	public static void runStringRequest(RequestQueue queue, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			int timeOut) {
		StringRequest request = createRequest(Request.Method.GET, url,
				listener, errorListener, headers, null);
		// timeOut is in milliseconds, with 0 retries: a single attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
		queue.add(request);
	}

	/**
	 * Volley sends the params as a body only for methods that carry one, such as POST and PUT.
	 */
	public static void runStringRequset(RequestQueue queue, String url,
			int method, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			Map<String, ?> params) {
		queue.add(createRequest(method, url, listener, errorListener,
				headers, params));
	}

	public static void runStringRequset(RequestQueue queue, String url,
			int method, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			Map<String, ?> params, int timeOut) {
		StringRequest request = createRequest(method, url, listener,
				errorListener, headers, params);
		request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
		queue.add(request);
	}

	private static StringRequest createRequest(int method, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			Map<String, ?> params) {
		// Converted once, at creation, the same way as JSON requests, so null and non-string
		// values are treated alike.
		final Map<String, String> headerMap = JsonObjectRequestHttp.toStringMap(headers);
		final Map<String, String> paramMap = JsonObjectRequestHttp.toStringMap(params);
		// Request encodes getParams as the form body with its own content type.
		return new StringRequest(method, url, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				if (headerMap == null)
					return super.getHeaders();
				return headerMap;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Null or empty params mean Volley sends no body.
				return paramMap;
			}
		};
	}
}
