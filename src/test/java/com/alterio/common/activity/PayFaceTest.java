package com.alterio.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.util.ConstantUtil;
import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.R;

import host.AppHost;

/**
 * The recharge screen of an SDK that has none of its own (no @HasNoPayFaceUI on pay). The
 * launcher's own SDK has one, so a plain game activity hosts this SDK here.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFaceTest {

	@Test
	public void presetAmountIsPaidAndAnEmptyFieldIsRefused() throws Exception {
		AppHost.prepareDevice();
		// A plain Activity stands in for the game, so the launcher's own SDK does not take the pay
		// call.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ConstantUtil.init(game);
		UnityPlayer.currentActivity = game;
		// Both current activities are set by hand, because no launcher activity sets them here.
		SDKManager.currentActivity = game;
		SDKManager.init(PayingSdk.class);

		// Code 2 reaches pay, which for this SDK opens PayFace.
		SDKManager.sendMessage(2);
		settle();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(PayFace.class.getName(), started.getComponent().getClassName());
		PayFace screen = Robolectric.buildActivity(PayFace.class, started).setup().get();

		screen.findViewById(R.id.activity_pay_thirtyButton).performClick();
		assertEquals("30", ((EditText) screen.findViewById(R.id.activity_pay_edittext)).getText().toString());
		// The thirty button fills in 30, and the text shows 3000, that is 100 per unit.
		assertEquals("3000다이아", ((TextView) screen.findViewById(R.id.activity_text)).getText().toString());
		screen.findViewById(R.id.confirmuinpay).performClick();
		assertEquals(30, PayingSdk.amount);
		// pay gets the amount as pid and the PayFace screen as its context.
		assertSame(screen, PayingSdk.from);

		// This is reset so that a call below would show.
		PayingSdk.amount = -1;
		((EditText) screen.findViewById(R.id.activity_pay_edittext)).setText("");
		screen.findViewById(R.id.confirmuinpay).performClick();
		settle();
		// An empty field gives a toast and no pay call.
		assertEquals("金额输入不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, PayingSdk.amount);

		// More than an int holds: nothing is paid, and the screen stays.
		((EditText) screen.findViewById(R.id.activity_pay_edittext)).setText("99999999999");
		screen.findViewById(R.id.confirmuinpay).performClick();
		// 11 digits exceed the int maximum of 2147483647.
		assertEquals(-1, PayingSdk.amount);
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Records what it is asked to pay. */
	public static class PayingSdk implements SDKInterface {
		/**
		 * -1 means that pay was not called. The fields are static, so the test resets them by
		 * hand.
		 */
		static int amount = -1;
		static Context from;

		@Override
		public void pay(int pid, Context context) {
			amount = pid;
			from = context;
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
		public void expandMessage(int messageid) {
		}

		@Override
		public void facebookInviter(Bundle params) {
		}
	}
}
