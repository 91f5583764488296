package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.unity3d.player.UnityPlayer;
import com.valvivik.kr.dukr.MainActivity;

/** The extra package is downloaded on the game's request and the game is told. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtraPackageTest {

	@Test
	public void extraPackageEndsInOnPackageDownloaded() throws Exception {
		MainActivity activity = UpdateFlow.startGame();
		assertTrue(activity.isBasePackage());
		// The size string is the assertion message, so a failure shows what was actually returned.
		assertTrue(activity.getExtraPackageSize(), activity.getExtraPackageSize().endsWith(" B"));

		activity.showDownloadExtraPackage();
		// Waits for this exact message to MainLogic, with an empty argument.
		UpdateFlow.until("the game is told", () -> UnityPlayer.messages.contains("MainLogic|OnPackageDownloaded|"));

		assertEquals("extra package resources\n", UpdateFlow.read("res/ext/extra.txt"));
		// The base-package flag must have flipped by the time the extra files are on disk.
		assertFalse(activity.isBasePackage());
	}
}
