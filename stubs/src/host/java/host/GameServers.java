// Stand-in for the game-server area of the platform servers: the server list the change-server
// screen shows, answered from the game servers the account area keeps (Accounts.servers, with
// their state and maintenance notice), and the app version check, answered from the newest release
// kept here. Signatures are checked with the values the client signs with.
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameServers {

	/** A release of the app, as the version check reports it. */
	public static final class Release {
		public volatile String version;
		public volatile String realVersion;
		public volatile String updateContent;
		public volatile String correctContent;
		public volatile long addtime;
		/** "1" when the update must be taken, else "0". */
		public volatile String ischeck = "0";
		public volatile String filePath;
	}

	/** The newest release of the app. */
	public static volatile Release newest = release("1.1", "새 캐릭터와 의상이 추가되었습니다", "접속 오류를 고쳤습니다",
			"http://update.game-portal.example/dukr-1.1.apk");

	/** The versions the version check was asked about, oldest first. */
	public static final List<String> versionChecks = new ArrayList<String>();

	/** The key the client signs the version check with. */
	private static final String VERSION_KEY = "GET/Updol.do/getVersionInfo_appandroid";

	static boolean answer(StandInServer server, StandInServer.Call call) throws IOException {
		String where = call.host + call.path + "?" + call.method();
		if (where.equals("api.gameportal.example/allGame.do?anListserver")) {
			serverList(call);
		} else if (where.equals("mobile.sdkplatform.example/Updol/anVerInfo.do?getAnAppVersionInfo")) {
			version(call);
		} else {
			return false;
		}
		return true;
	}

	/** Puts a game server under maintenance with the notice players see when they pick it. */
	public static void maintain(String serverid, String notice) {
		Accounts.GameServer server = Accounts.server(serverid);
		server.status = "1";
		server.noticeAlt = notice;
	}

	private static Release release(String version, String updateContent, String correctContent, String filePath) {
		Release release = new Release();
		release.version = version;
		release.realVersion = version;
		release.updateContent = updateContent;
		release.correctContent = correctContent;
		release.addtime = 1767225600000L;
		release.filePath = filePath;
		return release;
	}

	/** The game servers as a JSON array, sent as headers gamecode, timestamp and signature. */
	private static void serverList(StandInServer.Call call) throws IOException {
		if (!"DUKR".equals(call.header("gamecode"))
				|| !Accounts.md5("GET/allGame/listserver.do" + call.header("timestamp")).equals(call.header("signature"))) {
			reply(call, Accounts.json("code", 1006, "message", "bad request"));
			return;
		}
		StringBuilder list = new StringBuilder("[");
		synchronized (Accounts.class) {
			for (Accounts.GameServer server : Accounts.servers) {
				if (list.length() > 1) {
					list.append(',');
				}
				list.append(server.json());
			}
		}
		reply(call, list.append(']').toString());
	}

	/** The newest release, with a message that says whether the asking version is the newest. */
	private static void version(StandInServer.Call call) throws IOException {
		String asked = call.param("realVersionStr");
		if (!"DUKR".equals(call.param("gamecode"))) {
			reply(call, Accounts.json("code", "1001", "message", "no such game"));
			return;
		}
		if (!Accounts.md5(VERSION_KEY + call.param("timestamp") + asked).equals(call.param("signature"))) {
			reply(call, Accounts.json("code", "1006", "message", "bad signature"));
			return;
		}
		synchronized (versionChecks) {
			versionChecks.add(asked);
		}
		Release release = newest;
		String message = release.realVersion.equals(asked) ? "최신 버전입니다" : "새 버전 " + release.version + "이(가) 나왔습니다";
		reply(call, Accounts.json("code", "1000", "update_c", release.updateContent, "correct_c", release.correctContent,
				"addtime", release.addtime, "version", release.version, "ischeck", release.ischeck,
				"message", message, "realVersion", release.realVersion, "file_path", release.filePath));
	}

	private static void reply(StandInServer.Call call, String text) throws IOException {
		StandInServer.send(call.exchange, 200, "application/json; charset=utf-8", text);
	}
}
