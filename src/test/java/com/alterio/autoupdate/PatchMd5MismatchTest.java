package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valvivik.kr.dukr.MainActivity;

import host.StandInServer;
import host.UpdateFiles;

/** A patch whose MD5 differs from the version XML's is refused and not unzipped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatchMd5MismatchTest {

	@Test
	public void patchWithWrongMd5IsRefused() throws Exception {
		StandInServer server = StandInServer.start();
		UpdateFiles.damage("base2.zip");
		MainActivity activity = UpdateFlow.launch();
		// The prompt is formatted with a value the test does not know, so only the first four
		// characters of the template are compared.
		String ask = activity.getString(ResourceUtil.getStringId(activity, "ddl_new_res_why"), "").substring(0, 4);
		UpdateFlow.until("the download is asked for", () -> UpdateFlow.alertMessage() != null && UpdateFlow.alertMessage().startsWith(ask));
		UpdateFlow.tapAlert("alertyes");

		String downError = activity.getString(ResourceUtil.getStringId(activity, "ddl_down_error"));
		UpdateFlow.until("the download error shows", () -> downError.equals(UpdateFlow.alertMessage()));
		// The patch was fetched, so the refusal comes after the download and not before it.
		assertTrue(server.received.toString().contains("GET update.game-portal.example/res/base2.zip"));
		// The refused zip is not kept, and none of its content is unzipped.
		assertFalse(new File(UpdateFlow.res(), "config/base2.zip").exists());
		assertFalse(new File(UpdateFlow.res(), "res/patch2.txt").exists());
		// The stored version stays at 1, so a refused patch never raises it.
		assertEquals("1", UpdateFlow.read("config/version8.txt"));
		assertFalse(UpdateFlow.gameShown(activity));
	}
}
