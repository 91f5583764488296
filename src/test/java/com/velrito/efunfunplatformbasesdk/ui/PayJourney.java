package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alterio.common.inface.SDKManager;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;
import com.velrito.trade.util.ObvaNiaUtil;

import host.Accounts;

/** What the pay tests share: a logged-in player in the game, and the way to the pay screens. */
abstract class PayJourney extends AccountJourney {

	/** Registers an account, logs it in through the game's login and enters the game with a role. */
	protected Accounts.Account logIn(String name) throws Exception {
		Accounts.Account account = registerAndLogIn(name, "secret1");
		enterGame();
		return account;
	}

	/** As Unity does once the player is in the game: its user and role. */
	protected void enterGame() {
		SDKManager.invoke("setUserInfo", "{\"user\":{\"accountid\":\"1\",\"username\":\"player\",\"roleid\":\"77\","
				+ "\"serverid\":\"2\",\"servername\":\"2서버\",\"rolename\":\"Hero01\",\"rolelevel\":\"10\",\"pid\":1,"
				+ "\"paymentstring\":\"\",\"money\":\"0\",\"group\":\"\",\"viplevel\":\"0\"}}");
		until(() -> "Hero01".equals(SDKManager.roleName));
	}

	/** The game's pay message (code 2) opens the pay index. */
	protected ObvaNiaIndexActivty openPay() {
		SDKManager.sendMessage(2);
		return opened(game, ObvaNiaIndexActivty.class);
	}

	/** The Google Play row of the pay index opens the purchase screen; returns once its items show and it is idle. */
	protected VelritoGooglePayActivity openGooglePlay(ObvaNiaIndexActivty index) {
		tap(index, "eff_pay_google");
		VelritoGooglePayActivity pay = opened(index, VelritoGooglePayActivity.class);
		GridView grid = grid(pay);
		assertTrue("the items show", until(() -> grid.getAdapter() != null && grid.getChildCount() > 0 && !loading()));
		// A tap while the first inventory query runs is cancelled when its answer closes the loading
		// dialog, so wait for that answer as a player would.
		assertTrue("the inventory is queried", until(() -> billingIdle(pay)));
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	private static boolean billingIdle(VelritoGooglePayActivity pay) {
		try {
			Field helper = VelritoGooglePayActivity.class.getDeclaredField("mHelper");
			helper.setAccessible(true);
			Field executor = ObvaNiaUtil.class.getDeclaredField("mAsyncExecutor");
			executor.setAccessible(true);
			ThreadPoolExecutor queue = (ThreadPoolExecutor) executor.get(helper.get(pay));
			return queue.getActiveCount() == 0 && queue.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static GridView grid(VelritoGooglePayActivity pay) {
		return (GridView) pay.findViewById(viewId(pay, "eff_googlepay_list"));
	}

	protected static int viewId(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	protected static String text(Activity screen, String name) {
		return text(screen.getWindow().getDecorView(), name);
	}

	protected static String text(View root, String name) {
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether a loading dialog shows. */
	protected static boolean loading() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
