package com.alterio.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;

/**
 * The avatar picture: from the camera or a picked image, through the crop app, saved in two sizes
 * under the given id.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void photoFromTheCameraIsCroppedAndSavedInTwoSizes() throws Exception {
		MainActivity game = launchGame();
		File saveDir = new File(game.getFilesDir(), "avatar");

		// With 1 the screen first asks for ACTION_IMAGE_CAPTURE.
		game.captureTexture((byte) 1, "42", saveDir.getPath() + "/");
		// The game starts CameraActivity, and the screen is built from that very intent.
		CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

		// The camera app writes its photo where it was told.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the EXTRA_OUTPUT path, as a camera app would do.
		FileOutputStream photo = new FileOutputStream(output.getPath());
		picture(400, 300).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		// The result carries nothing, so the photo is found only through the output path.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		// The crop app answers with the cropped picture, here smaller than asked.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop works on the same file the camera wrote.
		assertEquals(output, crop.intent.getData());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(135, 150)));
		settle();

		Bitmap big = BitmapFactory.decodeFile(new File(saveDir, "42_1.jpg").getPath());
		Bitmap small = BitmapFactory.decodeFile(new File(saveDir, "42_0.jpg").getPath());
		// Both sizes come from the 135x150 crop: 270x300 is twice it and 90x100 is two thirds of
		// it. _1 is the large file and _0 the small one.
		assertEquals(270 + "x" + 300, big.getWidth() + "x" + big.getHeight());
		assertEquals(90 + "x" + 100, small.getWidth() + "x" + small.getHeight());
		// Unity gets exactly one message, carrying the id "42".
		assertEquals("[PT_ThirdNoticer|OnGetMessageSuc|{\"callbackName\":\"OnCaptureTextureResult\",\"messageContent\":\"42\"}]",
				UnityPlayer.messages.toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cropWithoutAPictureTellsUnityNothing() throws Exception {
		MainActivity game = launchGame();
		File saveDir = new File(game.getFilesDir(), "avatar");

		// With 2 the first request is answered with a content URI, as from a gallery.
		game.captureTexture((byte) 2, "43", saveDir.getPath() + "/");
		CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		// The crop app answers without the "data" picture.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		settle();

		// No file is saved and no message is sent, yet the screen still closes.
		assertFalse(new File(saveDir, "43_1.jpg").exists());
		assertEquals("[]", UnityPlayer.messages.toString());
		assertTrue(screen.isFinishing());
	}

	/** The game after its start: the activities it started are taken, and Unity has no message yet. */
	private static MainActivity launchGame() throws InterruptedException {
		AppHost.prepareDevice();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// This drains the started activities, so the test sees only those it causes.
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
		UnityPlayer.messages.clear();
		return game;
	}

	private static Bitmap picture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The picture is a plain colour, because only the sizes are checked.
		bitmap.eraseColor(Color.rgb(200, 80, 40));
		return bitmap;
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
