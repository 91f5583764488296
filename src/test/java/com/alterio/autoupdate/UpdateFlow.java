package com.alterio.autoupdate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;
import host.StandInServer;

/** Starts the launcher as Android does, with the stand-in server, and follows the update flow. */
final class UpdateFlow {
	/**
	 * Static helpers only; this class is never instantiated.
	 */
	private UpdateFlow() {
	}

	/**
	 * Callers that must change the device between prepareDevice and the launch use launchPrepared
	 * instead.
	 */
	static MainActivity launch() throws IOException {
		StandInServer.start();
		AppHost.prepareDevice();
		return launchPrepared();
	}

	static MainActivity launchPrepared() {
		// A MAIN/LAUNCHER intent makes this a start as from the home screen.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume; the update flow then goes on in the looper and
		// the background threads, which until() drives.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Lets the main looper and the background threads run until the condition holds (at most 30 s). */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each round, so one that already holds costs no time.
		// Each round advances the looper by 50 ms and sleeps 50 ms of real time for the background
		// threads.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// The condition is checked once more after the loop, so a timeout fails with the given
		// description.
		assertTrue(what, condition.getAsBoolean());
	}

	/** The message of the latest dialog built from the alertdialog layout, if it shows. */
	static String alertMessage() {
		// The latest dialog may already be closed; it then counts as no alert.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "alertstrMessage"));
		// A dialog built without the alertstrMessage view also gives null.
		return message == null ? null : message.getText().toString();
	}

	static void tapAlert(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This acts on the latest dialog only, so callers first wait for the right alert with
		// until().
		dialog.findViewById(ResourceUtil.getId(dialog.getContext(), button)).performClick();
	}

	static boolean gameShown(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game counts as shown only when a UnityPlayer is the first child of the content view.
		return content.getChildCount() > 0 && content.getChildAt(0) instanceof UnityPlayer;
	}

	/** From the start to the game: the bundled package is copied, the patch confirmed and applied. */
	static MainActivity startGame() throws Exception {
		MainActivity activity = launch();
		// Only the first four characters of the prompt template, formatted with an empty value,
		// are matched.
		String ask = activity.getString(ResourceUtil.getStringId(activity, "ddl_new_res_why"), "").substring(0, 4);
		until("the download is asked for", () -> alertMessage() != null && alertMessage().startsWith(ask));
		tapAlert("alertyes");
		until("the game is shown", () -> gameShown(activity));
		return activity;
	}

	/** The resource folder (RES). */
	static File res() {
		return new File(AutoUpdate.getSDPath() + "/xuanqu/lwts/");
	}

	static String read(String path) throws IOException {
		// The file is read as UTF-8; a missing file throws.
		return new String(Files.readAllBytes(new File(res(), path).toPath()), StandardCharsets.UTF_8);
	}
}
