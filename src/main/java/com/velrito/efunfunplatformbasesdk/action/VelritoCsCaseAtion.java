/*
 * Handles the customer-service case screens: listing a user's questions a page at a time, loading
 * one question's conversation, posting a reply, and rating an answer. The first three go out as
 * string requests and return through stringRequestHandle, which routes by request id to a parser;
 * rating goes as a JSON request and returns through jsonRequestHandle. Each parser refills the
 * inherited map with code and either data or a message built from string resources looked up by
 * name.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.BaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cs case相关
 * 
 */
public class VelritoCsCaseAtion extends BaseAction {
	private static final String TAG = "VelritoCsCaseAtion";

	public VelritoCsCaseAtion(Context context) {
		super(context);
	}

	/**
	 * Only VELRITO_QUESTION_SOLVE is parsed; any other id leaves the freshly emptied map with no
	 * entries.
	 */
	@Override
	public void jsonRequestHandle(JSONObject jsonObject, int requestId) {
		map = getEmptyMap();
		switch (requestId) {
		case VelritoConfig.VELRITO_QUESTION_SOLVE:
			parseQuestionSolve(jsonObject);
			break;
		default:
			break;
		}
	}

	@Override
	public void requestBefore() {

	}

	/*
	 * 请求一页问题列表
	 */
	public void requestAllQuestion(VelritoUser user, int pageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", user.getLoginId());
		params.put("pageid", pageId + "");
		// Page size is fixed at ten per request; pageId is sent exactly as given.
		params.put("pagesize", 10 + "");
		getStringRequest("http://csapps.sdkplatform.example/question/gameQuestion.do?method=js_getQuestionListMobile", VelritoConfig.VELRITO_CS_ALL_QUESTION, null,
				params);
	}

	/*
	 * 通过提问id（qid）请求提问内容列表 : qid.userid
	 */
	public void requestQuestionDetail(VelritoUser user, int qid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gqid", qid + "");
		params.put("userid", user.getLoginId());
		getStringRequest("http://csapps.sdkplatform.example/question/gameQuestion.do?method=js_getQuestionMobile", VelritoConfig.VELRITO_CS_SIG_QUESTION, null,
				params);
	}

	/*
	 * 用户回应提问(qid.userid .content)
	 */
	public void userResponseQuestion(VelritoUser user, int qid, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gqid", qid + "");
		params.put("userid", user.getLoginId());
		params.put("content", content);
		getStringRequest("http://csapps.sdkplatform.example/question/gameQuestion.do?method=js_answerMobile", VelritoConfig.VELRITO_USER_RESPONSE, null,
				params);
	}

	/*
	 * 问题评分
	 */
	public void requestGiveMark(VelritoUser user, int qid, int mark) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gqid", qid + "");
		params.put("userid", user.getLoginId());
		params.put("mark", mark + "");
		getJsonRequest("http://csapps.sdkplatform.example/question/gameQuestion.do?method=js_mobile_givemark", VelritoConfig.VELRITO_QUESTION_SOLVE, null, params);

	}

	@Override
	public void requestFailHandle(VolleyError error, int requestId) {

	}

	@Override
	public void stringRequestHandle(String response, int requestId) {
		map = getEmptyMap();
		// Each branch runs on a map that was just emptied, so no value from an earlier reply
		// survives into the next result.
		switch (requestId) {
		case VelritoConfig.VELRITO_CS_ALL_QUESTION:
			parseQuestionList(response);
			break;
		case VelritoConfig.VELRITO_CS_SIG_QUESTION:
			parseQuestionDetail(response);
			break;
		case VelritoConfig.VELRITO_USER_RESPONSE:
			parseUserResponse(response);
			break;
		default:
			break;
		}

	}

	/*
	 * 按名称获取字符串资源
	 */
	public String getString(Context context, String name) {
		// Looks the resource id up by name in the app package; a name with no match yields id 0,
		// and Context.getString then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	private void parseQuestionList(String json) {
		VelritoLog.e("VelritoQuestionListAtion", json.toString());
		List<VelritoQuestionListEntity> qustionList = new ArrayList<VelritoQuestionListEntity>();
		try {
			JSONObject oj = null;
			// Only the text from the first "{" up to, not including, the last ")" is parsed, with
			// "}" appended; a reply with no ")" makes lastIndexOf return -1, substring throws, and
			// the generic catch just logs it.
			oj = new JSONObject(json.substring(json.indexOf("{"),
					json.lastIndexOf(")"))
					+ "}");
			int code = oj.getInt("code");
			map.put("code", code);
			// Only 4900 fills the list, total and totalRecords; any other code stores a message
			// ending in the code, for example the two resource texts followed by 4901.
			if (code == 4900) {
				int total = oj.getInt("total");
				int totalRecords = oj.getInt("totalRecords");
				JSONArray jsonArray = oj.getJSONArray("info");
				for (int i = 0; i < jsonArray.length(); i++) {
					VelritoQuestionListEntity item = new VelritoQuestionListEntity();
					item.setId(jsonArray.getJSONObject(i).optInt(
							"id"));
					item.setGamename(jsonArray.getJSONObject(i).optString(
							"gamename"));
					item.setIsanswer(jsonArray.getJSONObject(i).optInt(
							"isanswer"));
					item.setMark(jsonArray.getJSONObject(i).optInt(
							"mark"));
					item.setTime(jsonArray.getJSONObject(i).optString(
							"time"));
					item.setAnswertime(jsonArray.getJSONObject(i).optString(
							"edtime"));
					item.setTitle(jsonArray.getJSONObject(i).optString(
							"title"));
					qustionList.add(item);
				}
				map.put("qustionList", qustionList);
				map.put("total", total);
				map.put("totalRecords", totalRecords);
			} else {
				map.put("message", getString(context, "eff_cs_question_error")
						+ getString(context, "velrito_error_code") + code);
				return;
			}
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
			map.put("qustionList", qustionList);
		} catch (Exception e) {

			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}

	public void parseQuestionDetail(String json) {
		List<VelritoQuestionDetailEntity> detailList = new ArrayList<VelritoQuestionDetailEntity>();
		try {
			JSONObject oj = null;
			oj = new JSONObject(json.substring(json.indexOf("{"),
					json.lastIndexOf(")"))
					+ "}");
			int code = oj.getInt("code");
			// Codes other than those listed store only code, with no message and no data.
			switch (code) {
			case 4900:
				int total = oj.getInt("totalRecord");
				String uname = oj.getString("uname");
				String content = oj
						.getString("content");
				String time = oj.getString("ctime");
				// Drops a leading bracketed prefix from the question text: for "[x]hello",
				// indexOf("]") is 2, so substring(3) leaves "hello".
				if (content.startsWith("[")) {
					content = content.substring(content.indexOf("]") + 1);
				}
				// The question itself goes in first with type "1" and the asker's name; answers of
				// type "1" also get that name, so every type-"1" entry shows uname.
				VelritoQuestionDetailEntity detailEntity = new VelritoQuestionDetailEntity(
						content, uname, "1", time);
				detailList.add(detailEntity);
				// answerList is read only when totalRecord is above zero, so a reply with 0 needs
				// no answerList.
				if (total > 0) {
					JSONArray arrays = oj
							.getJSONArray("answerList");
					int size = arrays.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = arrays.getJSONObject(i);
						VelritoQuestionDetailEntity entity = new VelritoQuestionDetailEntity(
								item);
						if (entity.getType().equals("1")) {
							entity.setUname(uname);
						}
						detailList.add(entity);
					}
				}
				// Reversing moves the question from first place to last and turns the answers'
				// order around.
				Collections.reverse(detailList);
				map.put("detailList", detailList);
				break;
			case 4901:
				map.put("message", getString(context, "eff_cs_error")
						+ getString(context, "velrito_error_code") + code);
				break;
			case 4902:
				map.put("message", getString(context, "eff_cs_detail_no_find")
						+ getString(context, "velrito_error_code") + code);
				break;
			case 1010:
				map.put("message",
						getString(context, "eff_cs_response_name_error")
								+ getString(context, "velrito_error_code")
								+ code);
				break;
			default:
				break;
			}
			// code is put after the switch, so a failure while parsing case 4900 leaves the map
			// with no code.
			map.put("code", code);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		} catch (Exception e) {
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}

	}

	/**
	 * A reply without an int code throws JSONException, which is only printed, leaving the emptied
	 * map without code or message.
	 */
	public void parseQuestionSolve(JSONObject jsonObject) {
		try {
			int code = jsonObject.getInt("code");
			map.put("code", code);
			if (code == 4900) {
				map.put("message", getString(context, "eff_cs_mark_success"));
			} else {
				map.put("message", getString(context, "eff_cs_mark_fail")
						+ getString(context, "velrito_error_code") + code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same unwrapping as the other string parsers; code is stored before the switch, so
	 * codes outside it keep only code.
	 */
	public void parseUserResponse(String json) {
		try {
			JSONObject oj = null;
			oj = new JSONObject(json.substring(json.indexOf("{"),
					json.lastIndexOf(")"))
					+ "}");
			int code = oj.getInt("code");
			map.put("code", code);
			switch (code) {
			case 4900:
				map.put("message", getString(context, "eff_cs_response_success"));
				break;
			case 4901:
				map.put("message", getString(context, "eff_cs_response_error")
						+ getString(context, "velrito_error_code") + code);
				break;
			case 4902:
				map.put("message", getString(context, "eff_cs_response_fail")
						+ getString(context, "velrito_error_code") + code);
				break;
			case 1010:
				map.put("message",
						getString(context, "eff_cs_response_name_error")
								+ getString(context, "velrito_error_code")
								+ code);
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		} catch (Exception e) {
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}
}
