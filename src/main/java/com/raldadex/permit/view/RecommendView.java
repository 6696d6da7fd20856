/*
 * Compound view that inflates a recommendation card (title, content, button) into itself and keeps
 * a target URL, falling back to fixed placeholder text and address. Clicking the button, or
 * calling startWebView, passes the current URL to a NotifyInterface callback. Calling refresh asks
 * that callback to repopulate the card, normally through setRecommendInfo. init calls refresh
 * during construction, before setCallback can have run, so that first refresh does nothing;
 * refresh has to be called again once a callback is registered.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldadex.permit.R;

public class RecommendView extends LinearLayout {

    private static final String mDefaultTitle = "想要获得更多的信息吗？";
    private static final String mDefaultContent = "请访问示例官网";
    private static final String mDefaultUrl = "http://homepage.example";

    /**
     * Optional receiver for clicks and refresh requests; while it is null, startWebView and
     * refresh are no-ops.
     */
    private NotifyInterface mNotifyCallback;

    private TextView mTextTitle;
    private TextView mTextContent;

    /**
     * Starts at the default address so that a click before any setRecommendInfo call still carries
     * a URL.
     */
    private String mUrl = mDefaultUrl;

    public RecommendView(Context context) {
        super(context);
        init(context);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        View view = View.inflate(context, R.layout.home_center_recommend, null);
        mTextTitle = (TextView) view.findViewById(R.id.tv_recommend_title);
        mTextContent = (TextView) view.findViewById(R.id.tv_recommend_content);

        Button btn = (Button) view.findViewById(R.id.btn_recommend);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWebView();
            }
        });

        addView(view);

        refresh();
    }

    public void setCallback(NotifyInterface inter) {
        mNotifyCallback = inter;
    }

    @Override
    protected void onFinishInflate() {
    }

    public interface NotifyInterface {
        public void onClick(String url);

        public void refresh(RecommendView recommendView);
    }

    public void setRecommendInfo(String title, String content, String url) {
        // Each argument falls back to its own default when it is null or empty, so a caller can
        // override only the URL and keep the default texts.
        if (TextUtils.isEmpty(title)) {
            title = mDefaultTitle;
        }

        if (TextUtils.isEmpty(content)) {
            content = mDefaultContent;
        }

        if (TextUtils.isEmpty(url)) {
            url = mDefaultUrl;
        }

        mTextTitle.setText(title);
        mTextContent.setText(content);

        if (!url.matches("^(?i)http.*"))
            url = "http://" + url;

        mUrl = url;

        invalidate();
    }

    public void startWebView() {
        if (mNotifyCallback != null) {
            mNotifyCallback.onClick(mUrl);
        }
    }

    public void refresh() {
        if (mNotifyCallback != null) {
            mNotifyCallback.refresh(this);
        }
    }
}
