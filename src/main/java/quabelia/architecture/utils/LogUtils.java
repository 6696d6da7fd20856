/*
 * Thin logging wrappers over UnifiedFileUtils. String.valueOf prints a null message as the text
 * null instead of throwing.
 */
package quabelia.architecture.utils;

import android.util.Log;

/**
 * 调试日志，只在 UnifiedFileUtils.setWriteLog(true) 时输出
 */
public class LogUtils {

	public static void print(String msg) {
		UnifiedFileUtils.print(msg, 0);
	}

	public static void defaultLog(String msg) {
		if (UnifiedFileUtils.isWriteLog()) {
			Log.d(UnifiedFileUtils.getTAG(), String.valueOf(msg));
		}
	}

	public static void defaultLog(Throwable e) {
		// Not gated here; whether anything is written is left to UnifiedFileUtils.writeLog.
		UnifiedFileUtils.writeLog(String.valueOf(e), e);
	}

	public static void log(String tag, String msg) {
		if (UnifiedFileUtils.isWriteLog()) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
