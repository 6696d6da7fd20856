/*
 * Wraps a dialog in the loading_bg_dialog style that shows a loading icon and a message, built in
 * code the same way as CustomToast. createDialog runs once in the constructor. show, dismiss and
 * isShowing then act on that dialog, and show and dismiss log failures rather than throw them.
 * destory ends the cycle, after which a new instance is needed.
 */
package com.raldadex.permit.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldadex.permit.R;

import quabelia.architecture.utils.LogUtils;

public class ProgressLoading {

	/**
	 * Becomes null only through destory, and every method checks for that.
	 */
	private Dialog dialog = null;
	private ImageView imageView = null;
	private Animation animation = null;
	
	public ProgressLoading(Context context, String msg) {
		createDialog(context,msg);
	}

	public void show() {
		try {
			if (dialog != null) {
				dialog.show();
				// Restarts the icon animation each time the dialog is shown.
				if(imageView != null && animation != null){
					imageView.startAnimation(animation);
				}
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
	}
	
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		// Checking isShowing first makes a second dismiss do nothing.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
		}
	}

	public void destory() {
		// Dismisses a showing dialog and drops the reference. Afterwards show and dismiss do nothing
		// and isShowing returns false.
		dismiss();
		dialog = null;
	}

	private void createDialog(Context context,  String msg) {
		if (msg == null) {
			msg = context.getResources().getString(R.string.fish_loading);
		}

		LinearLayout.LayoutParams wrap_content1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams wrap_content2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout llyLoadingMain = new LinearLayout(context);
		llyLoadingMain.setOrientation(LinearLayout.HORIZONTAL);
		llyLoadingMain.setGravity(Gravity.CENTER);

		wrap_content1.setMargins(10, 0, 35, 0);
		wrap_content2.setMargins(35, 25, 0, 25);

		imageView = new ImageView(context);
		llyLoadingMain.setBackgroundResource(R.drawable.btn_translate);
		imageView.setBackgroundColor(context.getResources().getColor(R.color.fish_color_transparent));
		imageView.setImageResource(R.drawable.icon_loading);

		dialog = new Dialog(context, R.style.loading_bg_dialog);
		// The back key can cancel the dialog, but a touch outside cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		TextView tipTextView = new TextView(context);
		tipTextView.setTextColor(context.getResources().getColor(R.color.fish_color_white));
		tipTextView.setText(msg);

		animation = AnimationUtils.loadAnimation(context, R.anim.app_loading); 
		// Started before the view is attached, and show starts it again.
		imageView.startAnimation(animation); 

		llyLoadingMain.addView(imageView, wrap_content2);
		llyLoadingMain.addView(tipTextView, wrap_content1);

		LinearLayout.LayoutParams match_parent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The layout fills the dialog window, and its children stay centred through the layout's
		// gravity.
		dialog.setContentView(llyLoadingMain, match_parent);
	}

}
