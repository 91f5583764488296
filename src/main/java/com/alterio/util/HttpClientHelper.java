package com.alterio.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHelper {

	/**
	 * Each call builds a new client; nothing is shared between callers.
	 */
	public static HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
