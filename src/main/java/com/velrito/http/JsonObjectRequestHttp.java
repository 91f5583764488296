package com.velrito.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Queues JSON requests. The map of the GET forms goes out as HTTP headers; the other forms send
 * headers and a form-encoded body.
 */
public class JsonObjectRequestHttp {

	private static final String PARAMS_ENCODING = "UTF-8";

	/**
	 * No timeout is given, so the request keeps Volley's default retry policy.
	 */
	public static void runJsonObjectRequest(RequestQueue queue, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers) {
		queue.add(createRequest(Request.Method.GET, url, listener,
				errorListener, headers, null));
	}

	public static void runJsonObjectRequest(RequestQueue queue, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			int timeOut) {
		JsonObjectRequest request = createRequest(Request.Method.GET, url,
				listener, errorListener, headers, null);
		// timeOut is in milliseconds. With 0 retries and a backoff of 1 there is a single attempt;
		// for example, 15000 gives one 15 s try.
		request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
		queue.add(request);
	}

	/**
	 * Works for any method. Volley writes the form body only for methods that carry one, such as
	 * POST and PUT.
	 */
	public static void runJsonObjectRequset(RequestQueue queue, String url,
			int method, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			Map<String, ?> params) {
		queue.add(createRequest(method, url, listener, errorListener,
				headers, params));
	}

	public static void runJsonObjectRequset(RequestQueue queue, String url,
			int method, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			Map<String, ?> params, int timeOut) {
		JsonObjectRequest request = createRequest(method, url, listener,
				errorListener, headers, params);
		// A single attempt with timeOut milliseconds, as in the GET form.
		request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
		queue.add(request);
	}

	private static JsonObjectRequest createRequest(int method, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, ?> headers,
			Map<String, ?> params) {
		// Values become strings here, in new maps, so later changes to the caller's maps don't
		// reach the request.
		final Map<String, String> headerMap = toStringMap(headers);
		final Map<String, String> paramMap = toStringMap(params);
		return new JsonObjectRequest(method, url, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Without headers, JsonObjectRequest's own headers are used.
				if (headerMap == null)
					return super.getHeaders();
				return headerMap;
			}

			// JsonRequest sends only its JSON string body, so the form body is built here.
			@Override
			public String getBodyContentType() {
				// This content type is declared even when paramMap is null and no body is sent.
				return "application/x-www-form-urlencoded; charset="
						+ PARAMS_ENCODING;
			}

			@Override
			public byte[] getBody() {
				if (paramMap == null)
					return null;
				return encodeParams(paramMap);
			}
		};
	}

	/**
	 * Pairs are joined by '&', with keys and values URL-encoded. For example, {a="1 2", b="x&y"}
	 * gives a=1+2&b=x%26y, in the map's own order.
	 */
	private static byte[] encodeParams(Map<String, String> params) {
		StringBuilder encoded = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (encoded.length() > 0)
					encoded.append('&');
				encoded.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING));
				encoded.append('=');
				// Values are never null here, because toStringMap turned a null value into the
				// text "null".
				encoded.append(URLEncoder.encode(entry.getValue(), PARAMS_ENCODING));
			}
			return encoded.toString().getBytes(PARAMS_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Encoding not supported: "
					+ PARAMS_ENCODING, e);
		}
	}

	/**
	 * Package-private so that StringRequestHttp shares it. Null in gives null out, which callers
	 * take as "use the defaults". For example, 5 becomes "5" and null becomes "null".
	 */
	static Map<String, String> toStringMap(Map<String, ?> map) {
		if (map == null)
			return null;
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			result.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return result;
	}
}
