package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valvivik.kr.dukr.MainActivity;

import host.StandInServer;
import host.UpdateFiles;

/** A partly downloaded patch, resumed from a server that ignores Range, is written anew, not appended. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatchWithoutRangeTest {

	@Test
	public void wholeAnswerReplacesThePartialFile() throws Exception {
		StandInServer.start();
		UpdateFiles.ignoreRange();
		MainActivity activity = UpdateFlow.launch();
		String ask = activity.getString(ResourceUtil.getStringId(activity, "ddl_new_res_why"), "").substring(0, 4);
		UpdateFlow.until("the download is asked for", () -> UpdateFlow.alertMessage() != null && UpdateFlow.alertMessage().startsWith(ask));
		// What an earlier, broken-off run left of the patch.
		Files.write(new File(UpdateFlow.res(), "config/base2.zip").toPath(), new byte[] { 'P', 'K', 3, 4 });
		// The stub is planted only once the prompt shows, just before the download starts, so the
		// download finds a partial file and resumes from it.
		UpdateFlow.tapAlert("alertyes");

		UpdateFlow.until("the game is shown", () -> UpdateFlow.gameShown(activity));
		// Appended to the four-byte stub, the zip would not give this text, so equality shows that
		// the file was written anew.
		assertEquals("patch resources, version 2\n", UpdateFlow.read("res/patch2.txt"));
	}
}
