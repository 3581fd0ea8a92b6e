/*
 * Checks the app-update flow against the update descriptor published on the test server. A newer
 * version shows a red dot in settings, then its notes, then a download that is handed to the
 * installer. The same version only triggers a toast, and a forced version blocks the app with a
 * dialog right after login. A library update broadcast shows an overwrite prompt whose success
 * closes the updating dialog. assertInstalls is the shared check: it compares the install intent
 * and the downloaded file against the stub APK read once into APK.
 */
package com.midero.uplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midero.uplus.activity.NewVersionShowAct;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.widget.CommonDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UpdateTest extends UplusTestCase {
	/**
	 * The expected bytes of every downloaded file, compared byte for byte in assertInstalls.
	 */
	private static final byte[] APK = bytes("stubs/content/files/client/app_update/UPlus_1.1.apk");

	/** A newer version on the server: the red dot, the version's notes, and its file downloaded and handed to the installer. */
	@Test
	public void newerVersionIsDownloaded() throws Exception {
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		// The red dot is checked before any click: the newer version is found as soon as settings
		// opens.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.check_new_new_falg).getVisibility());
		settings.findViewById(R.id.check_lin).performClick();
		NewVersionShowAct show = next(NewVersionShowAct.class);
		assertEquals("(V1.1)", ((TextView) show.findViewById(R.id.version_show)).getText().toString());
		assertEquals("新增英语单词练习", ((ListView) show.findViewById(R.id.verion_info_list)).getAdapter().getItem(0));
		show.findViewById(R.id.update_software_btn).performClick();
		assertInstalls(new File(UserDirHelper.getAppDir(), "UPlus_1.1.apk"));
	}

	/** The server's version is the installed one: the check says so. */
	@Test
	public void sameVersionSaysSo() throws Exception {
		// update(1, 0) publishes version code 1 with no forced version; the test expects this to
		// match the installed version, so the dot stays GONE and the check ends in the
		// not_need_update toast.
		server.publish("/client/app_update/uplus_update_android.xml", update(1, 0));
		SettingsAct settings = tab(newUser(), R.id.settings_btn);
		assertEquals(View.GONE, settings.findViewById(R.id.check_new_new_falg).getVisibility());
		settings.findViewById(R.id.check_lin).performClick();
		waitFor(() -> settings.getString(R.string.not_need_update).equals(toast()));
	}

	/** A version the server forces: after login a dialog blocks the app; its button downloads and installs. */
	@Test
	public void forcedVersionBlocksAfterLogin() throws Exception {
		// Version code 3 with ForceVersionCode 1 is expected to bring up the blocking dialog as
		// soon as the logged-in user opens a tab.
		server.publish("/client/app_update/uplus_update_android.xml", update(3, 1));
		try {
			tab(newUser(), R.id.sync_test);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.force_update_info),
					((TextView) ((ViewGroup) dialog.findViewById(R.id.common_dialog_content)).getChildAt(0)).getText().toString());
			// the start of an earlier download is still there
			Files.write(new File(UserDirHelper.getAppDir(), "UPlus_1.1.apk").toPath(), Arrays.copyOf(APK, 10));
			dialog.findViewById(R.id.common_dialog_right_btn).performClick();
			assertInstalls(new File(UserDirHelper.getAppDir(), "UPlus_1.1.apk"));
		} finally {
			// remoteVersion is static, so it is reset in finally to keep the forced version from
			// reaching later tests in the same process.
			VersionManager.remoteVersion = null;
		}
	}

	/** A library update announced: the prompt's overwrite updates the data, and the updating dialog closes. */
	@Test
	public void libraryOverwriteUpdatesData() throws Exception {
		SyncExerciseAct shelf = tab(newUser(), R.id.sync_test);
		// Sending RES_UPDATE stands in for the announcement; the CommonDialog that follows is the
		// prompt, and its right button is the overwrite.
		shelf.sendBroadcast(new Intent(Constant.Action.RES_UPDATE));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right_btn).performClick();
		waitFor(() -> shelf.getString(R.string.data_update_success).equals(toast()));
		// By the time the success toast shows, the latest dialog is the updating one, and it must
		// already be hidden.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void assertInstalls(File apk) throws Exception {
		// A one-element array lets the lambda store the intent it polls for, since a lambda can't
		// assign a local variable.
		Intent[] install = new Intent[1];
		// Polls until some activity start is recorded, then checks it is a VIEW of the APK MIME
		// type pointing at the given file.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	private static byte[] update(int version, int forceVersion) {
		// Only the two version codes vary; for example, update(3, 1) yields VersionCode 3 and
		// ForceVersionCode 1, with the same name, notes and VersionName 1.1.
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Update><Name>UPlus_1.1.apk</Name><VersionCode>" + version
				+ "</VersionCode><VersionName>1.1</VersionName><Item>修复已知问题</Item><ForceVersionCode>" + forceVersion
				+ "</ForceVersionCode></Update>").getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (java.io.IOException e) {
			// The IOException is wrapped in an AssertionError so that bytes can initialise a
			// static field; a missing stub file then fails the whole class.
			throw new AssertionError(e);
		}
	}
}
