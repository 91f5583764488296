// Stand-in for the guest bind and account find-back area of the platform servers: binding a
// guest to an account name and password (the https URL), the password reset mail, the password
// change and the guest find-back with the recovery password from the guest record. It works on the
// accounts and sessions kept in Accounts: a bound guest becomes an account there, a changed
// password replaces the stored one, and each refusal comes from what is stored (a wrong old
// password, a taken name, an unknown e-mail). Reset mails are only recorded in memory, not sent.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class FindBack {

	/** The addresses a reset mail was asked for and would have gone to, oldest first. */
	public static final List<String> mails = Collections.synchronizedList(new ArrayList<String>());

	static boolean answer(StandInServer server, StandInServer.Call call) throws IOException {
		String where = call.host + call.path + "?" + call.method();
		if (where.equals("mobile.sdkplatform.example/guessLogin.do?guessBind")) {
			bind(call);
		} else if ((call.host + call.path).equals("apps.game-portal.example/GameAccess/Login/forget_password_mobile.jsp")) {
			forgetPassword(call);
		} else if (where.equals("mobile.game-portal.example/allGame.do?changePwd")) {
			changePassword(call);
		} else if (where.equals("api.gameportal.example/guessLogin.do?demoUserLogin")) {
			guestFindBack(call);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Binds a name and password to the guest uid of the machine. The client signs with the key of
	 * the guest's login session, so the signature must match one of its open sessions.
	 */
	private static void bind(StandInServer.Call call) throws IOException {
		String name = call.param("username");
		String password = decode(call.param("password"));
		String machineid = call.param("machineid");
		synchronized (Accounts.class) {
			Accounts.Account account = Accounts.accounts.get(call.param("uid"));
			if (account == null || name == null || !signedBySession(account, call.param("signature"),
					"GET/allGame/login.do" + machineid + "DUKR" + name + password)) {
				reply(call, Accounts.json("code", 10001));
			} else if (!"1".equals(account.state)) {
				reply(call, Accounts.json("code", 10004));
			} else if (!account.machineid.equals(machineid)) {
				reply(call, Accounts.json("code", 10005));
			} else if (!validName(name) || !validPassword(password)) {
				reply(call, Accounts.json("code", 10002));
			} else if (Accounts.byName(name) != null) {
				reply(call, Accounts.json("code", 10003));
			} else {
				account.name = name;
				account.password = password;
				account.state = "0";
				Accounts.Session session = Accounts.openSession(account);
				reply(call, Accounts.json("code", 10000, "userid", account.userid, "sessionid",
						Base64.getEncoder().encodeToString(session.token.getBytes(StandardCharsets.UTF_8))));
			}
		}
	}

	/** The reset mail: the name and the e-mail must be one account whose name is that address. */
	private static void forgetPassword(StandInServer.Call call) throws IOException {
		String name = call.param("username");
		String email = call.param("email");
		String code;
		if (name == null || email == null || !"isVerifyUsed".equals(call.param("isVerifyUsed"))) {
			code = "1006";
		} else if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			code = "1005";
		} else if (Accounts.byName(email) == null) {
			code = "1001";
		} else if (!email.equalsIgnoreCase(name)) {
			code = "1022";
		} else {
			mails.add(email);
			code = "9905";
		}
		StandInServer.send(call.exchange, 200, "text/html; charset=utf-8", Accounts.json("code", code));
	}

	/** The name and old password come as Base64 of "name:password" in the Authorization header. */
	private static void changePassword(StandInServer.Call call) throws IOException {
		String newPassword = call.param("newPassword");
		if (newPassword == null || !Accounts.md5("POST" + "/allGame/changePwd.do" + "newPassword=" + newPassword
				+ call.header("timestamp")).equals(call.header("signature"))) {
			reply(call, Accounts.json("code", 1006));
			return;
		}
		String[] pair = decode(call.header("Authorization")).split(":", 2);
		synchronized (Accounts.class) {
			Accounts.Account account = Accounts.byName(pair[0]);
			if (account == null) {
				reply(call, Accounts.json("code", 1004));
			} else if (pair.length < 2 || !pair[1].equals(account.password)) {
				reply(call, Accounts.json("code", 1005));
			} else if (!validPassword(newPassword)) {
				reply(call, Accounts.json("code", 1007));
			} else {
				account.password = newPassword;
				reply(call, Accounts.json("code", 1000));
			}
		}
	}

	/**
	 * A guest found back on any machine: its uid and the recovery password of its guest record bind
	 * it to an e-mail name and a password, as a bind does.
	 */
	private static void guestFindBack(StandInServer.Call call) throws IOException {
		String uid = call.param("uid");
		String recovery = call.param("repwd");
		String name = call.param("uname");
		String password = decode(call.param("pwd"));
		if (uid == null || recovery == null || name == null || !Accounts.md5("#demoUserLogin#" + uid + recovery
				+ name + password + call.param("mcid")).equals(call.param("sign"))) {
			reply(call, Accounts.json("code", "10001", "message", "요청 값이 올바르지 않습니다"));
			return;
		}
		synchronized (Accounts.class) {
			Accounts.Account account = Accounts.accounts.get(uid);
			if (account == null || account.recovery == null || !account.recovery.equals(recovery)) {
				reply(call, Accounts.json("code", "10006", "message", "UID 또는 복구 비밀번호가 올바르지 않습니다"));
			} else if (!"1".equals(account.state)) {
				reply(call, Accounts.json("code", "10008", "message", "이미 연동된 게스트입니다", "userName", account.name));
			} else if (!name.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") || !validName(name) || !validPassword(password)) {
				reply(call, Accounts.json("code", "10004", "message", "이메일 또는 비밀번호 형식이 올바르지 않습니다"));
			} else if (Accounts.byName(name) != null) {
				reply(call, Accounts.json("code", "10009", "message", "이미 사용 중인 이메일입니다"));
			} else {
				account.name = name;
				account.password = password;
				account.state = "0";
				reply(call, Accounts.json("code", "10000", "message", "ok"));
			}
		}
	}

	// ---- helpers

	/** Whether one of the account's sessions signs the text with its key to the given signature. */
	private static boolean signedBySession(Accounts.Account account, String signature, String text) {
		for (Accounts.Session session : Accounts.sessions.values()) {
			if (session.account == account && Accounts.md5(session.key + text).equals(signature)) {
				return true;
			}
		}
		return false;
	}

	private static boolean validName(String name) {
		return name.length() >= 6 && name.length() <= 32 && name.matches("[a-zA-Z0-9]+|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static boolean validPassword(String password) {
		return password.length() >= 6 && password.length() <= 32;
	}

	private static void reply(StandInServer.Call call, String json) throws IOException {
		StandInServer.send(call.exchange, 200, "application/json; charset=utf-8", json);
	}

	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(base64 == null ? "" : base64.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
