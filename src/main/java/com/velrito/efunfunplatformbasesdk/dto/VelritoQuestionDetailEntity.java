package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a customer-service question. type is "0" for a reply from the service and "1"
 * for the user's own text.
 */
public class VelritoQuestionDetailEntity {
	private String content;
	private String uname;
	private String type;
	private String date;

	public VelritoQuestionDetailEntity(String content, String uname, String type, String date) {
		this.content = content;
		this.uname = uname;
		this.type = type;
		this.date = date;
	}

	/**
	 * An entry of answerList, with the keys of the question itself; uname may be missing, as the
	 * caller fills it in for the user's messages.
	 */
	public VelritoQuestionDetailEntity(JSONObject item) throws JSONException {
		this.content = item.getString("content");
		// Unlike the other keys, a missing uname gives "" instead of throwing JSONException.
		this.uname = item.optString("uname");
		this.type = item.getString("type");
		// The date comes from the "ctime" key.
		this.date = item.getString("ctime");
	}

	public String getContent() {
		return content;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}
}
