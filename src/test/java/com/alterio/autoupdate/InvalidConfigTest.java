package com.alterio.autoupdate;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valvivik.kr.dukr.MainActivity;

import host.StandInServer;
import host.UpdateFiles;

/** A version XML that fails the config check shows its error, and the game does not start behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvalidConfigTest {

	@Test
	public void invalidConfigStopsAtItsError() throws Exception {
		// The server is started here only so that UpdateFiles.set below changes the version XML
		// that this launch reads.
		StandInServer.start();
		// These two values together must fail the config check, so the only alert that may show is
		// the configuration error.
		UpdateFiles.set("apkver", "0");
		UpdateFiles.set("iver", "100");
		MainActivity activity = UpdateFlow.launch();
		String error = activity.getString(ResourceUtil.getStringId(activity, "ddl_boot_configuration_errors"));
		UpdateFlow.until("the configuration error shows", () -> error.equals(UpdateFlow.alertMessage()));

		// This is checked after the error has shown, so a game started behind the dialog would
		// still fail the test.
		assertFalse(UpdateFlow.gameShown(activity));
	}
}
