package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alterio.common.inface.SDKManager;
import com.velrito.efunfunplatformbasesdk.action.VelritoOnlineCSAction;

import host.Accounts;
import host.CustomerService;

/**
 * From the game's customer-service message, a logged-in user sees the service phone numbers,
 * sends a question (refused first for its empty content), and on the case list opens its detail
 * with the service's answer, replies and grades it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends AccountJourney {

	@Test
	public void phoneListQuestionDetailReplyAndGrade() throws Exception {
		Accounts.Account account = registerAndLogIn("player02", "secret2");

		// A phone: it has a device id, so the numbers come as a list to call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000001");
		SDKManager.sendMessage(10);
		VelritoCsCenterActivity hub = opened(game, VelritoCsCenterActivity.class);
		tap(hub, "eff_cs_phone");
		assertTrue(until(() -> phoneList() != null));
		ListView phones = phoneList();
		assertEquals("고객센터:1588-0000", row(phones, 0));
		assertEquals("해외 고객센터:+82-2-000-0000", row(phones, 1));
		assertEquals(string(hub, "velrito_canel"), row(phones, 2));
		// The call dials the part after the colon: "고객센터:1588-0000" gives tel:1588-0000.
		phones.performItemClick(null, 0, 0);
		Intent call = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:1588-0000", call.getDataString());
		// Row 2 is the cancel entry; it closes the dialog, so phoneList returns null.
		phones.performItemClick(null, 2, 2);
		assertNull(phoneList());

		tap(hub, "eff_cs_online");
		VelritoOnlineCSActivity online = opened(hub, VelritoOnlineCSActivity.class);
		type(online, "eff_question_input_title", "결제가 안 됩니다");
		// This first submit has a title but no content: it is refused with a toast, and no
		// question reaches the server.
		tap(online, "eff_submit");
		assertEquals(string(online, "eff_question_msg_not_null"), toast());
		assertTrue(CustomerService.questionsOf(account.userid).isEmpty());
		((Spinner) online.findViewById(id(online, "eff_question_type_select"))).setSelection(2);
		type(online, "eff_question_input_msg", "어제 결제한 다이아가 들어오지 않았어요");
		tap(online, "eff_submit");
		assertTrue(until(() -> !CustomerService.questionsOf(account.userid).isEmpty()));
		CustomerService.Question question = CustomerService.questionsOf(account.userid).get(0);
		assertEquals("13", question.type);
		assertEquals("어제 결제한 다이아가 들어오지 않았어요", question.content);
		assertEquals("2서버", question.servername);
		// The answer is added at the server before the case list loads, so the detail must show
		// it.
		CustomerService.answerQuestion(question.id, "확인 후 다이아를 지급했습니다");

		// A successful send moves on from the online screen to the case list.
		VelritoCsCaseActivity cases = opened(online, VelritoCsCaseActivity.class);
		assertEquals(string(online, "eff_send_question_success"), toast());
		ExpandableListView list = (ExpandableListView) cases.findViewById(id(cases, "eff_cs_case_list"));
		assertTrue(until(() -> shown(list, "eff_cs_question_title", "결제가 안 됩니다") != null));
		// A question that has an answer is labelled as replied.
		assertNotNull(shown(list, "eff_cs_question_type", string(cases, "velrito_question_reply")));
		// Opening the group loads its detail, which must hold both the answer and the question's
		// own text.
		open(list);
		assertTrue(until(() -> shown(list, "eff_datail_content", "확인 후 다이아를 지급했습니다") != null));
		assertNotNull(shown(list, "eff_datail_content", "어제 결제한 다이아가 들어오지 않았어요"));

		((TextView) find(list, "eff_cs_replay_text")).setText("네 받았습니다 감사합니다");
		find(list, "eff_cs_replay_button").performClick();
		assertTrue(until(() -> string(cases, "eff_cs_response_success").equals(toast())));
		// Two replies: the service's answer first, then the user's.
		assertEquals(2, question.replies.size());
		assertFalse(question.replies.get(1).fromService);
		assertEquals("네 받았습니다 감사합니다", question.replies.get(1).content);

		// After a reply the input goes away, so the group is opened again to reach the grade.
		assertTrue(until(() -> find(list, "eff_cs_replay_text") == null));
		open(list);
		assertTrue(until(() -> shown(list, "eff_datail_content", "네 받았습니다 감사합니다") != null));
		((RatingBar) find(list, "eff_grade")).setRating(5);
		find(list, "eff_cs_grade_button").performClick();
		assertTrue(until(() -> string(cases, "eff_cs_mark_success").equals(toast())));
		assertEquals(5, question.mark);
		// Once graded, the label changes to velrito_question_reply_ok.
		assertTrue(until(() -> shown(list, "eff_cs_question_type", string(cases, "velrito_question_reply_ok")) != null));
	}

	@Test
	public void aRefreshAfterAnEmptyCaseListShowsTheNewQuestion() throws Exception {
		Accounts.Account account = registerAndLogIn("player03", "secret3");
		SDKManager.sendMessage(10);
		VelritoCsCenterActivity hub = opened(game, VelritoCsCenterActivity.class);
		tap(hub, "eff_cs_case");
		VelritoCsCaseActivity cases = opened(hub, VelritoCsCaseActivity.class);
		// An empty case list shows a toast rather than rows.
		assertTrue(until(() -> string(cases, "eff_cs_question_null").equals(toast())));

		// The question is sent through the action while the case screen is already open, so only
		// the refresh can show it.
		new VelritoOnlineCSAction(cases).sendQuestion("결제가 안 됩니다", "어제 결제한 다이아가 들어오지 않았어요", "11");
		assertTrue(until(() -> !CustomerService.questionsOf(account.userid).isEmpty()));
		cases.onRefresh();
		ExpandableListView list = (ExpandableListView) cases.findViewById(id(cases, "eff_cs_case_list"));
		assertTrue(until(() -> shown(list, "eff_cs_question_title", "결제가 안 됩니다") != null));
		// The no-data view hides once the list has a row.
		assertFalse(cases.findViewById(id(cases, "eff_cs_no_data")).isShown());
	}

	/** The phone list dialog while it shows. */
	private static ListView phoneList() {
		// Null when no dialog has been shown or the latest one is closed, so a dismissed list is
		// not read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return (ListView) dialog.findViewById(id(dialog.getContext(), "eff_cs_phone_list"));
	}

	private static String row(ListView list, int position) {
		// Rows are built from the adapter, not read from laid-out children, so any position can be
		// read.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id(list.getContext(), "eff_phone_text_item"))).getText().toString();
	}

	/** Taps the question, as the person does, to open its detail. */
	private static void open(ExpandableListView list) {
		// The title sits inside the group row; climbing to the list's direct child gives the view
		// getPositionForView needs.
		View group = shown(list, "eff_cs_question_title", "결제가 안 됩니다");
		// Assumes the title is shown; if shown returns null this loop throws.
		while (group.getParent() != list) {
			group = (View) group.getParent();
		}
		int position = list.getPositionForView(group);
		// A group click toggles it, so calling this on an open group closes it.
		list.performItemClick(group, position, list.getItemIdAtPosition(position));
	}

	/** The shown view of the list with the id and text, or null. */
	private static View shown(ExpandableListView list, String name, String text) {
		// Only laid-out children are searched; rows scrolled out of view are not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id(list.getContext(), name));
			// The named view must be a TextView, or the cast throws.
			if (view != null && view.isShown() && text.equals(((TextView) view).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/** The shown view of the list with the id, or null. */
	private static View find(ExpandableListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id(list.getContext(), name));
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
