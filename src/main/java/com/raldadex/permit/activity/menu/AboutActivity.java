/*
 * Shows the About screen. onCreate builds the title bar, inflates the about layout through
 * addCenterView, and only then uses the annotated view fields, so listeners and text must be set
 * after that call. Every clickable view is routed to this activity's onClick, which switches on
 * the view id. A tap there closes the screen, opens the feature introduction, opens
 * WebViewActivity with a title and start URL, or calls PhoneUtils.updateAppStore. Any other id
 * goes to the base class.
 */
package com.raldadex.permit.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.activity.process.WebViewActivity;
import com.raldadex.permit.utils.PhoneUtils;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * @describe:关于页面
 */
public class AboutActivity extends FishBaseActivity {

    /********************************* sub-element ***************************************/
    @FindViewById(id = R.id.btn_about_select)
    private Button buttonEffect;
    @FindViewById(id = R.id.btn_about_whose)
    private Button buttonWhose;
    @FindViewById(id = R.id.btn_about_version)
    private Button buttonVersion;
    @FindViewById(id = R.id.tv_about_version)
    private TextView textViewVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopLeftView(R.drawable.btn_back);
        setTitleString(R.string.title_about);
        setTitleBarColor(R.color.fish_title_bar);
        addCenterView(R.layout.about, AboutActivity.class);

        // The back button set up by setTopLeftView is matched in onClick under
        // R.id.btn_title_left.
        topLeftView.setOnClickListener(this);
        buttonEffect.setOnClickListener(this);
        buttonWhose.setOnClickListener(this);
        buttonVersion.setOnClickListener(this);

        // The name and version are joined with no separator, so a name "App" with version "1.0"
        // shows as "App1.0".
        textViewVersion.setText(new StringBuilder().append(UnifiedFileUtils.getAppName()).append(UnifiedFileUtils.getAppVersionName()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_about_select:
                Intent in = new Intent(this, FunctionIntroduceActivity.class);
                startActivity(in);
                break;
            case R.id.btn_about_whose:
                Intent intent = new Intent(this, WebViewActivity.class);
                // These extras tell WebViewActivity to show its title bar, which URL to load first
                // and what title to show. They are looked up by these exact key strings.
                intent.putExtra("is_show_title", true);
                intent.putExtra("webview_init_url", Constant.WebViewUrl.ABOUT_DAYU);
                intent.putExtra("webview_title", "关于大鱼");
                startActivity(intent);
                break;
            case R.id.btn_about_version:
                PhoneUtils.updateAppStore(this);
                break;
            default:
                // Ids not handled here are left to the base activity.
                super.onClick(v);
                break;
        }
    }

    @Override
    public String getPageName() {
        return "关于页面";
    }
}
