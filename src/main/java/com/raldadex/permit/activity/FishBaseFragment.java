/*
 * Base for fragments hosted by FishBaseActivity. HTTP callbacks arrive off the UI thread and are
 * reposted through the host activity to the overridable onHttpSuccessUI, onHttpFailedUI and
 * onProgressUI hooks. Progress and jump-loading calls are forwarded to the host, so the fragment
 * shares its dialogs and loading counter.
 */
package com.raldadex.permit.activity;

import android.os.Bundle;

import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.utils.AlertUtils;

import quabelia.architecture.base.BaseFragment;
import quabelia.architecture.utils.LogUtils;

public class FishBaseFragment extends BaseFragment implements HttpClient.HttpClientInterface {

	public FishBaseFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public FishBaseActivity getBaseActivity() {
		// The cast throws ClassCastException if the host is any other activity, and every method
		// below that touches the activity goes through here.
		return (FishBaseActivity) super.getBaseActivity();
	}

	/**
	 * Failure callbacks pop one loading count on the host before onHttpFailedUI runs.
	 */
	@Override
	public void onNetRequestError(final int TAG, final int errorCode) {
		/* 这里不是主线程 ，不能操作UI */
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* 隐藏正在加载 */
				hideProgress();
				onHttpFailedUI(TAG, errorCode);
			}
		});
	}

	@Override
	public void onNetRequestSuccess(final int TAG,final String responseString) {
		/* 这里不是主线程 ，不能操作UI */
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onHttpSuccessUI(TAG, responseString);
			}
		});
	}

	/**
	 * Unlike FishBaseActivity.onHttpSuccess, this success path does not call hideProgress, so a
	 * showProgress made for the request stays counted.
	 */
	@Override
	public void onHttpSuccess(final int tag, final String string) {
		/* 这里不是主线程 ，不能操作UI */
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onHttpSuccessUI(tag, string);
			}
		});
	}

	@Override
	public void onHttpFailed(final int tag, final int errorCode) {
		/* 这里不是主线程 ，不能操作UI */
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* 隐藏正在加载 */
				hideProgress();
				onHttpFailedUI(tag, errorCode);
			}
		});
	}

	@Override
	public void onProgress(final int progress, final int length) {
		/* 这里不是主线程 ，不能操作UI */
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onProgressUI(progress, length);
			}
		});
	}

	/* UI线程请求成功 */
	public void onHttpSuccessUI(int tag, String string) {
	}

	/* UI线程请求失败 */
	public void onHttpFailedUI(int tag, int errorCode) {
		// Only the four HttpClient constants get a toast here; the literal negative codes that
		// FishBaseActivity handles fall to default and show nothing.
		switch (errorCode) {
		case HttpClient.CODE_TIME_OUT:
			AlertUtils.showToast(getBaseActivity(), "网络请求超时！");
			break;
		case HttpClient.CODE_SERVICE_EXCEPION:
			AlertUtils.showToast(getBaseActivity(), "连接服务器失败！");
			break;
		case HttpClient.CODE_NOT_NETWORK:
			AlertUtils.showToast(getBaseActivity(), "没有网络连接！");
			break;
		case HttpClient.CODE_ACCESS_FAILED:
			AlertUtils.showToast(getBaseActivity(), "服务器访问失败！");
			break;
		default:
			break;
		}
	}

	/* UI线程进度显示 */
	public void onProgressUI(int progress, int length) {
	}

	public void showImageProgress() {
		getBaseActivity().showImageProgress();
	}

	public void hideImageProgress() {
		getBaseActivity().hideImageProgress();
	}

	/**
	 * These add to and pop from the host activity's single counter, so the fragment's shows and
	 * the activity's own shows are balanced together.
	 */
	public void showProgress() {
		getBaseActivity().showProgress();
	}

	public void hideProgress() {
		getBaseActivity().hideProgress();
	}

	public void showJumpLoading() {
		getBaseActivity().showJumpLoading();
	}

	public void hideJumpLoading() {
		getBaseActivity().hideJumpLoading();
	}

	/**
	 * 获取颜色
	 * 
	 * @param id
	 * @return
	 */
	public int getColorMethod(int id) {
		// Returns 0, a fully transparent color, when the lookup throws, after logging.
		int color = 0;
		try {
			color = getResources().getColor(id);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return color;
	}

	/**
	 * 获取字符串
	 * 
	 * @param id
	 * @return
	 */
	public String getStringMethod(int id) {
		// Same fallback pattern as getColorMethod: an empty string here, and 0 in
		// getDimensionPixelSize, after logging.
		String string = "";
		try {
			string = getResources().getString(id);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return string;
	}

	public int getDimensionPixelSize(int id) {
		int dimen = 0;
		try {
			dimen = getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return dimen;
	}
}
