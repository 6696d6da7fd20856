/*
 * Static holder read by HttpUtils, ImageUtils and ScreenUtils; null until assigned.
 */
package quabelia.architecture.common;

import android.app.Application;

public class Common {
	/**
	 * 由 Application.onCreate 最先设置，之后作为全局 Context 使用
	 */
	public static Application application;
}
