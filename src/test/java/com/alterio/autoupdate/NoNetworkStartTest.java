package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.Button;

import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;
import host.StandInServer;

/** With no network at start the prompt offers the settings and exit; no update check runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoNetworkStartTest {

	@Test
	public void noNetworkShowsThePromptWithSettingsAndExit() throws Exception {
		StandInServer server = StandInServer.start();
		// launch() would run prepareDevice again after setNetwork(false), so launchPrepared is
		// used to keep this order.
		AppHost.prepareDevice();
		AppHost.setNetwork(false);

		MainActivity activity = UpdateFlow.launchPrepared();
		// This waits for any alert; the assertion below decides whether it is the network prompt.
		UpdateFlow.until("the prompt shows", () -> UpdateFlow.alertMessage() != null);

		assertEquals(activity.getString(com.alterio.lovedance.commonlibrary.R.string.ddl_net_prompt), UpdateFlow.alertMessage());
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button settings = dialog.findViewById(ResourceUtil.getId(activity, "alertyes"));
		Button exit = dialog.findViewById(ResourceUtil.getId(activity, "alertno"));
		// These are the button labels as the Korean resources give them: the settings button
		// first, then exit.
		assertEquals("설정", settings.getText().toString());
		assertEquals("종료", exit.getText().toString());
		settings.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The server's request log shows that the version XML was never fetched, so no update
		// check ran.
		assertFalse(server.received.toString().contains("version.xml"));
	}
}
