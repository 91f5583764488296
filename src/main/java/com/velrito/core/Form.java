package com.velrito.core;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of one request as handed to observers: the request type, the action's data map and
 * whether the request succeeded.
 */
public class Form implements Serializable {

	/**
	 * Fixed, so serialized forms stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int requestType;
	/**
	 * To serialize a Form, this map and its values must be serializable too.
	 */
	private Map<String, Object> data;
	private boolean success;

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
