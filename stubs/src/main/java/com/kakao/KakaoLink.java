// Stand-in for the Kakao SDK's KakaoTalk link (the SDK and KakaoTalk are not here): sending a
// message prints it and keeps it in KakaoLink.lastMessage, so that a test can read what was
// sent. Left out: the app key check, opening KakaoTalk (or the market), and every member the
// project doesn't call.
package com.kakao;

import android.content.Context;

public class KakaoLink {

	/** The last message sent, as built by KakaoTalkLinkMessageBuilder.build() (JSON). */
	public static volatile String lastMessage;

	private KakaoLink() {
	}

	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(String linkMessage, Context context) {
		lastMessage = linkMessage;
		System.out.println("KakaoLink sendMessage " + linkMessage);
	}
}
