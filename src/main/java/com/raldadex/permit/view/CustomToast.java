/*
 * Shows a centred short toast holding a looping loading icon and a message, built in code instead
 * of from a layout. show starts the icon animation and marks the toast as showing, and dismiss
 * cancels it and clears the mark. The mark follows only these two calls, so it stays true after
 * the toast times out by itself.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldadex.permit.R;

import quabelia.architecture.utils.LogUtils;

public class CustomToast extends Toast {

	private ImageView imageView = null;
	private Animation animation = null;
	private boolean isShowing = false;

	public CustomToast(Context context,String msg) {
		super(context);
		this.setDuration(Toast.LENGTH_SHORT);
		createDialog(context,msg);
	}

	@Override
	public void show() {
		super.show();
		try {
			if(imageView != null && animation != null){
				LogUtils.print("开始animation");
				imageView.startAnimation(animation);
				isShowing = true;
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
	}

	private void createDialog(Context context,  String msg) {
		// A null message falls back to the fish_loading string resource.
		if (msg == null) {
			msg = context.getResources().getString(R.string.fish_loading);
		}

		LinearLayout.LayoutParams wrap_content1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams wrap_content2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout llyLoadingMain = new LinearLayout(context);
		llyLoadingMain.setOrientation(LinearLayout.HORIZONTAL);
		llyLoadingMain.setGravity(Gravity.CENTER);

		// The icon gets 35 px on the left and 25 above and below. The text gets 10 on the left and
		// 35 on the right.
		wrap_content1.setMargins(10, 0, 35, 0);
		wrap_content2.setMargins(35, 25, 0, 25);

		imageView = new ImageView(context);
		llyLoadingMain.setBackgroundResource(R.drawable.btn_translate);
		imageView.setBackgroundColor(context.getResources().getColor(R.color.fish_color_transparent));
		imageView.setImageResource(R.drawable.icon_loading);

		TextView tipTextView = new TextView(context);
		tipTextView.setTextColor(context.getResources().getColor(R.color.fish_color_white));
		tipTextView.setText(msg);

		animation = AnimationUtils.loadAnimation(context, R.anim.app_loading); 
		// Started again in show after super.show.
		imageView.startAnimation(animation); 

		llyLoadingMain.addView(imageView, wrap_content2);
		llyLoadingMain.addView(tipTextView, wrap_content1);

		this.setView(llyLoadingMain);
		this.setGravity(Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		// cancel hides the toast, or drops it from the queue if it has not appeared yet.
		this.cancel();
		isShowing = false;
	}

	public boolean isShowing() {
		return isShowing;
	}

}
