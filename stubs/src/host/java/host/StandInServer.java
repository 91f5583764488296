// Stand-in for the servers the game talks to (account platform, update files, pay, tracker): one
// JDK HTTP server on 127.0.0.1:80 (and :8018 for the tracker, :443 over TLS for the https URLs),
// reached through the host names the code already uses (the hosts file stubs/hosts, given as
// -Djdk.net.hosts.file). It keeps what it is sent in memory and answers from that. It is no
// rebuild of the real servers: each endpoint answers in the format its client reads, nothing more.
package host;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static StandInServer running;

	/** Each request received, as "METHOD host path?query", oldest first. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Machine ids the ad endpoint has recorded a use for, with their counts. */
	final Map<String, Integer> adUses = new HashMap<String, Integer>();

	private final HttpServer http;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * The key and certificate the HTTPS port answers with (host mobile.sdkplatform.example); the JVM is
	 * told to trust the same file through -Djavax.net.ssl.trustStore (pom.xml, stubs/start).
	 */
	static final String TLS_KEYSTORE = "stubs/tls-standin.p12";
	static final String TLS_PASSWORD = "standin";

	/** Starts the server once per process, on port 80, on the tracker's port 8018 and on 443 over TLS. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer(80);
			HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 8018), 50);
			tracker.createContext("/", running::handle);
			tracker.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", running::handle);
			https.start();
		}
		return running;
	}

	private static SSLContext tls() throws IOException {
		try (FileInputStream in = new FileInputStream(TLS_KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, TLS_PASSWORD.toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, TLS_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static final class Call {
		final HttpExchange exchange;
		final String host;
		final String path;
		final Map<String, String> query;
		final Map<String, String> form;

		Call(HttpExchange exchange, byte[] body) {
			this.exchange = exchange;
			String h = exchange.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			path = exchange.getRequestURI().getPath();
			query = parse(exchange.getRequestURI().getRawQuery());
			form = parse(new String(body, StandardCharsets.UTF_8));
		}

		String method() {
			return query.get("method");
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		String param(String name) {
			return form.containsKey(name) ? form.get(name) : query.get(name);
		}

		private static Map<String, String> parse(String text) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			if (text == null || text.isEmpty()) {
				return values;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				try {
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
					values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IllegalArgumentException | IOException e) {
					values.put(pair, "");
				}
			}
			return values;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Call call = new Call(exchange, body);
			received.add(exchange.getRequestMethod() + " " + call.host + exchange.getRequestURI());
			route(call);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", "error");
		} finally {
			exchange.close();
		}
	}

	/** Each area of the servers answers the calls that are its own and returns true for them. */
	private void route(Call call) throws IOException {
		if (!(adUse(call) || Tracker.answer(this, call) || Accounts.answer(this, call) || UpdateFiles.answer(this, call)
				|| FindBack.answer(this, call) || CustomerService.answer(this, call) || GameServers.answer(this, call)
				|| Pay.answer(this, call))) {
			send(call.exchange, 404, "text/plain", "not found");
		}
	}

	/** Records an ad use for the machine and answers with how many it holds for it. */
	private boolean adUse(Call call) throws IOException {
		if (!(call.host + call.path).equals("madv.sdkplatform.example/mobileAdv.do")) {
			return false;
		}
		String machine = call.param("machineid");
		int count;
		synchronized (adUses) {
			count = adUses.containsKey(machine) ? adUses.get(machine) + 1 : 1;
			adUses.put(machine, count);
		}
		send(call.exchange, 200, "application/json; charset=utf-8", "{\"code\":1000,\"uses\":" + count + "}");
		return true;
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80");
		Thread.currentThread().join();
	}
}
