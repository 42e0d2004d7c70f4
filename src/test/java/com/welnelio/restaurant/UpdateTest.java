/*
 * Checks the update check behind MoreActivity's update button against the server's softVersion
 * table. A test may raise the server's version with newVersion, after which checkUpdate clicks the
 * button and waits for the CustomDialog that reports the outcome. Accepting an offer opens
 * UpgradeActivity, which downloads the package into the app's files folder and then offers an
 * install intent. The storage stats must be registered before that screen is built.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.UpgradeActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.CustomDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** The update check from the settings tab (the app and the server's newest version are 1.0). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestCase {

	/**
	 * Built fresh for each test in setUp, after the icon flag is set.
	 */
	private MoreActivity mMore;

	@Before
	public void setUp() {
		// the icon flag as LauncherActivity stores it on every start
		CheckUpdate.setAppIconFlag(RuntimeEnvironment.getApplication(), "1");
		mMore = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Makes the server's newest version 1.1, forced or not. */
	private void newVersion(String isOptional) throws Exception {
		// Row 0 holds the version the check compares against; the tests pass "0" for a forced
		// update and "1" otherwise.
		mServer.table("softVersion").getJSONObject(0).put("version", "1.1").put("isoptional", isOptional);
	}

	private CustomDialog checkUpdate() {
		mMore.findViewById(R.id.btnUpdate).performClick();
		// The answer comes from the server asynchronously.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		newVersion("1");
		CustomDialog offer = checkUpdate();
		// The offer shows the new version's notes.
		assertTrue(offer.getMsg().contains("新增美食卡折扣提醒"));
		offer.findViewById(R.id.btnOK).performClick();
		// 40 MB free in the phone's own storage
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
		// UpgradeActivity is built only here, after the free space has been registered.
		UpgradeActivity upgrade = next(mMore, UpgradeActivity.class);
		Button setup = upgrade.findViewById(R.id.setupBtn);
		// The install button becomes enabled once the download is complete.
		idleUntil(setup::isEnabled);
		File apk = new File(upgrade.getFilesDir(), upgrade.getString(R.string.app_project_name) + ".apk");
		// The saved file must match, byte for byte, the package the server serves.
		assertArrayEquals(StandInServer.class.getResourceAsStream("restaurant.apk").readAllBytes(),
				Files.readAllBytes(apk.toPath()));
		setup.performClick();
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file itself.
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void noNewerVersionSaysSo() {
		assertEquals("亲，您的版本为最新版本哦！", checkUpdate().getMsg());
		// the product and agent the manifest gives
		assertEquals("restaurant", SearchTest.lastCall(mServer, "updateSoftVersion").get("classid"));
		assertEquals("1", SearchTest.lastCall(mServer, "updateSoftVersion").get("agent"));
		// With no newer version, no upgrade screen is started.
		assertNull(shadowOf(mMore).getNextStartedActivity());
	}

	@Test
	public void backOnForcedUpdateLeavesTheApp() throws Exception {
		newVersion("0");
		// Back on a forced update's dialog finishes the screen instead of only closing the dialog.
		checkUpdate().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mMore.isFinishing());
	}
}
