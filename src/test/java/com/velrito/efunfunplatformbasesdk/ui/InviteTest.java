package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alterio.common.inface.SDKManager;
import com.kakao.KakaoLink;

/** The invite code goes out through KakaoTalk, LINE and e-mail as the game asks for each. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends AccountJourney {

	@Test
	public void kakaoGetsTheCodeTheImageAndTheGameButton() throws Exception {
		startGame();
		KakaoLink.lastMessage = null;
		SDKManager.invoke("krShareKakao", "K7Q2");
		assertTrue(until(() -> KakaoLink.lastMessage != null));
		JSONObject message = new JSONObject(KakaoLink.lastMessage);
		assertTrue(message.getString("text"), message.getString("text").contains("코드：K7Q2\r\n"));
		assertTrue(message.getJSONObject("image").getString("src").startsWith("https://lh3.googleusercontent.com/"));
		assertEquals(string(game, "game_name"), message.getJSONObject("appButton").getString("text"));
	}

	@Test
	public void lineOpensItsMessageUrl() throws Exception {
		startGame();
		SDKManager.invoke("krShareLine", "L5M1");
		assertTrue(until(() -> shadowOf(game).peekNextStartedActivity() != null));
		Intent line = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		String url = line.getDataString();
		assertTrue(url, url.startsWith("http://line.me/R/msg/text/?"));
		String text = URLDecoder.decode(url.substring(url.indexOf('?') + 1), "UTF-8");
		assertTrue(text, text.contains("코드：L5M1\r\n") && text.endsWith("details?id=com.valvivik.kr.dukr"));
	}

	@Test
	public void theMailDialogShowsTheCodeAndItsButtonWritesTheMail() throws Exception {
		startGame();
		SDKManager.invoke("krShareEmail", "E3X9");
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertNotNull(message);
		assertTrue(message.getText().toString().endsWith("코드：E3X9"));
		confirm();
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("댄스업 추천", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("코드：E3X9\r\n"));
	}
}
