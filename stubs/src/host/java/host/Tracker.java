// Stand-in for the tracker server (tracker.example:8018): takes the tracker library's GET requests
// (/install, /track, /event, /purchase), keeps each one's fields in memory, prints it and answers
// 200 with how many requests it holds for that udid (the library reads only the status).
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
	private static final List<String> PATHS = Arrays.asList("/install", "/track", "/event", "/purchase");

	/** One tracking request as received: its path and its query fields. */
	public static final class Request {
		public final String path;
		public final Map<String, String> fields;

		Request(String path, Map<String, String> fields) {
			this.path = path;
			this.fields = fields;
		}

		@Override
		public String toString() {
			return path + " " + fields;
		}
	}

	/** Each tracking request received, oldest first. */
	public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	static boolean answer(StandInServer server, StandInServer.Call call) throws IOException {
		if (!call.host.equals("tracker.example") || !PATHS.contains(call.path)) {
			return false;
		}
		Request request = new Request(call.path, call.query);
		int count = 0;
		synchronized (requests) {
			requests.add(request);
			for (Request r : requests) {
				if (String.valueOf(r.fields.get("udid")).equals(call.query.get("udid"))) {
					count++;
				}
			}
		}
		System.out.println("[tracker] " + request);
		StandInServer.send(call.exchange, 200, "text/plain; charset=utf-8", "ok " + count);
		return true;
	}
}
