package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valvivik.kr.dukr.MainActivity;

/** The server list comes from the version XML's sections. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerListTest {

	@Test
	public void serversListsBothSections() throws Exception {
		MainActivity activity = UpdateFlow.launch();
		// The list is polled until a server name appears, because it is filled only after the
		// version XML has been read.
		UpdateFlow.until("the version XML is read", () -> activity.getServers().contains("1서버"));

		JSONArray servers = new JSONObject(activity.getServers()).getJSONArray("servers");
		// The order follows the XML sections, so section 1's server comes first.
		assertEquals(2, servers.length());
		JSONObject first = servers.getJSONObject(0);
		assertEquals("1", first.getString("id"));
		assertEquals("1서버", first.getString("name"));
		// ip holds the host and the port together in one string.
		assertEquals("game1.game-portal.example:9001", first.getString("ip"));
		assertEquals("0", first.getString("state"));
		assertEquals("원활", first.getString("str"));
		assertEquals("1", first.getString("section"));
		JSONObject second = servers.getJSONObject(1);
		assertEquals("2서버", second.getString("name"));
		// The state and its text come together from the XML: 2 with its own text here, 0 with
		// another for the first server.
		assertEquals("2", second.getString("state"));
		assertEquals("혼잡", second.getString("str"));
	}
}
