package com.alterio.autoupdate;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;

import com.valvivik.kr.dukr.MainActivity;

import host.AppHost;
import host.StandInServer;

/** A write that fails while the bundled package is copied shows the extraction error with its retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BundledCopyFailureTest {

	@Test
	public void failedWriteShowsTheExtractionError() throws Exception {
		StandInServer.start();
		AppHost.prepareDevice();
		// A file stands where the package's res folder goes, so its files cannot be written.
		Application app = RuntimeEnvironment.getApplication();
		File volume = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
		File res = new File(volume, "Android/data/" + app.getPackageName() + "/files/xuanqu/lwts/res");
		res.getParentFile().mkdirs();
		res.createNewFile();

		// Launched only after the blocking file exists, so the first copy already meets it.
		MainActivity activity = UpdateFlow.launchPrepared();
		String error = activity.getString(ResourceUtil.getStringId(activity, "ddl_extract_failed"));
		// Waits on the shown alert text rather than a fixed delay, because the copy finishes
		// later.
		UpdateFlow.until("the extraction error shows", () -> error.equals(UpdateFlow.alertMessage()));
	}
}
