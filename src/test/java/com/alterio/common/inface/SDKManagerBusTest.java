package com.alterio.common.inface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.alterio.common.activity.BirthdayActivity;
import com.alterio.common.config.AppConfig;
import com.valvivik.kr.dukr.MainActivity;
import com.valvivik.kr.dukr.R;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;

import host.AppHost;

/**
 * The launcher's bus as Unity uses it: message codes to the platform SDK, and invoke by name. No
 * update server runs, so the version XML never sets AppConfig's properties behind the test's back.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerBusTest {
	private MainActivity activity;

	@Before
	public void boot() throws Exception {
		// The properties are cleared first, so a tmsg set by another test cannot show a tip on
		// login.
		AppConfig.getInstance().setProperties(null);
		AppHost.prepareDevice();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// This drains the activities started at launch, so assertStarted sees only the codes' own.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void eachCodeReachesItsPlatformCall() throws Exception {
		// Code 2 opens ObvaNiaIndexActivty.
		SDKManager.sendMessage(2);
		settle();
		assertStarted(ObvaNiaIndexActivty.class);

		SDKManager.sendMessage(6);
		settle();
		// Code 6 opens the login page with the switchaccount type.
		assertEquals("switchaccount", assertStarted(VelritoLoginActivity.class).getStringExtra("logintype"));

		Message share = Message.obtain();
		// Code 201 goes as a Message, because the share needs DDL_CHANGJING in its data.
		share.what = 201;
		Bundle data = new Bundle();
		data.putString("DDL_CHANGJING", "7");
		share.setData(data);
		SDKManager.sendMessage(share);
		settle();
		assertStarted(VelritoFacebookShareActivity.class);

		// 10 is no bus code of its own: expandMessage opens customer service.
		SDKManager.sendMessage(10);
		settle();
		assertStarted(VelritoCsCenterActivity.class);

		// Logout is empty in this SDK.
		SDKManager.sendMessage(4);
		settle();
		// Nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loginWithoutTipOpensTheLoginPage() throws Exception {
		SDKManager.sendMessage(1);
		settle();
		// Without tmsg, code 1 opens the login page at once and raises isUI_World.
		assertEquals("normallogin", assertStarted(VelritoLoginActivity.class).getStringExtra("logintype"));
		assertTrue(SDKManager.isUI_World);
	}

	@Test
	public void loginWithTipShowsItFirstAndLogsInFromItsButton() throws Exception {
		Properties version = new Properties();
		// A tmsg in the version properties makes login show this tip first.
		version.setProperty("tmsg", "오늘 밤 점검이 있습니다");
		AppConfig.getInstance().setProperties(version);
		// It is lowered here so the test sees it raised only by the tip's button.
		SDKManager.isUI_World = false;

		SDKManager.sendMessage(1);
		settle();
		// Nothing starts while the tip waits.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals("오늘 밤 점검이 있습니다", ((TextView) tip.findViewById(R.id.l5_login_dialog_textview)).getText().toString());
		assertTrue(!SDKManager.isUI_World);

		// The button closes the tip, starts the normal login, and raises isUI_World.
		tip.findViewById(R.id.l5_login_dialog_button).performClick();
		settle();
		assertTrue(!tip.isShowing());
		assertEquals("normallogin", assertStarted(VelritoLoginActivity.class).getStringExtra("logintype"));
		assertTrue(SDKManager.isUI_World);
	}

	@Test
	public void invokeLooksOnTheSdkThenSdkManagerThenTheActivity() throws Exception {
		SDKManager.init(RecordingSdk.class);
		// calls is static and shared, so it is cleared before each use.
		RecordingSdk.calls.clear();

		// The SDK's showToast hides the activity's: no toast.
		SDKManager.invoke("showToast", "안녕");
		settle();
		assertEquals("[showToast 안녕]", RecordingSdk.calls.toString());
		assertEquals(0, shadowOf(activity.getApplication()).getShownToasts().size());

		// Not on the SDK: SDKManager's.
		SDKManager.invoke("setUserInfo", "{\"user\":{\"accountid\":\"5\",\"username\":\"u\",\"roleid\":\"r\",\"serverid\":\"\","
				+ "\"servername\":\"s\",\"rolename\":\"별\",\"rolelevel\":\"1\",\"pid\":1,\"paymentstring\":\"\",\"money\":\"0\","
				+ "\"group\":\"\",\"viplevel\":\"0\"}}");
		settle();
		// The JSON's rolename reaches SDKManager.roleName.
		assertEquals("별", SDKManager.roleName);

		// On neither: the activity's public method.
		SDKManager.invoke("showBirthdaySet");
		settle();
		// invoke falls through to the activity's public showBirthdaySet.
		assertStarted(BirthdayActivity.class);
	}

	@Test
	public void invokeSkipsANameWhoseArgumentCountDiffers() throws Exception {
		SDKManager.init(RecordingSdk.class);
		RecordingSdk.calls.clear();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// The SDK's clipboardText takes two: SDKManager's, which takes one, is called.
		SDKManager.invoke("clipboardText", "복사");
		settle();
		assertEquals("[]", RecordingSdk.calls.toString());
		assertEquals("복사", clipboard.getText().toString());

		// With two arguments the SDK's own method matches by count.
		SDKManager.invoke("clipboardText", "복사", "두번째");
		settle();
		assertEquals("[clipboardText 복사 두번째]", RecordingSdk.calls.toString());
	}

	private Intent assertStarted(Class<?> screen) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Class names are compared, with null when nothing started, so a failure shows what came
		// instead.
		assertEquals(screen.getName(), started == null ? null : started.getComponent().getClassName());
		return started;
	}

	private static void settle() throws InterruptedException {
		// This waits on no condition: ten rounds of 50 ms of looper time and 50 ms of sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** An SDK whose extra methods share names with SDKManager's and the activity's. */
	public static class RecordingSdk implements SDKInterface {
		/**
		 * Static and shared across tests; each test that uses it clears it.
		 */
		static final List<String> calls = new ArrayList<String>();

		public void showToast(String text) {
			calls.add("showToast " + text);
		}

		public void clipboardText(String text, String more) {
			calls.add("clipboardText " + text + " " + more);
		}

		@Override
		public void init() {
		}

		@Override
		public void login() {
		}

		@Override
		public void logout() {
		}

		@Override
		public void changeAccount() {
		}

		@Override
		public void pay(int pid, Context context) {
		}

		@Override
		public void expandMessage(int messageid) {
		}

		@Override
		public void facebookInviter(Bundle params) {
		}
	}
}
