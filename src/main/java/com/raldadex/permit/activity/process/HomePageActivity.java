/*
 * Home screen activity. It sets up the title bar, then places a one-page ViewPager whose only page
 * is a HomeCenterFragment created by the adapter. The left title button opens PopupMenuView, a
 * lazily built side menu whose height matches the pager. The right button forwards a click to the
 * fragment's own button. Menu items open other activities, web pages or a phone call. The back key
 * exits through exitByDoubleClick.
 */
package com.raldadex.permit.activity.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.ConstantMatch;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.activity.menu.AboutActivity;
import com.raldadex.permit.activity.menu.FeedbackActivity;
import com.raldadex.permit.activity.menu.NewGuideActivity;
import com.raldadex.permit.activity.menu.SelectActivity;
import com.raldadex.permit.activity.process.fragment.HomeCenterFragment;
import com.raldadex.permit.utils.PhoneUtils;
import com.raldadex.permit.view.ScreenUtils;
import com.raldadex.permit.view.ScrollViewPager;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.CommonUtils;
import quabelia.architecture.utils.LogUtils;

/**
 * 首页
 */
public class HomePageActivity extends FishBaseActivity {
    private static final int FRAGMENT_CENTER = 0;
    /**
     * Works out to 1, so the pager holds exactly one page.
     */
    private static final int FRAGMENT_COUNT = FRAGMENT_CENTER + 1;
    /**
     * Set to true at the end of onCreate and never cleared in this class.
     */
    public static boolean isCreate = false;

    private HomeListFragmentPagerAdapter adapter;
    private HomeCenterFragment homeCenterFragment;// 首页中间的fragment控件
    @FindViewById(id = R.id.vp_homepage)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColor(R.color.fish_color_white);
        setTitleTextColor(R.color.fish_trip_red);
        setTopLeftView(R.drawable.icon_left_menu);
        setTopRightView(R.drawable.btn_create_order);
        setTitleString(R.string.title_homepage);
        setTopLeftViewBg(R.drawable.btn_transparent_light);
        setTopRightViewBg(R.drawable.btn_transparent_light);
        setTitleBg(R.drawable.btn_transparent_light);
        // Must come before the adapter is built, because the adapter constructor hands viewPager
        // to the fragment.
        addCenterView(R.layout.home_page, HomePageActivity.class);
        adapter = new HomeListFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(FRAGMENT_CENTER);
        // mPopupMenu is assigned only at the end of onCreate, but it is read only when the button
        // is clicked, by which time it is set.
        topLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenu.showPopup(HomePageActivity.this, viewPager.getHeight());
            }
        });
        topRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks guard against the fragment or its button not existing yet; otherwise
                // the click is ignored.
                if (homeCenterFragment != null && homeCenterFragment.button != null) {
                    homeCenterFragment.button.performClick();
                }
            }
        });

        mPopupMenu = new PopupMenuView();
        isCreate = true;
    }

    /**
     * A negative index or a missing fragment makes this a no-op.
     */
    public void gotoApplyMaterials(int index) {
        if (index >= 0 && homeCenterFragment != null)
            homeCenterFragment.jumpToApplyMaterials(index, true);
    }

    /**
     * Runs each time the activity becomes visible. It re-attaches the pager to the fragment and
     * refreshes its orders, so returning from another screen shows current data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (homeCenterFragment != null) {
            homeCenterFragment.setParentViewPager((ScrollViewPager) viewPager);
            homeCenterFragment.updateOrder();
        }
        LogUtils.print(":: update");
    }

    public void goToCenterPage() {
        viewPager.setCurrentItem(FRAGMENT_CENTER);
    }

    /**
     * Both HTTP callbacks are empty; this screen handles no requests of its own.
     */
    @Override
    public void onHttpSuccessUI(int tag, String response) {
    }

    @Override
    public void onHttpFailedUI(int tag, int errorCode) {
    }

    /**
     * The constructor creates the only HomeCenterFragment and stores it in the activity field, so
     * the activity and getItem share one instance.
     */
    private class HomeListFragmentPagerAdapter extends FragmentPagerAdapter {
        public HomeListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            homeCenterFragment = new HomeCenterFragment();
            homeCenterFragment.setParentViewPager((ScrollViewPager) viewPager);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position, including unexpected ones, falls through to the single center
            // fragment.
            switch (position) {
                case FRAGMENT_CENTER:
                default:
                    return homeCenterFragment;
            }
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through exitByDoubleClick and returns false, so the default
        // finish on back is not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByDoubleClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 展示菜单相关 */
    private PopupMenuView mPopupMenu;

    /**
     * Holds one popup for the life of the activity and the activity passed to the last showPopup,
     * which onClick uses to start screens.
     */
    class PopupMenuView implements View.OnClickListener {
        private PopupWindow popupWindow;
        private Activity activity;

        PopupMenuView() {
        }

        /**
         * The first call builds the popup and wires the nine menu items. Its width is 80% of the
         * screen, so 1080 px gives 864, and its height is the given value. Later calls reuse that
         * popup and ignore the height argument. The customer email is refreshed on every call.
         */
        @SuppressLint("RtlHardcoded")
        public void showPopup(Activity activity, int height) {
            this.activity = activity;
            if (popupWindow == null) {
                popupWindow = CommonUtils.getPopupWindow(activity, R.layout.menu_page, R.style.AnimationFade);// 最后的布局参数动画
                View view = popupWindow.getContentView();
                view.findViewById(R.id.lly_menu_guid).setOnClickListener(this);// 新手指导
                view.findViewById(R.id.lly_menu_appraise).setOnClickListener(this);// 申请评测
                view.findViewById(R.id.lly_menu_feedback).setOnClickListener(this);// 意见反馈
                view.findViewById(R.id.lly_menu_call).setOnClickListener(this);// 电话按钮
                view.findViewById(R.id.lly_menu_issue).setOnClickListener(this);// 问题解答
                view.findViewById(R.id.lly_menu_wechat).setOnClickListener(this);// 微信客服
                view.findViewById(R.id.btn_menu_score).setOnClickListener(this);// 应用评分
                view.findViewById(R.id.btn_menu_about).setOnClickListener(this);// 关于
                view.findViewById(R.id.btn_menu_setting).setOnClickListener(this);// 设置
                // When the menu closes, the left icon and title color go back to their normal
                // state, undoing the change made while it is showing.
                this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setTopLeftView(R.drawable.icon_left_menu);
                        setTitleTextColor(R.color.fish_trip_red);
                    }
                });
                this.popupWindow.setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));// 屏幕宽度的80%
                this.popupWindow.setHeight(height);
                this.popupWindow.showAtLocation(topLeftView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            } else {
                this.popupWindow.showAtLocation(topLeftView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            }
            ((TextView) popupWindow.getContentView().findViewById(R.id.menu_customr_email)).setText(GlobalData.getCustomer().getEmailAddress());
            // The pressed icon and gray title are set only if the show actually took effect.
            if (popupWindow.isShowing()) {
                setTopLeftView(R.drawable.icon_left_menu_p);
                setTitleTextColor(R.color.fish_color_gray);
            }
        }

        // 新手指导,申请评测,意见反馈,联系电话,常见问题,微信客服,应用评分,关于,设置
        @Override
        public void onClick(View v) {
            // Each item starts a screen from the activity stored by showPopup. The two web items
            // open WebViewActivity with a title flag, a start address and a title. The support
            // item also passes right_type as RIGHT_OPEN_WECHAT.
            switch (v.getId()) {
                case R.id.lly_menu_guid:
                    activity.startActivity(new Intent(activity, NewGuideActivity.class));// 新手指导
                    break;
                case R.id.lly_menu_issue:// 问题解答
                    showQuestionPage();
                    break;
                case R.id.lly_menu_appraise:
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("is_show_title", true);
                    intent.putExtra("webview_init_url", Constant.WebViewUrl.COMMENTS);
                    intent.putExtra("webview_title", "大家的印象");
                    activity.startActivity(intent);
                    break;
                case R.id.lly_menu_feedback:// 意见反馈
                    activity.startActivity(new Intent(activity, FeedbackActivity.class));
                    break;
                case R.id.lly_menu_call:
                    PhoneUtils.callPhone(activity, ConstantMatch.phoneNumber);
                    break;
                case R.id.lly_menu_wechat:// 微信客服
                    Intent intent_weixin = new Intent(activity, WebViewActivity.class);
                    intent_weixin.putExtra("is_show_title", true);
                    intent_weixin.putExtra("webview_init_url", "http://www.travel-app.example/mobile/weixin_info");
                    intent_weixin.putExtra("right_type", WebViewActivity.RIGHT_OPEN_WECHAT);
                    intent_weixin.putExtra("webview_title", "微信客服");
                    activity.startActivity(intent_weixin);
                    break;
                case R.id.btn_menu_score://应用评分
                    PhoneUtils.updateAppStore(activity);
                    break;
                case R.id.btn_menu_about:// 关于
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                    break;
                case R.id.btn_menu_setting:// 设置
                    activity.startActivity(new Intent(activity, SelectActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Page name returned to the base activity.
     */
    @Override
    public String getPageName() {
        return "应用首页";
    }
}
