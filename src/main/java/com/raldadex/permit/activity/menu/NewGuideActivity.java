/*
 * Steps through a new-user guide. It shows the images in guide one at a time at full screen width,
 * and each tap advances to the next image. After the last image it stores the current app version
 * name in the default SharedPreferences and closes. isNeedGuide compares the stored value with the
 * current version name, so the guide is needed again whenever the version name changes.
 */
package com.raldadex.permit.activity.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.view.ScreenUtils;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.common.Common;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * @describe 新手引导页面
 */
public class NewGuideActivity extends FishBaseActivity {
    /**
     * Preference key under which the version name that last completed the guide is stored.
     */
    public static final String GUIDE_CODE = "app_new_fish_guide_code";

    private int[] guide = {R.drawable.guide_0, R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    /**
     * Position of the image on screen in guide; it starts at the first image.
     */
    private int index = 0;

    @FindViewById(id = R.id.iv_ng)
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopView();
        addCenterView(R.layout.new_guide, NewGuideActivity.class);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth();
        // The height keeps a 640:1136 aspect ratio at full width. For example, a 720-pixel-wide
        // screen gives 720 / 640 * 1136 = 1278 pixels.
        lp.height = (int) ((float) lp.width / (float) 640 * (float) 1136);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(guide[index]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index++;
                // A tap on the fourth image makes index 4, which equals guide.length, so the else
                // branch records completion and closes.
                if (index < guide.length) {
                    imageView.setImageResource(guide[index]);
                } else {
                    NewGuideActivity.setGuideCode();
                    finish();
                }
            }
        });

    }

    /**
     * @describe:存储新手引导版本号
     */
    public static final void setGuideCode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.application);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GUIDE_CODE, UnifiedFileUtils.getAppVersionName());
        // commit writes before returning, so an isNeedGuide call made immediately afterwards sees
        // the new value.
        editor.commit();
    }

    /**
     * @describe 是否需要显示新手引导
     */
    public static final boolean isNeedGuide() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.application);
        // Returns true when nothing is stored, when an empty string is stored, or when the stored
        // value differs from the current version. For example, stored "1.0" with current "1.1"
        // returns true.
        return TextUtils.isEmpty(sharedPreferences.getString(GUIDE_CODE, null)) ||
                !sharedPreferences.getString(GUIDE_CODE, null).equals(UnifiedFileUtils.getAppVersionName());
    }

    @Override
    public String getPageName() {
        return "新手引导";
    }
}
