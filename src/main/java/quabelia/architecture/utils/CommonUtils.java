/*
 * Builds focusable popup windows from a layout resource; the short overload wraps the content in
 * both dimensions.
 */
package quabelia.architecture.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class CommonUtils {

	public static PopupWindow getPopupWindow(Activity activity, int layoutId, int animationStyle) {
		return getPopupWindow(activity, layoutId, animationStyle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 弹出窗口，内容为 layoutId 的布局（getContentView），点击窗口外部关闭
	 */
	public static PopupWindow getPopupWindow(Activity activity, int layoutId, int animationStyle, int width, int height) {
		// With no parent, the root's own layout params are dropped, so the width and height passed
		// to the window decide its size.
		View view = LayoutInflater.from(activity).inflate(layoutId, null);
		// true makes the window focusable, so it takes touches and the back key.
		PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setAnimationStyle(animationStyle);
		// 外部点击关闭需要背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}
}
