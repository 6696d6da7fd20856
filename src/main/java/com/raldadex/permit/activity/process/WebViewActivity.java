/*
 * Hosts a single WebView page whose start URL, title, right-hand button and back behaviour come
 * from Intent extras read in onCreate. The WebViewClient keeps navigation inside the view, with
 * two exceptions: a payment-success URL opens PayResultActivity, and non-web or .apk links go to
 * PhoneUtils. With the pay entrance, leaving the page by the top-left button or Back first calls
 * getOrderState. That merges the server's order state into the shared PListData order entry chosen
 * by dictId, saves it and closes. Only that entrance sets dict, and only that path reads it.
 */
package com.raldadex.permit.activity.process;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.HttpParams;
import com.raldadex.permit.http.response.OrderStateBean;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.PhoneUtils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.imagecache.ImageLoader;
import quabelia.architecture.utils.LogUtils;

/**
 * H5界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
public class WebViewActivity extends FishBaseActivity {
	@FindViewById(id = R.id.webview)
	private WebView webView;

	@FindViewById(id = R.id.pb_webview_loading)
	private ProgressBar progressBar;

	/**
	 * 分享及打开微信按钮 1 支付成功之后界面的分享 ， 2 大鱼确认后的 打开微信
	 */
	private int mRightType;
	public static final int RIGHT_SHARE_TO   = 1;
	public static final int RIGHT_OPEN_WECHAT = 2;

	public static final int PAY_TYPE        = 0; // 支付
	public static final int RECOMMEND_TYPE  = 2; // 专家推荐

	private String          url;
	private int dictId = 0;
	// Chosen from ENTRANCE_TAG and compared with PAY_TYPE and RECOMMEND_TYPE to decide what
	// leaving the page does; -1 means a plain finish().
	private int             entrance    = -1;

	public static final String ENTRANCE_TAG = "entrance_tag";
	public static final String RIGHT_TYPE = "right_type";
	public static final String WEBVIEW_INIT_URL = "webview_init_url";
	public static final String IS_SHOW_TITLE = "is_show_title"; // 是否显示标题
	public static final String WEBVIEW_TITLE = "webview_title"; // 标题
	public static final String DICT_INDEX_ID = "dict_index_id";

	private String title;

	private boolean isShowTitle;
	// Set only when entrance is PAY_TYPE, as the entry at dictId in PListData.writeOrders.dict;
	// getOrderState reads and changes it, so that path must not run for other entrances.
	private WriteOrders.Dict dict;

	// Both defaults are replaced in onCreate; title may become null when WEBVIEW_TITLE is absent,
	// which the TextUtils.isEmpty checks allow for.
	public WebViewActivity(){
		url = "http://www.baidu.com";
		title = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopLeftView(R.drawable.btn_back);
		setTitleBarColor(R.color.fish_title_bar);
		addCenterView(R.layout.web_view,WebViewActivity.class);

		isShowTitle = getIntent().getBooleanExtra(IS_SHOW_TITLE, false);
		mRightType = getIntent().getIntExtra(RIGHT_TYPE, -1);
		entrance = getIntent().getIntExtra(ENTRANCE_TAG, -1);
		title = getIntent().getStringExtra(WEBVIEW_TITLE);
		// A title passed in wins; otherwise onReceivedTitle later shows the page's own title.
		if(!TextUtils.isEmpty(title)){
			setTitleString(title);
		}

		switch (entrance){
			case PAY_TYPE:
				dictId = getIntent().getIntExtra(DICT_INDEX_ID, 0);
				// dictId defaults to 0, so a pay entrance without DICT_INDEX_ID uses the first
				// order entry.
				dict = PListData.writeOrders.dict.get(dictId);
				break;
		}

		if(!isShowTitle){
			hideTopView();
		}
		url = getIntent().getStringExtra(WEBVIEW_INIT_URL);

		// The URL is passed through ProcessUtils before the first load, and the result is what
		// gets logged and loaded.
		url = ProcessUtils.getTheHideFooterAndHeadUrl(url);

		switch (mRightType) {
		case RIGHT_SHARE_TO:
			// 右边显示图片
			setTopRightView(R.drawable.btn_webview_share);
			topRightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    // 去除登录态参数
					String url = webView.getUrl()
							.replaceAll("([?&])user_id=[^&]+(?:&|$)", "$1")
							.replaceAll("([?&])login_string=[^&]+(?:&|$)", "$1");
				
					ProcessUtils.systemShare(WebViewActivity.this,url);
				}
			});
			break;

		case RIGHT_OPEN_WECHAT:
			setTopRightViewText("打开微信");
			// The text button needs a wider slot than the icon, so its width is taken from a
			// dimension resource.
			ViewGroup.LayoutParams lp = topRightView.getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.pay_submit_right);
			topRightView.setLayoutParams(lp);
			topRightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// startActivity throws when the named component is not installed; the catch
					// turns that into a toast instead of a crash.
					try{
						Intent intent = new Intent();
						ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						startActivity(intent);
					}catch(Exception e){
						AlertUtils.showToast(v.getContext(), "没有发现微信客户端，请先安装微信！");
					}
				}
			});
		    break;
		default:
			// Any other type shows an empty right view with no click listener.
			setTopRightViewText("");
			break;
		}

		// Before 4.2 scripts could call every public method of the bridge, so none is given there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "android");
		}
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Together with clearCache(true) and LOAD_NO_CACHE below, every page is fetched from the
		// network rather than from the WebView cache.
		webView.freeMemory();
		webView.clearCache(true);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 关闭硬件加速
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long-press menu runs only when the right-button type equals RECOMMEND_TYPE.
				// Non-image hits return false so the WebView's default handling still runs, and
				// image hits consume the event.
				if(mRightType == RECOMMEND_TYPE){
					final WebView.HitTestResult result = webView.getHitTestResult();
					if (null != result) {
						int type = result.getType();
						if (type != WebView.HitTestResult.IMAGE_TYPE
								&& type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
							return false;
						}
						final String imgurl = result.getExtra();
						AlertUtils.showSwitchDialog(WebViewActivity.this, new AlertUtils.OnClickItemListener() {
							@Override
							public void initView(TextView... textView) {
								textView[0].setText(R.string.webview_0);
								textView[1].setText(R.string.webview_1);
								textView[2].setText(R.string.webview_2);
							}

							@Override
							public void choiceItem(int choiceIndex) {
								// Item 0 only saves the pressed image. Item 1 saves it and then
								// launches the same external component as the top-right button,
								// with a toast if that fails.
								switch (choiceIndex){
									case 0:
										ImageLoader.getInstance().downloadBitmapSave(imgurl);
										break;
									case 1:
										ImageLoader.getInstance().downloadBitmapSave(imgurl);
										try {
											Intent intent = new Intent();
											ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
											intent.setAction(Intent.ACTION_MAIN);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setComponent(cmp);
											startActivity(intent);
										} catch (Exception e) {
											AlertUtils.showToast(WebViewActivity.this, getStringMethod(R.string.tips_open_none));
										}
										break;
									default:
										break;
								}
							}
						});
					}
					return true;
				}
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			public void onReceivedTitle(WebView view, String t) {
				if(TextUtils.isEmpty(title)){
					setTitleString(t);
				}
			}
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Cancelling the result and returning true means JavaScript alerts are never shown
				// and the script continues as if dismissed.
				result.cancel();
				return  true;
			};

			@Override
			public void onRequestFocus(WebView view) {
				view.requestFocus();
				super.onRequestFocus(view);
			}
		});

		LogUtils.defaultLog("url = " + url);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The method always returns true, so the WebView never navigates on its own; every
				// URL goes through one of the branches below.
				boolean isOverResult = true;
				LogUtils.defaultLog("url = " + url);
				if(!TextUtils.isEmpty(url)){
					// The URL is compared without its query. For example "…/success?id=9" is cut
					// at the '?' and matched against PAY_SUCCESS_URL. A '?' at index 0 is ignored.
					if (url.contains("?") && url.indexOf("?") > 0) {
						String str = url.substring(0, url.indexOf("?"));
						if(Constant.Pay.PAY_SUCCESS_URL.equals(str)){
							jumpPayResultPage();
							return true;
						}
					}
					if (URLUtil.isNetworkUrl(url) && !url.endsWith(".apk")) {
						// The field is updated so it tracks the last URL loaded through this
						// client.
						WebViewActivity.this.url = url;
						view.loadUrl(url);
					} else {
						PhoneUtils.updateAppUrl(WebViewActivity.this, url);
					}
				}
				return isOverResult;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Certificate errors cancel the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error hides the whole WebView and shows a toast; nothing here makes it
				// visible again.
				error();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.loadUrl(url);

		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from the title bar matches the hardware Back key for the pay entrance, but
				// for RECOMMEND_TYPE it sends the task to the background instead of closing.
				switch(entrance){
					case PAY_TYPE:
						getOrderState();
						break;
					case RECOMMEND_TYPE:
						moveTaskToBack(true);
						break;
					default:
						finish();
						break;
				}
			}
		});
	}

	// Guards against opening the result page twice if the success URL is intercepted more than
	// once before finish() takes effect.
	private boolean isPayOver;
	private void jumpPayResultPage(){
		if(!isPayOver) {
			Intent intent = new Intent(this, PayResultActivity.class);
			intent.putExtra(DICT_INDEX_ID, dictId);
			startActivityForResult(intent, PAYRESULTACTIVITY);
			finish();
			isPayOver = true;
		}
	}

	private void error(){
		webView.setVisibility(View.GONE);
		AlertUtils.showToast(this, "网络错误");
	}

	// Splits the query of url into a map of URL-decoded values. For example "x?a=1&b=%20" gives
	// {a="1", b=" "}; a part such as "c" with no '=' maps to "". With no '?', a trailing '?', or a
	// single part without '=', the map is empty. A single "a=" part makes split return one
	// element, and the exception is caught and logged, leaving the map empty.
	protected HashMap<String, String> handleParams(String url) {
		HashMap<String, String> hm = new HashMap<String, String>();
		if (url.contains("?") && url.indexOf("?") != url.length() - 1) {
			url = url.substring(url.indexOf("?") + 1);
			String str = "";
			if (url.contains("&")) {
				String s[] = url.split("&");
				for (int i = 0; i < s.length; i++) {
					str = s[i];
					try {
						hm.put(str.split("=")[0],
								str.split("=").length == 2 ? URLDecoder.decode(
										str.split("=")[1], "UTF-8") : "");
					} catch (Exception e) {
						LogUtils.defaultLog(e);
					}
				}
			} else if (url.contains("=")) {
				try {
					hm.put(url.split("=")[0],
							URLDecoder.decode(url.split("=")[1], "UTF-8"));
				} catch (Exception e) {
					LogUtils.defaultLog(e);
				}
			}
		}
		return hm;
	}

	private static final int PAYRESULTACTIVITY=1;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			// Closes this activity whenever the pay-result screen reports back, whatever the
			// result code.
			case PAYRESULTACTIVITY:
				try{
					finish();
				}catch (Exception e){
					LogUtils.defaultLog(e);
				}
				break;
			default:
				break;
		}
	}

	private void getOrderState(){
		showProgress();
		AgentClient.getOrderState(new HttpClient.HttpClientInterface() {

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onHttpSuccess(int tag, String result) {
				hideProgress();
				String resultStr = HttpParams.hashToJson(result);
				OrderStateBean orderStateBean = SerializeUtils.fromJson(resultStr, OrderStateBean.class);
				// A null bean or status "failed" leaves the order untouched and the activity open;
				// only the progress indicator is hidden.
				if(orderStateBean != null && !"failed".equals(orderStateBean.status)){
					if("need_user_info".equals(orderStateBean.progress)){
						orderStateBean.progress = "dayu_check";
					}
					// A "confirmed" entry is added only when the stored status moves from empty or
					// "submited" to confirmed, so repeated queries do not add it twice.
					if((TextUtils.isEmpty(dict.OrderStatus)||"submited".equals(dict.OrderStatus))
							&&"confirmed".equals(orderStateBean.order_status)){
						dict.DictProgress.add(new WriteOrders.Dict.Progress(StringUtils.getTenDateString(),"大鱼已确认订单"));
					}
					dict.SuccessTime = ProcessUtils.getTheExpectDate(orderStateBean);
					dict.OrderStatus = orderStateBean.order_status;
					dict.Progress = orderStateBean.progress;
					// Errors are replaced only when the raw response text contains "errors";
					// otherwise the stored list is kept for the switch below.
					if(resultStr.contains("errors")){
						dict.Errors = orderStateBean.errors;
					}

					// The photo state decides what happens to the progress list. States -1 and 0
					// clear errors, and 3 and 4 leave everything as it is. Every other state
					// appends a payment entry dated with the first 10 characters of the current
					// date string, then clears errors.
					switch(ProcessUtils.getPhotoState(dict.Progress)){
						case -1:
						case 0:
							dict.Errors.clear();
							break;
						case 3:
						case 4:

							break;
						default:
							String time = StringUtils.getDateString(new Date());
							if (time.length() > 10) {
								time = time.substring(0, 10);
							}
							dict.DictProgress.add(new WriteOrders.Dict.Progress(time, "您成功支付了订单"));
							dict.Errors.clear();
							break;
					}
					// The whole order list is written back before closing, so the change survives
					// beyond this activity.
					ParserPListUtils.writeOrdersPList(PListData.writeOrders);
					finish();
				}
			}

			@Override
			public void onHttpFailed(int tag, int httpCode) {
				// A failed request closes the page without changing the stored order.
				hideProgress();
				finish();
			}
		}, 0 ,dict.OrderId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; only with no history left does the pay entrance query
		// the order state, and other entrances get the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return false;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(entrance == PAY_TYPE){
				getOrderState();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getPageName() {
		return "支付页面";
	}
}
