package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valvivik.kr.dukr.MainActivity;

import host.StandInServer;
import host.UpdateFiles;

/** The server list under maintenance: the gate shows its message and every server's state is overridden. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerListMaintenanceTest {

	@Test
	public void maintenanceOverridesEachServerState() throws Exception {
		StandInServer.start();
		// This turns maintenance on in the served version XML.
		UpdateFiles.set("ismaintain", "1");
		MainActivity activity = UpdateFlow.launch();
		String notice = "서버 점검 중입니다. 잠시 후 다시 접속해 주세요";
		// The whole Korean notice is compared, exactly as the gate shows it.
		UpdateFlow.until("the maintenance message shows", () -> notice.equals(UpdateFlow.alertMessage()));

		JSONArray servers = new JSONObject(activity.getServers()).getJSONArray("servers");
		assertEquals(2, servers.length());
		// ServerListTest shows states 0 and 2 for these servers; under maintenance both read state
		// 1 and carry the notice as their text.
		for (int i = 0; i < 2; i++) {
			assertEquals("1", servers.getJSONObject(i).getString("state"));
			assertEquals(notice, servers.getJSONObject(i).getString("str"));
		}
	}
}
