/*
 * Screen-metric and soft-keyboard helpers. The ones without an Activity argument read
 * Common.application, so it must be set first.
 */
package quabelia.architecture.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.inputmethod.InputMethodManager;

import quabelia.architecture.common.Common;

public class ScreenUtils {

	private static int screenBarHeight = 0;

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth() {
		return Common.application.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（px），包含状态栏
	 */
	public static int getScreenHeight() {
		return Common.application.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 隐藏软键盘；没有控件获得焦点时也可以调用
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) Common.application.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden, but hides it when it is already
		// shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * 状态栏高度（px），需在布局完成后调用
	 */
	public static int getScreenBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is where the window's visible area starts, so it equals the status bar height
		// only when the window is not full screen.
		return frame.top;
	}

	public static void setScreenBarHeight(int barHeight) {
		screenBarHeight = barHeight;
	}
}
