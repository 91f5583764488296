package com.alterio.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;

/**
 * Saving a photo through the game activity: the file goes under DCIM/Camera with a gallery row,
 * and an empty path comes back on failure.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitySavePhotoTest {

	@Test
	public void photoIsWrittenAndAddedToTheGallery() throws Exception {
		AppHost.prepareDevice();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The toast count is taken after this toast, so the test can see whether saving shows it
		// again.
		game.showToast("이전 알림");
		settle();
		int toasts = shadowOf(game.getApplication()).getShownToasts().size();
		// These bytes are written back unchanged and never decoded.
		byte[] photo = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };

		String path = game.savePhoto(photo, "r77.jpg");
		settle();

		// The photo lands under external storage in DCIM/Camera, and the returned path is
		// absolute.
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/r77.jpg");
		assertEquals(saved.getAbsolutePath(), path);
		assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
		// The gallery gets a row with the same path and a JPEG MIME type.
		Cursor gallery = game.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(gallery.moveToFirst());
		assertEquals(path, gallery.getString(gallery.getColumnIndex(MediaStore.Images.Media.DATA)));
		assertEquals("image/jpeg", gallery.getString(gallery.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
		// The earlier toast is not shown again.
		assertEquals(toasts, shadowOf(game.getApplication()).getShownToasts().size());
	}

	@Test
	public void photoThatIsNotWrittenGivesNoPath() throws Exception {
		AppHost.prepareDevice();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		byte[] photo = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };

		// A folder that does not exist.
		assertEquals("", game.savePhoto(photo, "nofolder/r77.jpg"));
		// Nothing is created for a folder that is missing.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/nofolder/r77.jpg").exists());

		// With storage unmounted, even a plain name gives an empty path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", game.savePhoto(photo, "r77.jpg"));
	}

	/**
	 * This waits on no condition: six rounds of 50 ms of looper time and 50 ms of sleep, so posted
	 * work must finish within them.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
