/*
 * Builds the side panel view once, choosing a layout by screen height, fills in the app version,
 * company and customer email, and sends taps on its buttons to other screens, the app store, a web
 * page or a phone call. init runs in onCreate, and again in onCreateView only if no view exists
 * yet, so every onCreateView returns the same rootView, scrolled to the bottom. update refreshes
 * only the email text after the customer data changes. Taps on unknown views and both network
 * callbacks are handed to the base fragment.
 */
package com.raldadex.permit.activity.process.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.ConstantMatch;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseFragment;
import com.raldadex.permit.activity.menu.AboutActivity;
import com.raldadex.permit.activity.menu.FeedbackActivity;
import com.raldadex.permit.activity.menu.NewGuideActivity;
import com.raldadex.permit.activity.menu.SelectActivity;
import com.raldadex.permit.activity.process.WebViewActivity;
import com.raldadex.permit.utils.PhoneUtils;
import com.raldadex.permit.view.ScreenUtils;

import quabelia.architecture.utils.UnifiedFileUtils;

public class HomeLeftFragment extends FishBaseFragment {
	/**
	 * Inflated once and reused on every onCreateView, so its text views and click listeners are
	 * bound only once.
	 */
	private View rootView;
	private TextView textViewVersion;
	private TextView textViewCompany;
	private TextView textViewEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init is repeated only when rootView is still null, so a later call never inflates a
		// second layout without its bound listeners.
		if (rootView == null) {
			init();
		}
		if (rootView != null) {
			ScrollView scrollView = (ScrollView) rootView
					.findViewById(R.id.slv_left);
			// fullScroll with FOCUS_DOWN moves the panel to its bottom end each time the view is
			// handed out.
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
		return rootView;
	}

	private void init() {
		// The threshold is strict: a height of 1280 picks the normal layout, while exactly 960
		// picks the small one. Both layouts must contain every id looked up below, since the
		// findViewById results are used without null checks.
		if (ScreenUtils.getScreenHeight() > 960) {
			// >960 is normal size
			rootView = View.inflate(getBaseActivity(),
					R.layout.home_left_fragment, null);
		} else {
			// <=960 is small size
			rootView = View.inflate(getBaseActivity(),
					R.layout.home_left_fragment_small, null);
		}
		this.textViewVersion = (TextView) rootView
				.findViewById(R.id.tv_left_version);
		this.textViewCompany = (TextView) rootView
				.findViewById(R.id.tv_left_company);
		// App name and version name are joined with no separator between them.
		this.textViewVersion.setText(UnifiedFileUtils.getAppName()
				+ UnifiedFileUtils.getAppVersionName());
		this.textViewCompany.setText(R.string.fish_pro);
		this.textViewEmail = (TextView) rootView
				.findViewById(R.id.tv_left_email);
		// Reads the same customer source that update uses, so both show the current email.
		this.textViewEmail.setText(GlobalData.getCustomer().getEmailAddress());
		// Every listener is this fragment, so all taps arrive in onClick and are told apart by
		// view id.
		rootView.findViewById(R.id.btn_left_select).setOnClickListener(this);
		rootView.findViewById(R.id.btn_left_about).setOnClickListener(this);
		rootView.findViewById(R.id.btn_left_score).setOnClickListener(this);
		rootView.findViewById(R.id.lly_left_new_customer).setOnClickListener(
				this);
		rootView.findViewById(R.id.lly_left_all_commont).setOnClickListener(
				this);
		rootView.findViewById(R.id.lly_left_fish_feedback).setOnClickListener(
				this);
		rootView.findViewById(R.id.lly_left_free_advice)
				.setOnClickListener(this);
	}

	/**
	 * The null check makes a call before init a no-op instead of a NullPointerException.
	 */
	public void update() {
		if (this.textViewEmail != null) {
			this.textViewEmail
					.setText(GlobalData.getCustomer().getEmailAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_select:
			startActivity(new Intent(getBaseActivity(), SelectActivity.class));
			break;
		case R.id.btn_left_about:
			startActivity(new Intent(getBaseActivity(), AboutActivity.class));
			break;
		case R.id.btn_left_score:
			// The rating button opens the app store page through PhoneUtils instead of starting an
			// activity here.
			PhoneUtils.updateAppStore(getBaseActivity());
			break;
		case R.id.lly_left_new_customer:
			startActivity(new Intent(getBaseActivity(), NewGuideActivity.class));
			break;

		case R.id.lly_left_all_commont:
			// Opens the shared web view with its title bar shown, the comments URL and a fixed
			// title, each passed as a string-keyed extra.
			Intent intentAllCommont = new Intent(getBaseActivity(),
					WebViewActivity.class);
			intentAllCommont.putExtra("is_show_title",
					true);
			intentAllCommont.putExtra("webview_init_url",
					Constant.WebViewUrl.COMMENTS);
			intentAllCommont.putExtra("webview_title",
					"大家的印象");
			startActivity(intentAllCommont);
			break;
		case R.id.lly_left_fish_feedback:
			startActivity(new Intent(getBaseActivity(), FeedbackActivity.class));
			break;
		case R.id.lly_left_free_advice:
			// Free advice dials the configured phone number.
			PhoneUtils
					.callPhone(getBaseActivity(), ConstantMatch.phoneNumber);
			break;
		default:
			// Ids not handled here fall through to the base fragment's own click handling.
			super.onClick(v);
			break;
		}
	}

	/**
	 * Both network callbacks only delegate, as this panel makes no requests of its own.
	 */
	@Override
	public void onNetRequestError(int TAG, int errorCode) {
		super.onNetRequestError(TAG, errorCode);
	}

	@Override
	public void onNetRequestSuccess(int TAG, String responseString) {
		super.onNetRequestSuccess(TAG, responseString);
	}
}
