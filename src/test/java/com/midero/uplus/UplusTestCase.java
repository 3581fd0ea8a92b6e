package com.midero.uplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.activity.DebugSettingsAct;
import com.midero.uplus.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app on a fresh device, pointed at the stub server as the debug settings screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UplusTestCase {
	protected StubServer server;

	@Before
	public void startDevice() throws Exception {
		// a fresh process: the app's statics that hold the context or the open databases start over
		for (Class<?> c : new Class<?>[] { com.midero.uplus.business.UserDirHelper.class, com.midero.uplus.utils.PhoneUtils.class }) {
			Field f = c.getDeclaredField("mContext");
			f.setAccessible(true);
			f.set(null, RuntimeEnvironment.getApplication());
		}
		long gigabyte = 1024L * 1024 * 1024;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (8 * gigabyte / 4096), (int) (4 * gigabyte / 4096), (int) (4 * gigabyte / 4096));
		server = StubServer.start(0, new File("stubs/content"));
		DebugSettingsAct debug = Robolectric.buildActivity(DebugSettingsAct.class).setup().get();
		((EditText) debug.findViewById(R.id.server_text)).setText(server.getUrl());
		((EditText) debug.findViewById(R.id.file_text)).setText(server.getUrl());
		debug.findViewById(R.id.sure_btn).performClick();
	}

	@After
	public void stopDevice() {
		((AppContext) RuntimeEnvironment.getApplication()).loginOut();
		DaoManager.getInstance().closeUserDB();
		DaoManager.getInstance().closeCommonDB();
		DaoManager.getInstance().closeAreaDb();
		server.stop();
	}

	/** Runs the main thread until the condition holds, as the app's background work ends. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app starts, created as the system would; waits for it. */
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (!cls.getName().equals(intent[0].getComponent() == null ? null : intent[0].getComponent().getClassName())) {
			throw new AssertionError("started " + intent[0] + ", not " + cls.getSimpleName());
		}
		return Robolectric.buildActivity(cls, intent[0]).setup().get();
	}
}
