// Stand-in for the update server (update.game-portal.example): it builds its resource packages at
// start from small files of its own (zips with config/version.txt, as the client reads it), serves
// them with Content-Length and Range (200/206/416), and answers the version XML with the MD5s of
// the files it serves. Resource version 1 is the package bundled in the app (assets/lwts/baseall.zip);
// version 2 needs one patch. The XML's values live in memory; tests and the start change them with
// set(key, value) and can damage a served file, cut a transfer or ignore Range to play a transfer that
// went wrong.
package host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class UpdateFiles {
	static final String HOST = "update.game-portal.example";
	static final String BASE = "http://" + HOST;

	/** Served files by path. */
	private static final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** The version XML's values, in document order. */
	private static final Map<String, String> xml = new LinkedHashMap<String, String>();
	private static final Set<String> damaged = new HashSet<String>();
	private static final Set<String> cut = new HashSet<String>();
	private static boolean ranges = true;

	static {
		// Resource version 1 (also bundled in the app), the patch to version 2, the extra package.
		Map<String, String> base = new LinkedHashMap<String, String>();
		base.put("res/base.txt", "base resources, version 1\n");
		Map<String, String> patch = new LinkedHashMap<String, String>();
		patch.put("res/patch2.txt", "patch resources, version 2\n");
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("res/ext/extra.txt", "extra package resources\n");

		Map<String, String> fullBase = new LinkedHashMap<String, String>(base);
		fullBase.putAll(patch);
		Map<String, String> full = new LinkedHashMap<String, String>(fullBase);
		full.putAll(extra);
		files.put("/res/base2.zip", zip(patch, "2"));
		files.put("/res/2.zip", zip(patch, "2"));
		files.put("/res/baseall.zip", zip(fullBase, "2"));
		files.put("/res/all.zip", zip(full, "2"));
		files.put("/res/extall.zip", zip(extra, null));
		files.put("/pic/pic1.png", picture(new Color(40, 110, 60)));

		xml.put("apkver", "1");
		xml.put("iver", "1");
		xml.put("apkurl", "https://play.google.com/store/apps/details?id=com.valvivik.kr.dukr");
		xml.put("dirbase", "/xuanqu/lwts/");
		xml.put("ismaintain", "0");
		xml.put("strmaintain", "서버 점검 중입니다. 잠시 후 다시 접속해 주세요");
		xml.put("isopen", "1");
		xml.put("stropen", "아직 서버가 열리지 않았습니다");
		xml.put("resver", "2");
		xml.put("allresver", "1");
		xml.put("resurl", BASE + "/res/");
		xml.put("allresurl", BASE + "/res/all.zip");
		xml.put("md5allres", md5("/res/all.zip"));
		xml.put("md5res2", md5("/res/2.zip"));
		xml.put("baseresurl", BASE + "/res/");
		xml.put("baseresver", "2");
		xml.put("baseallresver", "1");
		xml.put("baseallresurl", BASE + "/res/baseall.zip");
		xml.put("basemd5allres", md5("/res/baseall.zip"));
		xml.put("basemd5res2", md5("/res/base2.zip"));
		xml.put("extresurl", BASE + "/res/extall.zip");
		xml.put("extmd5", md5("/res/extall.zip"));
		xml.put("resdownurl", BASE + "/res/");
		xml.put("picurl", BASE + "/pic/");
		xml.put("picsize", "1");
		xml.put("md5pic1", md5("/pic/pic1.png"));
		xml.put("notice", "2번 리소스 업데이트\\n- 새 리소스가 추가되었습니다");
		xml.put("tips", "업데이트 중에는 앱을 끄지 마세요\\n추가 리소스는 게임 안에서 받을 수 있습니다");
		xml.put("section", "2");
		section(1, "1서버", "game1.game-portal.example:9001", "0", "원활", "1");
		section(2, "2서버", "game2.game-portal.example:9001", "2", "혼잡", "0");
		xml.put("uploadip", "upload.game-portal.example");
		xml.put("uploadport", "9100");
		xml.put("downloadip", "download.game-portal.example");
		xml.put("downloadport", "9200");
	}

	private static void section(int n, String name, String ip, String state, String stateText, String recommend) {
		xml.put("sectionname" + n, name);
		xml.put("sectionip" + n, ip);
		xml.put("sectionstate" + n, state);
		xml.put("sectionstatestr" + n, stateText);
		xml.put("sectionrecommend" + n, recommend);
		xml.put("sectionsortid" + n, String.valueOf(n));
	}

	/** Sets one value of the version XML, e.g. set("ismaintain", "1"). */
	public static synchronized void set(String key, String value) {
		xml.put(key, value);
	}

	/** From now on the named file (e.g. "base2.zip") is served with one byte changed. */
	public static synchronized void damage(String name) {
		damaged.add(name);
	}

	/** The next ranged request for the named file (e.g. "base2.zip") loses its connection halfway through the body. */
	public static synchronized void cut(String name) {
		cut.add(name);
	}

	/** From now on the Range header is ignored: every file is sent whole (200), as some servers do. */
	public static synchronized void ignoreRange() {
		ranges = false;
	}

	/** Serves every file as built again. */
	public static synchronized void repair() {
		damaged.clear();
	}

	static boolean answer(StandInServer server, StandInServer.Call call) throws IOException {
		if (!call.host.equals(HOST)) {
			return false;
		}
		if (call.path.equals("/version.xml")) {
			StandInServer.send(call.exchange, 200, "text/xml; charset=utf-8", versionXml());
			return true;
		}
		byte[] body;
		boolean cutNow;
		synchronized (UpdateFiles.class) {
			body = files.get(call.path);
			String name = call.path.substring(call.path.lastIndexOf('/') + 1);
			if (body != null && damaged.contains(name)) {
				body = body.clone();
				body[body.length / 2] ^= 0x5a;
			}
			cutNow = body != null && call.header("Range") != null && cut.remove(name);
		}
		if (body == null) {
			return false;
		}
		serve(call, body, call.path.endsWith(".png") ? "image/png" : "application/zip", cutNow);
		return true;
	}

	private static synchronized String versionXml() {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n");
		for (Map.Entry<String, String> e : xml.entrySet()) {
			out.append("\t<").append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(e.getKey()).append(">\n");
		}
		return out.append("</config>\n").toString();
	}

	/**
	 * The body whole (200), from the asked offset (206), or 416 when the offset is at or past the end;
	 * when cut, only half of it, and the connection is closed.
	 */
	private static void serve(StandInServer.Call call, byte[] body, String type, boolean cut) throws IOException {
		String range = ranges ? call.header("Range") : null;
		int from = 0;
		int status = 200;
		if (range != null) {
			Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range.trim());
			if (m.matches()) {
				long asked = Long.parseLong(m.group(1));
				if (asked >= body.length) {
					call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
					call.exchange.sendResponseHeaders(416, -1);
					return;
				}
				from = (int) asked;
				status = 206;
				call.exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			}
		}
		call.exchange.getResponseHeaders().set("Content-Type", type);
		call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		call.exchange.sendResponseHeaders(status, body.length - from);
		OutputStream out = call.exchange.getResponseBody();
		try {
			if (cut) {
				// Closing the exchange with bytes missing closes the connection.
				out.write(body, from, (body.length - from) / 2);
				out.flush();
				return;
			}
			out.write(body, from, body.length - from);
			out.close();
		} catch (IOException e) {
			// The client's size probes read the headers only and drop the connection.
		}
	}

	private static byte[] zip(Map<String, String> entries, String version) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			Set<String> dirs = new HashSet<String>();
			Map<String, String> all = new LinkedHashMap<String, String>();
			if (version != null) {
				all.put("config/version.txt", version);
			}
			all.putAll(entries);
			for (Map.Entry<String, String> e : all.entrySet()) {
				String name = e.getKey();
				for (int i = name.indexOf('/'); i >= 0; i = name.indexOf('/', i + 1)) {
					if (dirs.add(name.substring(0, i + 1))) {
						zip.putNextEntry(new ZipEntry(name.substring(0, i + 1)));
						zip.closeEntry();
					}
				}
				zip.putNextEntry(new ZipEntry(name));
				zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] picture(Color color) {
		try {
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 320, 180);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String path) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(files.get(path))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
