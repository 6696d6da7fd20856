/*
 * Shows the feature introduction. Below a version line, onCreate inflates one row per feature into
 * a linear layout. Each row pairs the image at index i of function with the text at index i of
 * functioninfo.
 */
package com.raldadex.permit.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * @describe:功能介绍页面
 */
public class FunctionIntroduceActivity extends FishBaseActivity {
    /**
     * This array and functioninfo are parallel, and entry i of each forms one row. The loop runs
     * to function.length, so functioninfo needs at least that many entries.
     */
    private int[] function = {R.drawable.introduction_01, R.drawable.introduction_02, R.drawable.introduction_03, R.drawable.introduction_04};
    private String[] functioninfo = {"在线支付，安全快捷", "办理进度轻松掌握", "第一时间获取状态通知", "WiFi环境下实时上传资料"};

    /********************************* sub-element ***************************************/
    @FindViewById(id = R.id.tv_version)
    private TextView textViewVersion;
    @FindViewById(id = R.id.lly_function)
    private LinearLayout llyInclude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopLeftView(R.drawable.btn_back);
        setTitleString(R.string.title_function);
        setTitleBarColor(R.color.fish_title_bar);
        addCenterView(R.layout.function_introduce, FunctionIntroduceActivity.class);
        // The name here comes from the app_name string resource, followed directly by the version
        // name with no separator.
        textViewVersion.setText(new StringBuilder().append(this.getResources().getString(R.string.app_name)).append(UnifiedFileUtils.getAppVersionName()));
        int size = function.length;
        // Any children already in the layout are cleared, so only the generated rows remain.
        llyInclude.removeAllViews();
        for (int i = 0; i < size; i++) {
            // Each row is inflated with no parent and attached by addView at the end of the
            // iteration.
            View child = View.inflate(this, R.layout.function_introduce_item, null);
            TextView textViewInfo = (TextView) child.findViewById(R.id.tv_function);
            ImageView imageView = (ImageView) child.findViewById(R.id.iv_function);
            textViewInfo.setText(functioninfo[i]);
            imageView.setImageResource(function[i]);
            llyInclude.addView(child);
        }
    }

    @Override
    public String getPageName() {
        return "功能介绍";
    }
}
