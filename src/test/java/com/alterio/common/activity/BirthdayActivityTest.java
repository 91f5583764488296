package com.alterio.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;

import com.alterio.autoupdate.ResourceUtil;
import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;

/**
 * The birthday screen: the date it shows, the year wrap at both ends, and the messages sent to
 * Unity on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayActivityTest {
	private MainActivity game;

	@Before
	public void boot() throws Exception {
		AppHost.prepareDevice();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// Each call takes one started activity, so this empties the queue and open() gets the
		// screen the test causes.
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
		// The launch's own messages are cleared so the lists below hold only this test's messages.
		UnityPlayer.messages.clear();
	}

	@Test
	public void changedBirthdayReachesUnity() throws Exception {
		game.changeBirthdaySet("2001-05-17");
		BirthdayActivity screen = open();
		// The month is shown without a leading zero, as shown() formats it.
		assertEquals("2001-5-17", shown(screen));

		tap(screen, "bt0");
		// The order is day, then month, then year, each as a message of its own.
		assertEquals("[" + sent("GetAndroidMsgDay", "17") + ", " + sent("GetAndroidMsgMonth", "5") + ", "
				+ sent("GetAndroidMsgYear", "2001") + "]", UnityPlayer.messages.toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void yearWrapsAtBothEnds() throws Exception {
		// The current year is the upper end of the range.
		int lastYear = Calendar.getInstance().get(Calendar.YEAR);
		game.showBirthdaySet();
		BirthdayActivity screen = open();
		DatePicker picker = picker(screen);

		// One past the current year wraps to 1901, and 1900 wraps to the current year, so the
		// range is 1901 to the current year.
		picker.updateDate(lastYear + 1, Calendar.MARCH, 4);
		assertEquals("1901-3-4", shown(screen));
		picker.updateDate(1900, Calendar.MARCH, 4);
		assertEquals(lastYear + "-3-4", shown(screen));

		tap(screen, "bt0");
		// From showBirthdaySet the year goes under GetCreateAndroidMsgYear as the third message,
		// with the wrapped value.
		assertEquals(sent("GetCreateAndroidMsgYear", String.valueOf(lastYear)), UnityPlayer.messages.get(2));
	}

	private BirthdayActivity open() throws Exception {
		// The next started activity must be the birthday screen.
		Intent intent = shadowOf(game).getNextStartedActivity();
		BirthdayActivity screen = Robolectric.buildActivity(BirthdayActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	private static DatePicker picker(BirthdayActivity screen) {
		return (DatePicker) screen.findViewById(ResourceUtil.getId(screen, "dp0"));
	}

	private static String shown(BirthdayActivity screen) {
		DatePicker picker = picker(screen);
		// DatePicker months start at 0, hence the +1.
		return picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
	}

	private static void tap(BirthdayActivity screen, String id) throws Exception {
		screen.findViewById(ResourceUtil.getId(screen, id)).performClick();
		settle();
	}

	private static String sent(String callback, String value) {
		// This is the text as UnityPlayer records it: the object, the method, then JSON with the
		// callback name and the value.
		return "PT_ThirdNoticer|OnGetMessageSuc|{\"callbackName\":\"" + callback + "\",\"messageContent\":\"" + value + "\"}";
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
