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

/** G1: the start goes through the update (bundled package, one patch) to the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateStartTest {

	@Test
	public void startAppliesThePatchAndShowsTheGame() throws Exception {
		MainActivity activity = UpdateFlow.startGame();

		assertEquals("base resources, version 1\n", UpdateFlow.read("res/base.txt"));
		assertEquals("patch resources, version 2\n", UpdateFlow.read("res/patch2.txt"));
		assertEquals("2", UpdateFlow.read("config/version8.txt"));
		assertFalse(new File(UpdateFlow.res(), "config/base2.zip").exists());
		assertTrue(activity.isBasePackage());
	}
}
