/*
 * Base fragment that gives subclasses empty click and network-callback hooks to override, and
 * casts its host to BaseActivity.
 */
package quabelia.architecture.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import quabelia.architecture.network.NetworkRequestListener;

public class BaseFragment extends Fragment implements View.OnClickListener,
		NetworkRequestListener {

	/**
	 * 宿主 Activity，未附加时为 null
	 */
	public BaseActivity getBaseActivity() {
		// Throws ClassCastException when the host is not a BaseActivity.
		return (BaseActivity) getActivity();
	}

	/**
	 * 宿主 Activity 的 Intent
	 */
	public Intent getIntent() {
		// Unlike getBaseActivity, this dereferences getActivity, so it throws NullPointerException
		// when detached.
		return getActivity().getIntent();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onNetRequestSuccess(int TAG, String resultStr) {

	}

	@Override
	public void onNetRequestError(int TAG, int errorNo) {

	}
}
