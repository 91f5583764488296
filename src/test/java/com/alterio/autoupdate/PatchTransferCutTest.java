package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.StandInServer;
import host.UpdateFiles;

/** A patch download whose connection drops partway is taken up again from where it stopped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatchTransferCutTest {

	@Test
	public void droppedTransferResumes() throws Exception {
		StandInServer.start();
		UpdateFiles.cut("base2.zip");
		UpdateFlow.startGame();

		// A gap or a repeated stretch in the resumed parts would not unzip to exactly this text.
		assertEquals("patch resources, version 2\n", UpdateFlow.read("res/patch2.txt"));
	}
}
