// Stand-in for the customer-service area of the platform servers: the service phone numbers, a
// user's questions, their detail with the replies, the user's follow-up replies and the grade.
// Questions and replies live in memory for the life of the process; the service staff's answers
// come through answerQuestion(). The question endpoints answer JSONP (a callback around the JSON object),
// the grade and the phone list plain JSON, as their clients read them. A question belongs to the
// account whose user id sent it; another user id is refused.
package host;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerService {

	/** A question a user sent, with the replies to it, oldest first. */
	public static final class Question {
		public final int id;
		public final String userid;
		public final String type;
		public final String title;
		public final String content;
		public final String gamename;
		public final String servername;
		public final String rolename;
		public final String servercode;
		public final String time;
		public final List<Reply> replies = new ArrayList<Reply>();
		/** The grade the user gave, 1 to 5; 0 while not graded. */
		public volatile int mark;

		Question(int id, String userid, String type, String title, String content, String gamename,
				String servername, String rolename, String servercode) {
			this.id = id;
			this.userid = userid;
			this.type = type;
			this.title = title;
			this.content = content;
			this.gamename = gamename;
			this.servername = servername;
			this.rolename = rolename;
			this.servercode = servercode;
			this.time = now();
		}

		/** Whether the service has answered it. */
		public synchronized boolean answered() {
			for (Reply reply : replies) {
				if (reply.fromService) {
					return true;
				}
			}
			return false;
		}
	}

	/** One reply: from the service staff or from the user who asked. */
	public static final class Reply {
		public final boolean fromService;
		public final String content;
		public final String time;

		Reply(boolean fromService, String content) {
			this.fromService = fromService;
			this.content = content;
			this.time = now();
		}
	}

	/** The service phone numbers: name, number. */
	public static final List<String[]> phones = new ArrayList<String[]>();
	/** Every question, oldest first. */
	public static final List<Question> questions = new ArrayList<Question>();

	static {
		phones.add(new String[] { "고객센터", "1588-0000" });
		phones.add(new String[] { "해외 고객센터", "+82-2-000-0000" });
	}

	private static int nextId = 1;

	static boolean answer(StandInServer server, StandInServer.Call call) throws IOException {
		String where = call.host + call.path;
		if (where.equals("mapps.sdkplatform.example/interface/csphone/getCsPhone.jsp")) {
			phoneList(call);
			return true;
		}
		if (!call.path.equals("/question/gameQuestion.do")) {
			return false;
		}
		String method = call.method();
		if (call.host.equals("csapps.game-portal.example") && "js_questionMobile".equals(method)) {
			submit(call);
		} else if (!call.host.equals("csapps.sdkplatform.example")) {
			return false;
		} else if ("js_getQuestionListMobile".equals(method)) {
			list(call);
		} else if ("js_getQuestionMobile".equals(method)) {
			detail(call);
		} else if ("js_answerMobile".equals(method)) {
			reply(call);
		} else if ("js_mobile_givemark".equals(method)) {
			grade(call);
		} else {
			return false;
		}
		return true;
	}

	// ---- the state, for the service staff and the tests

	/** The service staff answers the question; null if there is no such question. */
	public static synchronized Reply answerQuestion(int questionId, String content) {
		Question question = question(questionId);
		if (question == null) {
			return null;
		}
		Reply reply = new Reply(true, content);
		synchronized (question) {
			question.replies.add(reply);
		}
		return reply;
	}

	public static synchronized Question question(int id) {
		for (Question question : questions) {
			if (question.id == id) {
				return question;
			}
		}
		return null;
	}

	public static synchronized List<Question> questionsOf(String userid) {
		List<Question> mine = new ArrayList<Question>();
		for (Question question : questions) {
			if (question.userid.equals(userid)) {
				mine.add(question);
			}
		}
		return mine;
	}

	// ---- the calls

	private static void phoneList(StandInServer.Call call) throws IOException {
		StringBuilder array = new StringBuilder("[");
		synchronized (CustomerService.class) {
			for (String[] phone : phones) {
				if (array.length() > 1) {
					array.append(',');
				}
				array.append(Accounts.json("name", phone[0], "number", phone[1]));
			}
		}
		json(call, "{\"code\":\"91000\",\"phoneArr\":" + array.append(']') + "}");
	}

	/** A new question: type, title and content, from the user with the game, server and role names. */
	private static void submit(StandInServer.Call call) throws IOException {
		String userid = call.param("userid");
		if (account(userid) == null) {
			jsonp(call, Accounts.json("code", 1010));
			return;
		}
		String type = call.param("type");
		String title = call.param("title");
		String content = call.param("content");
		if (blank(type) || blank(title) || blank(content)) {
			jsonp(call, Accounts.json("code", 4901));
			return;
		}
		Question question;
		synchronized (CustomerService.class) {
			question = new Question(nextId++, userid, type, title, content, call.param("gname"),
					call.param("sname"), call.param("grole"), call.param("servercode"));
			questions.add(question);
		}
		jsonp(call, Accounts.json("code", 4900, "id", question.id));
	}

	/** One page of the user's questions, newest first; totalRecords is the number of pages. */
	private static void list(StandInServer.Call call) throws IOException {
		String userid = call.param("userid");
		if (account(userid) == null) {
			jsonp(call, Accounts.json("code", 1010));
			return;
		}
		int page;
		int size;
		try {
			page = Integer.parseInt(call.param("pageid"));
			size = Integer.parseInt(call.param("pagesize"));
		} catch (NumberFormatException e) {
			jsonp(call, Accounts.json("code", 4901));
			return;
		}
		if (page < 1 || size < 1) {
			jsonp(call, Accounts.json("code", 4901));
			return;
		}
		List<Question> mine = questionsOf(userid);
		StringBuilder info = new StringBuilder("[");
		for (int i = mine.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
			Question question = mine.get(i);
			String edtime = "";
			synchronized (question) {
				if (!question.replies.isEmpty()) {
					edtime = question.replies.get(question.replies.size() - 1).time;
				}
			}
			if (info.length() > 1) {
				info.append(',');
			}
			info.append(Accounts.json("id", question.id, "gamename", String.valueOf(question.gamename),
					"isanswer", question.answered() ? 1 : 0, "mark", question.mark, "time", question.time,
					"edtime", edtime, "title", question.title));
		}
		int pages = (mine.size() + size - 1) / size;
		jsonp(call, "{\"code\":4900,\"total\":" + mine.size() + ",\"totalRecords\":" + pages
				+ ",\"info\":" + info.append(']') + "}");
	}

	/** The question with its replies, oldest first (type "0" from the service, "1" from the user). */
	private static void detail(StandInServer.Call call) throws IOException {
		Question question = owned(call, false);
		if (question == null) {
			return;
		}
		Accounts.Account account = account(question.userid);
		StringBuilder answers = new StringBuilder("[");
		int count;
		synchronized (question) {
			count = question.replies.size();
			for (Reply reply : question.replies) {
				if (answers.length() > 1) {
					answers.append(',');
				}
				answers.append(Accounts.json("content", reply.content, "type", reply.fromService ? "0" : "1",
						"ctime", reply.time));
			}
		}
		String uname = account.name != null ? account.name : account.userid;
		jsonp(call, "{\"code\":4900,\"totalRecord\":" + count + ",\"uname\":" + Accounts.quote(uname)
				+ ",\"content\":" + Accounts.quote(question.content)
				+ ",\"ctime\":" + Accounts.quote(question.time) + ",\"answerList\":" + answers.append(']') + "}");
	}

	/** The user's follow-up to the question. */
	private static void reply(StandInServer.Call call) throws IOException {
		Question question = owned(call, false);
		if (question == null) {
			return;
		}
		String content = call.param("content");
		if (blank(content)) {
			jsonp(call, Accounts.json("code", 4901));
			return;
		}
		synchronized (question) {
			question.replies.add(new Reply(false, content));
		}
		jsonp(call, Accounts.json("code", 4900));
	}

	/** The user's grade, 1 to 5, of an answered question. */
	private static void grade(StandInServer.Call call) throws IOException {
		Question question = owned(call, true);
		if (question == null) {
			return;
		}
		int mark;
		try {
			mark = Integer.parseInt(call.param("mark"));
		} catch (NumberFormatException e) {
			mark = 0;
		}
		if (mark < 1 || mark > 5) {
			json(call, Accounts.json("code", 4901));
		} else if (!question.answered()) {
			json(call, Accounts.json("code", 4902));
		} else {
			question.mark = mark;
			json(call, Accounts.json("code", 4900));
		}
	}

	// ---- helpers

	/**
	 * The question gqid of the user userid; otherwise answers 4901 (no id), 4902 (no such question)
	 * or 1010 (another user's) and returns null.
	 */
	private static Question owned(StandInServer.Call call, boolean plain) throws IOException {
		Question question;
		try {
			question = question(Integer.parseInt(call.param("gqid")));
		} catch (NumberFormatException e) {
			answerCode(call, plain, 4901);
			return null;
		}
		if (question == null) {
			answerCode(call, plain, 4902);
			return null;
		}
		if (!question.userid.equals(call.param("userid")) || account(question.userid) == null) {
			answerCode(call, plain, 1010);
			return null;
		}
		return question;
	}

	private static void answerCode(StandInServer.Call call, boolean plain, int code) throws IOException {
		if (plain) {
			json(call, Accounts.json("code", code));
		} else {
			jsonp(call, Accounts.json("code", code));
		}
	}

	private static Accounts.Account account(String userid) {
		synchronized (Accounts.class) {
			return userid == null ? null : Accounts.accounts.get(userid);
		}
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static void json(StandInServer.Call call, String json) throws IOException {
		StandInServer.send(call.exchange, 200, "application/json; charset=utf-8", json);
	}

	private static void jsonp(StandInServer.Call call, String json) throws IOException {
		StandInServer.send(call.exchange, 200, "text/javascript; charset=utf-8", "jsonpcallback(" + json + ")");
	}
}
