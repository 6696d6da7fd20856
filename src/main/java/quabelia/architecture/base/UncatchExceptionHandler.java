/*
 * Process-wide crash hook. getInstance gives one shared handler, and init installs it as the
 * default uncaught handler while remembering the handler it replaced. Each uncaught throwable is
 * logged to logcat and appended to a log file, then passed to that remembered handler.
 */
package quabelia.architecture.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * 全局未捕获异常处理：记录崩溃日志后交给原来的处理器
 */
public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static UncatchExceptionHandler instance;
	/**
	 * Default handler from before init, which receives every crash after logging; null if there
	 * was none.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private UncatchExceptionHandler() {
	}

	public static synchronized UncatchExceptionHandler getInstance() {
		if (instance == null) {
			instance = new UncatchExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// A second init must not make this handler its own previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while logging is caught, so the crash still reaches the previous handler.
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String log = "版本：" + UnifiedFileUtils.getAppVersionName() + "\n" + sw;
			Log.e(UnifiedFileUtils.getTAG(), log);
			// 同步写入日志文件（saveLog 是异步的，进程结束前可能来不及写）
			if (UnifiedFileUtils.hasSDCardMounted()) {
				FileWriter fw = new FileWriter(new File(UnifiedFileUtils.getTextPath(),
						UnifiedFileUtils.getStrLogName()), true);
				fw.write(new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒").format(new Date()) + "：" + log + "\n");
				fw.close();
			}
		} catch (Exception e) {
			Log.w(UnifiedFileUtils.getTAG(), e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
