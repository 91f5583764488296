package alterio.phone.fixed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ResourceUtil;
import com.valvivik.kr.dukr.MainActivity;
import com.valvivik.kr.dukr.R;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PhoneFixedTest {

	@Test
	public void logPhoneInfoAndRepair() throws Exception {
		AppHost.prepareDevice();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The game's resource root; the repair step must delete all of it.
		File resources = new File(AutoUpdate.getSDPath(), "xuanqu");
		File log = new File(resources, "lwts/Logs/DebugLog_1.txt");
		log.getParentFile().mkdirs();
		// Item 0 shows this log verbatim, hence the exact expected text.
		Files.write(log.toPath(), "load scene 3\n".getBytes(StandardCharsets.UTF_8));

		AlertDialog shown = choose(game, 0);
		assertEquals("load scene 3\n", text(shown, "fixedalertmessage1"));

		shown = choose(game, 1);
		String phone = text(shown, "fixedalertmessage");
		assertTrue(phone, phone.contains("手机机型：" + Build.MODEL + "\n"));
		assertTrue(phone, phone.contains("游戏版本号：1，"));
		assertTrue(phone, phone.contains("资源目录：\nlwts/Logs，"));
		// A config file named version plus a non-digit is passed over.
		File config = new File(resources, "lwts/config");
		config.mkdirs();
		// Only 5 may appear; seeing 4 would mean version_old.txt was read.
		Files.write(new File(config, "version8.txt").toPath(), "5".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(config, "version_old.txt").toPath(), "4".getBytes(StandardCharsets.UTF_8));
		phone = text(choose(game, 1), "fixedalertmessage");
		assertTrue(phone, phone.contains("资源版本号：5"));

		shown = choose(game, 2);
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the click runs: the repair thread deletes the folder, then asks the launcher to end
		// the process, and that message is taken back before the main looper may run it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Polls up to 100 × 50 ms = 5 s for the repair thread to post its message.
		for (int i = 0; i < 100 && !game.mHandler.hasMessages(1); i++) {
			Thread.sleep(50);
		}
		assertTrue(game.mHandler.hasMessages(1));
		game.mHandler.removeMessages(1);
		// Checked only once the message has arrived, since the thread deletes the folder before
		// posting.
		assertFalse(resources.exists());
		settle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(game.getString(R.string.ddl_fix_prompt), shadowOf(progress).getMessage().toString());
	}

	/** Opens the menu as Unity does and picks an item; returns the dialog that item shows. */
	private static AlertDialog choose(MainActivity game, int item) throws Exception {
		// Each pick reopens the menu, so every call returns the newest dialog, not an earlier one.
		game.getShowChooseOptions();
		settle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
		settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(AlertDialog dialog, String id) {
		return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id))).getText().toString();
	}

	private static void settle() throws InterruptedException {
		// Six rounds of 50 ms idle plus real sleep give background threads time to post back to
		// the main looper.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
