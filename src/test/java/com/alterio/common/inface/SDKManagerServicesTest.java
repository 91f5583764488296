package com.alterio.common.inface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alterio.common.config.AppConfig;
import com.alterio.util.PreferencesUtil;
import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;

/** What Unity asks of the launcher besides screens: role info, clipboard, values, toast, exit. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerServicesTest {

	/**
	 * The launcher must be fully set up before any call, since setUserInfo also stores the account
	 * id in the activity's preferences.
	 */
	@Test
	public void unityServices() throws Exception {
		AppHost.prepareDevice();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();

		// 3000000000 is above the int maximum of 2147483647, so the account id has to be parsed as
		// a long from its string form.
		SDKManager.invoke("setUserInfo", "{\"user\":{\"accountid\":\"3000000000\",\"username\":\"dancer\",\"roleid\":\"r77\","
				+ "\"serverid\":\"3\",\"servername\":\"1서버\",\"rolename\":\"춤꾼\",\"rolelevel\":\"12\",\"pid\":9,"
				+ "\"paymentstring\":\"p\",\"money\":\"500\",\"group\":\"g1\",\"viplevel\":\"2\"}}");
		SDKManager.invoke("clipboardText", "친구 코드 ABC");
		settle();
		assertEquals(3000000000L, SDKManager.accountID);
		assertEquals(3, SDKManager.serverid);
		assertEquals("r77", SDKManager.roleid);
		assertEquals("춤꾼", SDKManager.roleName);
		assertEquals(9, SDKManager.pid);
		assertEquals("2", SDKManager.vipLevel);
		// The account id is also kept across launches, under the "accountid" preferences file and
		// key "account".
		assertEquals(3000000000L, activity.getSharedPreferences("accountid", Context.MODE_PRIVATE).getLong("account", 0));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is set on the main thread, so it can only be read after settle().
		assertEquals("친구 코드 ABC", clipboard.getText().toString());

		// The values: Unity reaches these instance methods over JNI, private constructor included.
		Properties version = new Properties();
		version.setProperty("resdownurl", "http://update.game-portal.example/res/");
		AppConfig.getInstance().setProperties(version);
		PreferencesUtil.save("resPath", Environment.getExternalStorageDirectory().getPath());
		// The constructor is private, so reflection is the only way to get an instance outside the
		// class.
		Constructor<SDKManager> constructor = SDKManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		SDKManager game = constructor.newInstance();
		// This is the standard MD5 digest of "abc", as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", game.getMD5("abc"));
		assertEquals("wifi", game.getNetworkType());
		assertEquals("http://update.game-portal.example/res/", game.getResDownloadUrl());
		// 4L << 30 is 4294967296 bytes (4 GiB), compared as its decimal string.
		assertEquals(String.valueOf(4L << 30), game.getCurrentAvailableMemorySize());

		activity.showToast("저장했습니다");
		settle();
		assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast());

		assertFalse(SDKManager.hasThirdExit());
	}

	/**
	 * Ten rounds of 50 ms looper time plus 50 ms real sleep, about 1 s, let both posted
	 * main-thread work and background threads finish.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
