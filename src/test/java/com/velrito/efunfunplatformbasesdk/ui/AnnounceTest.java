package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.webkit.WebView;

import com.velrito.efunfunplatformbasesdk.listener.VelritoAnnounceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

/** The announce page shows the given address in its WebView and reports its closing. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest extends AccountJourney {

	@Test
	public void theAnnouncePageLoadsTheAddressAndReportsItsClosing() throws Exception {
		startGame();
		List<Object> closed = new ArrayList<Object>();
		VelritoBasePlatform.getInstance().velritoAnnounce(game, "http://mobile.game-portal.example/notice.html",
				new VelritoAnnounceListener() {
					@Override
					public void announceActivityClose(Activity activity, int code) {
						closed.add(activity);
						closed.add(code);
					}
				});
		VelritoAnnounceActivity screen = opened(game, VelritoAnnounceActivity.class);
		// The view is looked up by resource name, as in the shared helpers.
		WebView page = (WebView) screen.findViewById(screen.getResources().getIdentifier("eff_announce_webview", "id", screen.getPackageName()));
		assertEquals("http://mobile.game-portal.example/notice.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());

		tap(screen, "eff_announce_close");
		assertEquals(2, closed.size());
		assertSame(screen, closed.get(0));
		// The close button reports code 0, together with the screen itself.
		assertEquals(0, closed.get(1));
		assertTrue(screen.isFinishing());
	}
}
