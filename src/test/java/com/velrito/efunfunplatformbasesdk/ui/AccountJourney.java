package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.MainActivity;

import host.Accounts;
import host.AppHost;
import host.StandInServer;

/** What the account tests share: the game started through its launcher, and the person's hands. */
abstract class AccountJourney {
	protected StandInServer server;
	protected MainActivity game;

	/**
	 * Messages sent during launch are cleared, so nextUnityMessage sees only the ones that follow.
	 */
	protected void startGame() throws Exception {
		server = StandInServer.start();
		AppHost.prepareDevice();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		UnityPlayer.messages.clear();
	}

	/** As Unity does: a message code to SDKManager, then the screen it opens from the game. */
	protected VelritoLoginActivity send(int code) {
		SDKManager.sendMessage(code);
		// Unity's message code opens the login screen from the game activity.
		return opened(game, VelritoLoginActivity.class);
	}

	/** As the person does: the login screen from the game, the terms agreed, an account name and password, login. */
	protected VelritoLoginActivity logIn(String name, String password) {
		VelritoLoginActivity login = send(1);
		// The terms box must be checked first, since submit refuses without it.
		agree(login);
		type(login, "velrito_login_auto_complete_text", name);
		type(login, "velrito_login_input_password", password);
		tap(login, "velrito_login_submit");
		return login;
	}

	/** A new account, registered with the stand-in, then the game started and logged in with it until Unity hears. */
	protected Accounts.Account registerAndLogIn(String name, String password) throws Exception {
		Accounts.Account account = Accounts.register(name, password);
		startGame();
		logIn(name, password);
		// Waits until Unity has been told of the login, so the session is complete before the
		// caller goes on.
		nextUnityMessage();
		return account;
	}

	/** The activity the given one started last, built and shown. */
	protected <T extends Activity> T opened(Activity from, Class<T> type) {
		// Peek leaves the intent in place. getNextStartedActivity then takes it, so a later call
		// sees only newer starts.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started from " + from, intent);
		// The check is on the class name, so starting the wrong screen fails here rather than
		// later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs posted work and lets the stand-in server answer until the condition holds, at most 10 s. */
	protected boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the loop goes on until the condition holds
				// or the time runs out.
				Thread.currentThread().interrupt();
			}
		}
		return condition.getAsBoolean();
	}

	/** Waits for the game's next UnitySendMessage and returns it. */
	protected String nextUnityMessage() {
		int seen = UnityPlayer.messages.size();
		until(() -> UnityPlayer.messages.size() > seen);
		// Exactly one new message is expected. A second one arriving in the same wait fails here.
		assertEquals("a message to the game", seen + 1, UnityPlayer.messages.size());
		return UnityPlayer.messages.get(seen);
	}

	protected static void tap(Activity screen, String id) {
		screen.findViewById(id(screen, id)).performClick();
		// Work posted by the click handler runs here, so toasts and starts can be checked right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity screen, String id, String text) {
		((TextView) screen.findViewById(id(screen, id))).setText(text);
	}

	protected static void agree(VelritoLoginActivity login) {
		((CheckBox) login.findViewById(id(login, "eff_private_check"))).setChecked(true);
	}

	/** Answers the dialog on top with its positive button. */
	protected void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(Activity screen, String name) {
		return screen.getString(screen.getResources().getIdentifier(name, "string", screen.getPackageName()));
	}

	private static int id(Activity screen, String name) {
		// Views are looked up by resource name. A misspelled name gives 0, and the view lookup
		// then fails.
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}
}
