package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import android.os.Handler;

import com.valvivik.kr.dukr.MainActivity;

/** The start goes through the update (bundled package, one patch) to the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateStartTest {

	@Test
	public void startAppliesThePatchAndShowsTheGame() throws Exception {
		MainActivity activity = UpdateFlow.startGame();

		// The base text comes from the bundled package and the patch text from the download; the
		// stored version is 2 afterwards.
		assertEquals("base resources, version 1\n", UpdateFlow.read("res/base.txt"));
		assertEquals("patch resources, version 2\n", UpdateFlow.read("res/patch2.txt"));
		assertEquals("2", UpdateFlow.read("config/version8.txt"));
		// The downloaded zip is deleted once it has been unzipped.
		assertFalse(new File(UpdateFlow.res(), "config/base2.zip").exists());
		assertTrue(activity.isBasePackage());
		// The closed loading screen's timed loops (carousel, tips, cartoon) are stopped with it.
		for (String loop : new String[] { "mHandler", "mTipsHandler", "mCartoonHandler" }) {
			// These handlers are read by their field names through reflection, so renaming a field
			// breaks this test. Only messages with what 0 are checked.
			assertFalse(loop, ReflectionHelpers.<Handler>getField(AutoUpdate.dialog, loop).hasMessages(0));
		}
	}

	/** Makes the files in a new folder, deletes with the pattern and gives the names left. */
	private static String left(String pattern, String... names) throws IOException {
		File dir = Files.createTempDirectory("config").toFile();
		for (String name : names) {
			new File(dir, name).createNewFile();
		}
		// The pattern is joined to the folder with "/".
		DeleteFile.deleteFileWithSign(dir + "/" + pattern);
		// The names are sorted so the result does not depend on the file system's listing order.
		String[] left = dir.list();
		Arrays.sort(left);
		return String.join(",", left);
	}

	@Test
	public void trailingStarDeletesTheNamesStartingSo() throws Exception {
		// 2base.zip does not start with "base", so it stays.
		assertEquals("2base.zip", left("base*.zip", "base2.zip", "2base.zip"));
	}

	@Test
	public void innerStarDeletesTheNamesStartingAndEndingSo() throws Exception {
		// 2bax.zip neither starts with "ba" nor ends with "2.zip".
		assertEquals("2bax.zip", left("ba*2.zip", "base2.zip", "2bax.zip"));
	}

	@Test
	public void innerStarsKeepTheFirstAndLastPartsInPlace() throws Exception {
		// 2sbx.zip contains "s" but does not start with "b" or end with "2.zip", so the outer
		// parts are anchored.
		assertEquals("2sbx.zip", left("b*s*2.zip", "base2.zip", "2sbx.zip"));
	}

	@Test
	public void nameWithoutExtensionDeletesNothing() throws Exception {
		// The folder name has a dot, so only the file name's lack of an extension can decide the
		// result.
		File dir = new File(Files.createTempDirectory("config").toFile(), "res.d");
		dir.mkdir();
		new File(dir, "readme").createNewFile();
		assertFalse(DeleteFile.deleteFileWithSign(dir + "/readme"));
		assertTrue(new File(dir, "readme").exists());
	}
}
