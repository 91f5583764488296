// Stand-in for the Kakao SDK's KakaoTalk link message builder (the SDK is not here): it
// collects text, image (url, width, height) and app button text, rejects empty ones with a
// KakaoParameterException, and builds them into a JSON string
// {"text", "image": {"src", "width", "height"}, "appButton": {"text"}}. Left out: links, web
// buttons, the size limits of the real service, and the real message format.
package com.kakao;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoTalkLinkMessageBuilder {
	private final JSONObject message = new JSONObject();

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		if (text == null || text.length() == 0) {
			throw new KakaoParameterException("text is empty");
		}
		put(message, "text", text);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height)
			throws KakaoParameterException {
		if (src == null || src.length() == 0 || width <= 0 || height <= 0) {
			throw new KakaoParameterException("bad image: " + src + " " + width + "x" + height);
		}
		JSONObject image = new JSONObject();
		put(image, "src", src);
		put(image, "width", width);
		put(image, "height", height);
		put(message, "image", image);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text) throws KakaoParameterException {
		if (text == null || text.length() == 0) {
			throw new KakaoParameterException("app button text is empty");
		}
		JSONObject button = new JSONObject();
		put(button, "text", text);
		put(message, "appButton", button);
		return this;
	}

	public String build() {
		return message.toString();
	}

	private static void put(JSONObject o, String key, Object value) throws KakaoParameterException {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new KakaoParameterException(e.getMessage());
		}
	}
}
