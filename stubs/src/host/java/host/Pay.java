// Stand-in for the pay area of the platform servers: whether a guest must bind before paying, the
// pay list with its pictures, the web pay page, and the Google Play pay server (order, deliver,
// resend). The pay items, the Google Play products, the orders and the coins delivered live in
// memory for the life of the process. Each call is answered from what it sends and that state:
// signatures are checked with the keys the app holds (its strings eff_key_0..2), a purchase is
// checked against the store's signature and the order it names, and an order is delivered once.
// Left out: the web pay itself (the page only shows what it was asked for), refunds, other stores.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
	static final String HOST = "pay.game-portal.example";
	/** The keys the app signs with (strings eff_key_0, eff_key_1, eff_key_2). */
	private static final String ORDER_KEY = "dukr-order-7f3a91";
	private static final String DELIVER_KEY = "dukr-deliver-c25e08";
	private static final String RESEND_KEY = "dukr-resend-49bd6e";

	/** An entry of the pay list: a way to pay on the web pay page, with the colour of its picture. */
	public static final class PayItem {
		public final String goldcode;
		public final String areacode;
		final int color;

		public PayItem(String goldcode, String areacode, int color) {
			this.goldcode = goldcode;
			this.areacode = areacode;
			this.color = color;
		}
	}

	/** A Google Play product of the game: its price in won and the coins it gives. */
	public static final class Product {
		public final String sku;
		public final String price;
		public final int coins;

		Product(String sku, String price, int coins) {
			this.sku = sku;
			this.price = price;
			this.coins = coins;
		}
	}

	/** An order the pay server opened for a user on a game server; delivered once, for one purchase. */
	public static final class Order {
		public final String oid;
		public final String userid;
		public final String serverid;
		/** The Google order delivered for it, or null. */
		public volatile String googleOrderId;
		public volatile String sku;

		Order(String oid, String userid, String serverid) {
			this.oid = oid;
			this.userid = userid;
			this.serverid = serverid;
		}
	}

	/** Whether guests are told to bind an account before paying. */
	public static volatile boolean guestsBindFirst = true;
	/** The pay list, in the order it is given. */
	public static final List<PayItem> payItems = new ArrayList<PayItem>();
	/** By SKU. */
	public static final Map<String, Product> products = new LinkedHashMap<String, Product>();
	/** By order id. */
	public static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Coins delivered, by user id. */
	public static final Map<String, Integer> coins = new HashMap<String, Integer>();

	static {
		payItems.add(new PayItem("CREDITCARD", "KR", 0x1e88e5));
		payItems.add(new PayItem("PHONEBILL", "KR", 0xfb8c00));
		payItems.add(new PayItem("GIFTCARD", "KR", 0x8e24aa));
		String[][] table = { { "dukr.coin.60", "1200", "60" }, { "dukr.coin.300", "5900", "300" },
				{ "dukr.coin.600", "11000", "600" }, { "dukr.coin.1200", "22000", "1200" },
				{ "dukr.coin.3000", "55000", "3000" }, { "dukr.coin.6000", "110000", "6000" },
				{ "dukr.coin.12000", "220000", "12000" } };
		for (String[] row : table) {
			products.put(row[0], new Product(row[0], row[1], Integer.parseInt(row[2])));
		}
	}

	private static int nextOrder = 1;

	static boolean answer(StandInServer server, StandInServer.Call call) throws IOException {
		String where = call.host + call.path + "?" + call.method();
		if (where.equals("mobile.game-portal.example/guessLogin.do?popUp")) {
			guestPermission(call);
		} else if ((call.host + call.path).equals("egdc.game-portal.example/jsp/andMgLang.jsp")) {
			payList(call);
		} else if (where.equals(HOST + "/googlePay.do?order")) {
			order(call);
		} else if (where.equals(HOST + "/googlePay.do?deliver")) {
			deliver(call, false);
		} else if (where.equals(HOST + "/googlePay.do?resend")) {
			deliver(call, true);
		} else if (where.equals(HOST + "/webPay.do?payPage")) {
			webPayPage(call);
		} else if (call.host.equals(HOST) && call.path.startsWith("/pic/") && call.path.endsWith(".png")) {
			picture(call);
		} else {
			return false;
		}
		return true;
	}

	// ---- the state, for this area and the tests

	/** Opens an order for the user on the game server. */
	public static synchronized Order order(String userid, String serverid) {
		Order order = new Order("DUKR" + System.currentTimeMillis() + String.format("%04d", nextOrder++), userid, serverid);
		orders.put(order.oid, order);
		return order;
	}

	public static synchronized int coinsOf(String userid) {
		Integer n = coins.get(userid);
		return n == null ? 0 : n;
	}

	// ---- the calls

	/** "1" when the user is a guest who must bind an account first. */
	private static void guestPermission(StandInServer.Call call) throws IOException {
		Accounts.Account account;
		synchronized (Accounts.class) {
			account = Accounts.accounts.get(call.param("uid"));
		}
		boolean bindFirst = account == null || (guestsBindFirst && "1".equals(account.state));
		reply(call, Accounts.json("status", bindFirst ? "1" : "0"));
	}

	private static void payList(StandInServer.Call call) throws IOException {
		Accounts.Account account;
		synchronized (Accounts.class) {
			account = Accounts.accounts.get(call.param("userid"));
		}
		if (account == null || !"DUKR".equals(call.param("gamecode"))) {
			reply(call, Accounts.json("code", "91001"));
			return;
		}
		StringBuilder items = new StringBuilder();
		synchronized (Pay.class) {
			for (PayItem item : payItems) {
				items.append(items.length() == 0 ? "" : ",").append(Accounts.json("goldcode", item.goldcode,
						"goldpic_url", "http://" + HOST + "/pic/" + item.goldcode + ".png",
						"gold_url", "http://" + HOST + "/webPay.do?method=payPage&glodCode=" + item.goldcode,
						"areacode", item.areacode));
			}
		}
		reply(call, "{\"code\":\"91000\",\"infoArr\":[" + items + "]}");
	}

	/** Authorization: Base64 of uid:gameCode:sv:ts:sign:velrito. */
	private static void order(StandInServer.Call call) throws IOException {
		String[] f = decode(call.param("authorization")).split(":", -1);
		if (f.length != 6 || !"velrito".equals(f[5])) {
			reply(call, Accounts.json("code", "2002"));
			return;
		}
		String uid = f[0], game = f[1], sv = f[2], ts = f[3], sign = f[4];
		String token = tokenOf(uid + game + ts + ORDER_KEY);
		if (!token.equals(call.param("token")) || !Accounts.md5(uid + sv + ";" + ORDER_KEY + token + ts).equals(sign)) {
			reply(call, Accounts.json("code", "2002"));
			return;
		}
		boolean known;
		synchronized (Accounts.class) {
			known = Accounts.accounts.containsKey(uid) && Accounts.server(sv) != null;
		}
		if (!known || !"DUKR".equals(game)) {
			reply(call, Accounts.json("code", "2001"));
			return;
		}
		reply(call, Accounts.json("code", "2000", "oid", order(uid, sv).oid));
	}

	/**
	 * Deliver authorization: Base64 of uid:orderId:oid:gameCode:sv:sku:sku:status:money:ts:sign:json:signature:velrito;
	 * a resend leaves out oid (the purchase's payload names it). Answers 3000 when delivered now,
	 * 3001 when this purchase was delivered before.
	 */
	private static void deliver(StandInServer.Call call, boolean resend) throws IOException {
		String key = resend ? RESEND_KEY : DELIVER_KEY;
		String[] f = decode(call.param("authorization")).split(":", -1);
		int count = resend ? 13 : 14;
		if (f.length != count || !"velrito".equals(f[count - 1])) {
			reply(call, Accounts.json("code", "3002"));
			return;
		}
		int i = 0;
		String uid = f[i++], googleOrder = f[i++];
		String oid = resend ? null : f[i++];
		String game = f[i++], sv = f[i++], sku = f[i++], sku2 = f[i++], status = f[i++], money = f[i++], ts = f[i++],
				sign = f[i++], oj = f[i++], sg = f[i++];
		String token = resend ? tokenOf(uid + sv + sku + sku2 + money + status + ts + googleOrder + key)
				: tokenOf(uid + sku + ts + sku2 + status + money + sv + oid + googleOrder + key);
		String signed = resend ? Accounts.md5(uid + sv + googleOrder + sku + ";" + status + money + key + token + ts + oj + sg)
				: Accounts.md5(sku + googleOrder + oid + ";" + sv + money + status + key + token + ts + oj + sg);
		if (!token.equals(call.param("token")) || !signed.equals(sign) || !"DUKR".equals(game)) {
			reply(call, Accounts.json("code", "3002"));
			return;
		}

		String json = decode(oj);
		String payloadOid;
		try {
			JSONObject purchase = new JSONObject(json);
			payloadOid = decode(purchase.optString("developerPayload"));
			if (!storeSignature(json).equals(decode(sg)) || !sku.equals(purchase.optString("productId"))
					|| !sku.equals(sku2) || !googleOrder.equals(purchase.optString("orderId"))
					|| purchase.optInt("purchaseState", -1) != 0 || !"1".equals(status)
					|| (!resend && !payloadOid.equals(oid))) {
				reply(call, Accounts.json("code", "3004"));
				return;
			}
		} catch (JSONException e) {
			reply(call, Accounts.json("code", "3004"));
			return;
		}

		String code;
		synchronized (Pay.class) {
			Product product = products.get(sku);
			Order order = orders.get(payloadOid);
			if (product == null || !product.price.equals(money)) {
				code = "3005";
			} else if (order == null || !order.userid.equals(uid) || !order.serverid.equals(sv)) {
				code = "3003";
			} else if (googleOrder.equals(order.googleOrderId)) {
				code = "3001";
			} else if (order.googleOrderId != null) {
				code = "3003";
			} else {
				order.googleOrderId = googleOrder;
				order.sku = sku;
				coins.put(uid, coinsOf(uid) + product.coins);
				code = "3000";
			}
		}
		reply(call, code.equals("3000") ? Accounts.json("code", code, "epoint", money) : Accounts.json("code", code));
	}

	/** The web pay page: what was asked for, for a live session of the user. */
	private static void webPayPage(StandInServer.Call call) throws IOException {
		String uid = call.param("uid");
		Accounts.Session session;
		synchronized (Accounts.class) {
			session = Accounts.sessions.get(decode(call.param("sessionID")));
		}
		String body;
		if (session == null || !session.account.userid.equals(uid)) {
			body = "<p>세션이 만료되었습니다. 다시 로그인해 주세요.</p>";
		} else {
			body = "<p>" + html(call.param("scName")) + " / " + html(call.param("roleName")) + "</p>"
					+ "<p>" + html(call.param("glodCode")) + " 결제</p>";
		}
		StandInServer.send(call.exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<title>결제</title></head><body>" + body
				+ "<button onclick=\"closeView.close()\">닫기</button></body></html>");
	}

	/** The picture of a pay item: a square of its colour. */
	private static void picture(StandInServer.Call call) throws IOException {
		String goldcode = call.path.substring("/pic/".length(), call.path.length() - ".png".length());
		Integer color = null;
		synchronized (Pay.class) {
			for (PayItem item : payItems) {
				if (item.goldcode.equals(goldcode)) {
					color = item.color;
				}
			}
		}
		if (color == null) {
			StandInServer.send(call.exchange, 404, "text/plain", "not found");
			return;
		}
		byte[] png = png(64, color);
		call.exchange.getResponseHeaders().set("Content-Type", "image/png");
		call.exchange.sendResponseHeaders(200, png.length);
		call.exchange.getResponseBody().write(png);
		call.exchange.getResponseBody().close();
	}

	// ---- helpers

	private static String tokenOf(String text) {
		return Accounts.md5(text).substring(7, 23).toLowerCase();
	}

	/** The store stand-in's signature of a purchase: Base64 of its SHA-256. */
	private static String storeSignature(String json) {
		try {
			// Google Play signs purchase data with the app's RSA key; this stub uses an unkeyed
			// SHA-256 digest instead.
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String base64) {
		try {
			return new String(Base64.getMimeDecoder().decode(base64 == null ? "" : base64.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(StandInServer.Call call, String json) throws IOException {
		StandInServer.send(call.exchange, 200, "application/json; charset=utf-8", json);
	}

	/** A square PNG of one colour (RGB, 8 bits). */
	private static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < size; y++) {
			z.write(0);
			for (int x = 0; x < size; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int n) {
		out.write(n >>> 24);
		out.write(n >>> 16);
		out.write(n >>> 8);
		out.write(n);
	}
}
