/*
 * Shows web pages inside a bottom-anchored popup window with back, forward, refresh and share
 * buttons over a WebView. The constructor builds the popup through initView and starts loading at
 * once, so the page can be ready before showPop first displays it. The WebViewClient handles every
 * link itself. Links ending in .apk and non-network schemes go to PhoneUtils, tel: links start a
 * call, and network links load in place. The isErro flag is shared by error(), onPageFinished,
 * showPop and the refresh button. When isGotoInit is set, closing the popup sends the view back to
 * baseUrl.
 */
package com.raldadex.permit.activity.process;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.utils.PhoneUtils;
import com.raldadex.permit.view.ScreenUtils;

import quabelia.architecture.utils.CommonUtils;
import quabelia.architecture.utils.HttpUtils;
import quabelia.architecture.utils.LogUtils;

/**
 * 自定义的webView
 *
 */
public class FishWebView implements OnClickListener {
    /**
     * baseUrl is the converted start address and stays fixed after construction; url is the share
     * and compare target, and changes only when a network link is followed, not on back or
     * forward.
     */
    private String baseUrl = "", url = "", title = "";
    private WebView webView;
    private ImageView imageBack, imageForword, imageRefresh, imageShare;
    private ProgressBar progressBar;
    private PopupWindow popupWindow;
    private FishBaseActivity activity;
    private View layoutBottom;
    /**
     * isErro is set by error() and cleared when showPop or the refresh button loads again. While
     * it is set, onPageFinished leaves the web view hidden. When isGotoInit is set, dismissing the
     * popup returns the view to baseUrl.
     */
    private boolean isErro, isGotoInit = false;

    /**
     * initView runs here and calls loadUrl, so constructing the object already issues the first
     * network request.
     */
    public FishWebView(FishBaseActivity activity, View layoutBottom, String url, String title) {
        this.activity = activity;
        this.layoutBottom = layoutBottom;
        baseUrl = ProcessUtils.getTheHideFooterAndHeadUrl(url);
        this.url = baseUrl;
        this.title = title;
        initView(title);
    }

    /**
     * The null branch rebuilds the popup and starts a fresh load. After an error, the page reloads
     * only if the network is up; otherwise the popup opens with the web view still hidden.
     */
    @SuppressLint("RtlHardcoded")
    public void showPop() {
        if (popupWindow == null) {
            initView(title);
        } else if (isErro && HttpUtils.isNetworkConnected()) {// 如果有网络昂，并且是错误就再重新加载
            isErro = false;
            webView.reload();
        }
        popupWindow.showAtLocation(layoutBottom, Gravity.BOTTOM, 0, 0);
    }

    public void setGotoInit(boolean isGotoInit) {
        this.isGotoInit = isGotoInit;
    }

    /**
     * Sets the content height to the screen height minus the stored bar height, for example 1920 -
     * 75 = 1845 px. Then it wires the four toolbar icons to this object's onClick and configures
     * the WebView, which also starts the load.
     */
    @SuppressLint("InflateParams")
    private void initView(final String title) {
        this.popupWindow = CommonUtils.getPopupWindow(activity, R.layout.popup_window_webview,
                R.style.wheel_animation, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = this.popupWindow.getContentView();
        RelativeLayout rlyView = (RelativeLayout) view.findViewById(R.id.rll_webview_pop);
        rlyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight()
                - SharedPreferencesUtils.getBarHeight()));
        ((Button) view.findViewById(R.id.btn_webview)).setText(title);
        Button buttonCancle = (Button) view.findViewById(R.id.btn_webview_left);
        buttonCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also runs the dismiss listener below, so the cancel button can
                // trigger the return to baseUrl.
                popupWindow.dismiss();
            }
        });
        webView = (WebView) view.findViewById(R.id.wv_webview);
        imageBack = (ImageView) view.findViewById(R.id.iv_webview_back);
        imageForword = (ImageView) view.findViewById(R.id.iv_webview_for);
        imageRefresh = (ImageView) view.findViewById(R.id.iv_webview_ref);
        imageShare = (ImageView) view.findViewById(R.id.iv_webview_share);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_webview_loading);
        imageBack.setOnClickListener(this);
        imageForword.setOnClickListener(this);
        imageRefresh.setOnClickListener(this);
        imageShare.setOnClickListener(this);
        initWebView();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The check compares the url field, which records the last followed link, so after
                // only back or forward presses it may still equal baseUrl and nothing is reloaded.
                if (isGotoInit && !baseUrl.equals(url)) {
                    webView.clearHistory();
                    webView.loadUrl(baseUrl);
                }
            }
        });
    }

    /**
     * Enables each arrow only when the WebView history allows that move and swaps in the matching
     * icon. It is called on link clicks and when a page finishes so the arrows follow navigation.
     */
    public void updateWebButton() {
        if (webView != null) {
            boolean isCanGoBack = webView.canGoBack(), isCanGoForward = webView.canGoForward();
            imageBack.setEnabled(isCanGoBack);
            imageForword.setEnabled(isCanGoForward);
            imageBack.setImageResource(isCanGoBack ? R.drawable.btn_web_back : R.drawable.icon_web_back_p);
            imageForword.setImageResource(isCanGoForward ? R.drawable.btn_web_foward : R.drawable.icon_web_for_p);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    private void initWebView() {
        // Page scripts reach this object under the name "android". Before 4.2 they could call
        // every public method, so none is given there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "android");
        }
        webView.getSettings().setSupportZoom(false);// 不能支持正常的放大
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // freeMemory, clearCache(true) and LOAD_NO_CACHE together make each load fetch from the
        // network instead of reusing stored content.
        webView.freeMemory();
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Wide viewport with overview mode zooms the page out to fit the screen width, since user
        // zoom is turned off above.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        LogUtils.defaultLog("url = " + url);
        updateWebButton();// 刷新按钮状态
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling resolves the alert as dismissed, so the page script continues without
                // any dialog being shown.
                result.cancel();
                return true; // handled here, so the web view shows no dialog of its own
            }

            @Override
            public void onRequestFocus(WebView view) {
                view.requestFocus();
                super.onRequestFocus(view);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                updateWebButton();// 刷新按钮状态
                LogUtils.defaultLog("url = " + url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.endsWith(".apk")) {
                        PhoneUtils.updateAppUrl(activity, url);
                    } else if (URLUtil.isNetworkUrl(url)) {
                        // The field stores the converted address, while the WebView loads the link
                        // exactly as received.
                        FishWebView.this.url = ProcessUtils.getTheHideFooterAndHeadUrl(url);
                        view.loadUrl(url);
                    } else if (url.startsWith("tel:")) {
                        PhoneUtils.callPhone(activity, url.substring(4));
                    } else {
                        PhoneUtils.updateAppUrl(activity, url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load for any certificate error instead of
                // proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                updateWebButton();// 刷新按钮状态
                // After an error the view stays hidden until showPop or refresh retries the load.
                if (!isErro) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the view or swaps in the local page through error(), then lets the base
                // class handle the event.
                error();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(url);
    }

    private void error() {
        if (webView != null) {
            // Only a failure while the url field holds this one fixed address gets the bundled
            // asset page. That load clears no flag and hides nothing.
            if ("http://www.travel-app.example/mobile/articles/163-common-problems".equals(url)) {
                webView.loadUrl("file:///android_asset/raldadex/question.html");
            } else {
                // Setting isErro before hiding keeps onPageFinished from making the view visible
                // again for the failed load.
                isErro = true;
                webView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_webview_back:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.iv_webview_for:
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.iv_webview_ref:
                if (webView != null) {
                    // The flag is cleared before reload so onPageFinished for the retry can show
                    // the view again.
                    isErro = false;
                    webView.reload();
                }
                break;
            case R.id.iv_webview_share:
                // Shares the url field, which may differ from the page on screen after back or
                // forward presses.
                ProcessUtils.systemShare(activity, url);
                break;
        }
    }
}
