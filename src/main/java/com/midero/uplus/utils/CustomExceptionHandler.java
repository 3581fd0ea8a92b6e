/*
 * Installed as an uncaught exception handler: it writes the stack trace to the exception log file,
 * flushes LogUtil and exits the app through AppContext.
 */
package com.midero.uplus.utils;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.business.UserDirHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 系统崩溃处理类
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CustomExceptionHandler.class.getSimpleName();

	private Thread.UncaughtExceptionHandler defaultUEH;

	public CustomExceptionHandler() {
		// Saves the handler that was installed before this one, so it can be used when the
		// Throwable is null.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		LogUtil.e(TAG,"crash uncaughtException(), ex: " + e);

		// A non-null Throwable is written to the log file and is not passed on to the saved
		// default handler.
		if (e != null) {
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace();
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();
			writeToFile(stacktrace);
			printWriter.close();
		}else {
			defaultUEH.uncaughtException(t, e);
		}

		LogUtil.flushLog("uncaughtException");
		LogUtil.e(TAG,"uncaughtException(), killProcess, android.os.Process.myPid():" + android.os.Process.myPid());
		// Requires AppContext.context to be the app's AppContext instance; exitApp is called on
		// both paths.
		AppContext app = (AppContext) AppContext.context;
		app.exitApp();
	}

	private void writeToFile(String stacktrace) {
		try {
			File logFile = UserDirHelper.getExceptionLogFile();
			// FileWriter without append overwrites the file, so it holds only the latest crash
			// trace.
			BufferedWriter bos = new BufferedWriter(new FileWriter(logFile));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
