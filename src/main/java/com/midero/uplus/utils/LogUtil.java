package com.midero.uplus.utils;

import android.util.Log;

import com.midero.uplus.business.UserDirHelper;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * log输出类
 */
public class LogUtil {
	/**
	 * 是否开启调试
	 */
	private static boolean isDebug = UplusConfig.isDebug;

	private final static String TAG = LogUtil.class.getSimpleName();

	private static final Logger rootLogger = Logger.getRootLogger();

	private static Logger uplusLogger;

	private static RollingFileAppender rollingFileAppender;

	static {
		// 配置输出格式
		Layout fileLayout = new PatternLayout(
				"%d{yyyy-MM-dd HH:mm:ss,SSS} [%p] - %t - %m%n");
		try {
			rollingFileAppender = new RollingFileAppender(fileLayout,
					UserDirHelper.getWorkLogFile().toString());
			rollingFileAppender.setMaxBackupIndex(2);
			rollingFileAppender.setMaximumFileSize(1024 * 512);
			rollingFileAppender.setImmediateFlush(false);
			rollingFileAppender.setBufferedIO(true);
			rollingFileAppender.setBufferSize(8 * 1024);
			rollingFileAppender.setAppend(true);

			rootLogger.addAppender(rollingFileAppender);
			rootLogger.setLevel(Level.DEBUG);
			uplusLogger = Logger.getLogger("UplusLogger");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以详述模式输出log.
	 * 
	 * @param tag
	 *            标签(建议为当前类名)
	 * @param msg
	 *            输出内容
	 */
	public static int v(String tag, String msg) {
		return println(Log.VERBOSE, tag, msg);
	}

	/**
	 * 以调试模式输出log.
	 * 
	 * @param tag
	 *            标签(建议为当前类名)
	 * @param msg
	 *            输出内容
	 */
	public static int d(String tag, String msg) {
		return println(Log.DEBUG, tag, msg);
	}

	/**
	 * 以信息模式输出log.
	 * 
	 * @param tag
	 *            标签(建议为当前类名)
	 * @param msg
	 *            输出内容
	 */
	public static int i(String tag, String msg) {
		return println(Log.INFO, tag, msg);
	}

	/**
	 * 以警告模式输出log.
	 * 
	 * @param tag
	 *            标签(建议为当前类名)
	 * @param msg
	 *            输出内容
	 */
	public static int w(String tag, String msg) {
		return println(Log.WARN, tag, msg);
	}

	/**
	 * 以错误模式输出log.
	 * 
	 * @param tag
	 *            标签(建议为当前类名)
	 * @param msg
	 *            输出内容
	 */
	public static int e(String tag, String msg) {
		return println(Log.ERROR, tag, msg);
	}

	private static int println(int level, String tag, String msg) {
		int result = -1;
		if (msg == null) {
			msg = "";
		}
		if (isDebug) {
			result = Log.println(level, tag, msg);
			writeFile(level, tag, msg);
		} else {
			if (level >= Log.INFO) {
				writeFile(level, tag, msg);
			}
		}
		return result;
	}

	private static void writeFile(int level, String tag, String msg) {
		Level logLevel;
		switch (level) {
		case Log.DEBUG:
			logLevel = Level.DEBUG;
			break;
		case Log.VERBOSE:
			logLevel = Level.DEBUG;
			break;
		case Log.INFO:
			logLevel = Level.INFO;
			break;
		case Log.WARN:
			logLevel = Level.WARN;
			break;
		case Log.ERROR:
			logLevel = Level.ERROR;
			break;
		default:
			throw new IllegalArgumentException("level is " + level);
		}
		writeFile(logLevel, tag, msg);
	}

	private static void writeFile(Level level, String tag, String msg) {
		if (rollingFileAppender == null) {
			return;
		}
		rootLogger.setLevel(level);
		rollingFileAppender.setImmediateFlush(false);
		String message = tag + " - " + msg;
		uplusLogger.log(level, message);
	}

	public static void flushLog(String fromTag) {
		if (rollingFileAppender == null) {
			return;
		}
		rollingFileAppender.setImmediateFlush(true);

		rootLogger.setLevel(Level.INFO);
		Log.d(TAG, fromTag + " - flushLog");
		uplusLogger.info(fromTag + " - ####flush log####");
	}

}
