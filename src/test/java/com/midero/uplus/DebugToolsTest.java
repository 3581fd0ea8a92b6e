/*
 * Robolectric tests of the debug controls on the login screen, run with UplusConfig.isDebug
 * switched on before each test and off after it. One test starts a second stub server from the
 * stubs/content directory and points the app at it through the debug settings screen. It then
 * checks the derived URLs, and checks that a registration's auth-code request reaches that server
 * and not the default one. The other test opens the problem check screen, checks that an empty id
 * is refused, then loads problem T101 and reads the HTML handed to the WebView.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.midero.uplus.activity.CheckProblemsAct;
import com.midero.uplus.activity.DebugSettingsAct;
import com.midero.uplus.activity.LoginActivity;
import com.midero.uplus.activity.RegisterActivity;
import com.midero.uplus.activity.TestProblemActivity;
import com.midero.uplus.utils.UplusConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import stubserver.StubServer;

/** The login screen's debug tools, shown by a debug build. */
public class DebugToolsTest extends UplusTestCase {

	@Before
	public void debugBuild() {
		// Needed before every test because the login screen's debug row and buttons are asserted
		// visible; the flag is a static field, so it stays set for the whole JVM.
		UplusConfig.isDebug = true;
	}

	@After
	public void releaseBuild() {
		// Reset after every test, even a failing one, so the static flag does not carry into later
		// tests run in the same JVM.
		UplusConfig.isDebug = false;
	}

	/** The debug settings screen points the app at another server: the registration that follows goes there. */
	@Test
	public void debugSettingsSetServer() throws Exception {
		StubServer other = StubServer.start(0, new File("stubs/content"));
		// The try/finally stops the second server whether the test passes or fails.
		try {
			LoginActivity login = startApp();
			assertEquals(View.VISIBLE, login.findViewById(R.id.debug_ll).getVisibility());
			login.findViewById(R.id.debug_settings_btn).performClick();
			DebugSettingsAct debug = next(DebugSettingsAct.class);
			// The field starts with the default stub server's URL, so the screen shows the current
			// setting.
			assertEquals(server.getUrl(), ((EditText) debug.findViewById(R.id.server_text)).getText().toString());
			type(debug.getWindow().getDecorView(), R.id.server_text, other.getUrl());
			type(debug.getWindow().getDecorView(), R.id.file_text, other.getUrl());
			debug.findViewById(R.id.sure_btn).performClick();
			// Confirming derives three URLs from the entered address: for an address u, BASE_URL
			// becomes u + /appRequest, APP_UPDATE_URL becomes u + /client/app_update/ and
			// DATA_COMMIT_SERVER becomes u + /upload.
			assertEquals(other.getUrl() + "/appRequest", UplusConfig.BASE_URL);
			assertEquals(other.getUrl() + "/client/app_update/", UplusConfig.APP_UPDATE_URL);
			assertEquals(other.getUrl() + "/upload", UplusConfig.DATA_COMMIT_SERVER);
			login.findViewById(R.id.login_register).performClick();
			RegisterActivity register = next(RegisterActivity.class);
			View account = page(register);
			type(account, R.id.input_un, "13700137000");
			type(account, R.id.input_pd, "abc123");
			((CompoundButton) account.findViewById(R.id.check_img)).setChecked(true);
			account.findViewById(R.id.next_to_verfy).performClick();
			// An auth code appearing on the second server and not on the first shows the
			// registration request went to the new address; the wait is needed because the request
			// completes later.
			waitFor(() -> other.getAuthCode("13700137000") != null);
			assertNull(server.getAuthCode("13700137000"));
		} finally {
			other.stop();
		}
	}

	/** The debug problem check downloads a problem by its id and shows it. */
	@Test
	public void checkProblemShowsById() throws Exception {
		startApp().findViewById(R.id.debug_show_problem).performClick();
		CheckProblemsAct check = next(CheckProblemsAct.class);
		check.findViewById(R.id.search_button).performClick();
		// An empty id field is refused with this toast before any problem screen opens.
		assertEquals("输入正确的id", toast());
		type(check.getWindow().getDecorView(), R.id.edit_text, "T101");
		check.findViewById(R.id.search_button).performClick();
		TestProblemActivity problem = next(TestProblemActivity.class);
		WebView web = find(problem.getWindow().getDecorView(), WebView.class, 0);
		// The problem is shown through loadDataWithBaseURL, so the assertion reads that call's
		// data rather than a loaded URL, and must wait for the download to finish.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("下列各数中，是负数的是"));
	}
}
