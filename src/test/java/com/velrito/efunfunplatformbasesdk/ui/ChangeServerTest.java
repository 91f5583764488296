package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;

import host.Accounts;
import host.GameServers;

/** The logged-in user sees the stand-in's servers with their state, is told a closed one's notice, and changes to an open one. */
@RunWith(RobolectricTestRunner.class)
public class ChangeServerTest extends AccountJourney {

	@Test
	public void theUserPicksAnOpenServerAndTheChoiceIsReportedAndSaved() throws Exception {
		Accounts.Account account = registerAndLogIn("player09", "secret9");
		// Server "2" is put under maintenance with this notice, so the list must mark it and
		// picking it must show the notice.
		GameServers.maintain("2", "2서버는 오후 6시까지 점검합니다");

		List<VelritoServerInfo> chosen = new ArrayList<VelritoServerInfo>();
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		platform.velritoChangeService(game, platform.getUser(), new VelritoChangeServiceListener() {
			@Override
			public void changeSuccess(VelritoServerInfo server) {
				chosen.add(server);
			}
		});
		VelritoChangeServiceActivity screen = opened(game, VelritoChangeServiceActivity.class);
		GridView grid = (GridView) screen.findViewById(screen.getResources().getIdentifier("eff_services", "id", screen.getPackageName()));
		assertTrue(until(() -> grid.getChildCount() == 2));
		assertEquals("1서버", ((TextView) grid.getChildAt(0)).getText().toString());
		// A server under maintenance shows its state after its name; an open one shows the name
		// alone.
		assertEquals("2서버 (점검 중)", ((TextView) grid.getChildAt(1)).getText().toString());

		// Idling the main looper lets work posted by the click, such as the toast, run before the
		// checks.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2서버는 오후 6시까지 점검합니다", toast());
		// A closed server is never chosen: no callback, and the screen stays open.
		assertTrue(chosen.isEmpty());
		assertFalse(screen.isFinishing());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, chosen.size());
		assertEquals("1", chosen.get(0).getServerid());
		assertTrue(screen.isFinishing());
		// The choice is stored twice: as the device's local server and as the user's server.
		assertEquals("1", platform.getLocalServerInfo(game).getServerid());
		assertEquals("1", new VelritoUserServiceHelp().getUserServer(game, account.userid).getServerInfo().getServerid());

		// A failed list, then its retry; then a reply without a list while a server is stored.
		platform.velritoChangeService(game, platform.getUser(), null);
		// This time the listener is null; the screen must still open and load the list.
		VelritoChangeServiceActivity again = opened(game, VelritoChangeServiceActivity.class);
		GridView services = (GridView) again.findViewById(again.getResources().getIdentifier("eff_services", "id", again.getPackageName()));
		View noData = again.findViewById(again.getResources().getIdentifier("eff_service_no_data", "id", again.getPackageName()));
		assertTrue(until(() -> services.getChildCount() == 2));
		// requestFail and requestSuccess are called directly with a type 7 form, so the screen's
		// reply handling runs without the server.
		Form form = new Form();
		form.setRequestType(7);
		form.setData(new HashMap<String, Object>());
		again.requestFail(form);
		assertEquals(View.VISIBLE, noData.getVisibility());
		// Tapping the no-data view retries the list: the grid shows again and the view hides.
		noData.performClick();
		assertTrue(until(() -> services.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, noData.getVisibility());
		// A success reply with code 2002 and no list keeps the screen open on the no-data view.
		form.getData().put("code", "2002");
		again.requestSuccess(form);
		assertFalse(again.isFinishing());
		assertEquals(View.VISIBLE, noData.getVisibility());
	}
}
