/*
 * Drives the home page's popup menu and the screens it leads to, under Robolectric, and checks the
 * intents they fire, the toasts they show and what they store. Each test first calls register(),
 * whose returned string the menu and settings screens must show as the customer's email. Views are
 * tapped directly with performClick, and each tap that starts something is checked through
 * nextIntent() before the next tap. The settings tests also read stored preferences, the MyService
 * flag and started or stopped services after each toggle, so the effects are checked as well as
 * the icons.
 */
package com.raldadex.permit.activity;

import static com.raldadex.permit.AppRun.*;
import static com.raldadex.permit.activity.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldadex.permit.GlobalData;
import com.raldadex.permit.HostApp;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.activity.menu.AboutActivity;
import com.raldadex.permit.activity.menu.FeedbackActivity;
import com.raldadex.permit.activity.menu.FunctionIntroduceActivity;
import com.raldadex.permit.activity.menu.NewGuideActivity;
import com.raldadex.permit.activity.menu.SelectActivity;
import com.raldadex.permit.activity.process.HomePageActivity;
import com.raldadex.permit.activity.process.WebViewActivity;
import com.raldadex.permit.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The home page's left menu and the screens it opens: feedback, about, introduction, new-user guide, settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * Clicks the title's left view and returns the latest popup's content view, which the tests
	 * then search for menu items. It must be called on a home page that home() has already shown.
	 */
	private static View menu(HomePageActivity home) {
		home.topLeftView.performClick();
		return latestPopup().getContentView();
	}

	@Test
	public void leftMenuShowsEmailAndEachItemOpensWhatItNames() {
		String email = register();
		HomePageActivity home = home();
		View menu = menu(home);
		// The popup has to be showing, not only created.
		assertTrue(latestPopup().isShowing());
		assertEquals(email, text(menu, R.id.menu_customr_email));
		// Each item's click is checked against the next started intent right away, so intents
		// can't be matched to the wrong item.
		menu.findViewById(R.id.lly_menu_guid).performClick();
		assertEquals(NewGuideActivity.class.getName(), nextIntent().getComponent().getClassName());
		menu.findViewById(R.id.lly_menu_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextIntent().getComponent().getClassName());
		menu.findViewById(R.id.btn_menu_about).performClick();
		assertEquals(AboutActivity.class.getName(), nextIntent().getComponent().getClassName());
		menu.findViewById(R.id.btn_menu_setting).performClick();
		assertEquals(SelectActivity.class.getName(), nextIntent().getComponent().getClassName());
		// This item opens a web page, so only the URL extra, which carries a fixed rateable id,
		// and the title extra are checked.
		menu.findViewById(R.id.lly_menu_appraise).performClick();
		Intent comments = nextIntent();
		assertEquals(HostApp.HOST + "/mobile/rates?rateable_type=Tour&rateable_id=279", comments.getStringExtra(WebViewActivity.WEBVIEW_INIT_URL));
		assertEquals("大家的印象", comments.getStringExtra(WebViewActivity.WEBVIEW_TITLE));
		menu.findViewById(R.id.lly_menu_wechat).performClick();
		Intent wechat = nextIntent();
		assertEquals(WebViewActivity.class.getName(), wechat.getComponent().getClassName());
		assertEquals("http://www.travel-app.example/mobile/weixin_info", wechat.getStringExtra(WebViewActivity.WEBVIEW_INIT_URL));
		// The call item is checked only by its dial action; no number is asserted.
		menu.findViewById(R.id.lly_menu_call).performClick();
		assertEquals(Intent.ACTION_DIAL, nextIntent().getAction());
		// The score item opens a view intent whose data is the store page for this app's package
		// id.
		menu.findViewById(R.id.btn_menu_score).performClick();
		Intent rate = nextIntent();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.raldadex.permit", rate.getDataString());
		// The issue item opens another popup rather than an activity, so its text is read from the
		// newest popup.
		menu.findViewById(R.id.lly_menu_issue).performClick();
		assertEquals("常见问题", text(latestPopup().getContentView(), R.id.btn_webview));
	}

	/**
	 * A blank message is rejected with a toast. A real message ends in a toast that arrives later,
	 * which is why waitForToast is used, and the backend then holds exactly that one suggestion
	 * for the current customer id.
	 */
	@Test
	public void feedbackReachesTheServer() {
		register();
		FeedbackActivity feedback = open(FeedbackActivity.class, new Intent(app(), FeedbackActivity.class));
		EditText edit = feedback.findViewById(R.id.edt_feedback);
		// Two spaces, so the empty check has to ignore whitespace.
		edit.setText("  ");
		feedback.topRightView.performClick();
		assertEquals("反馈不能为空！", ShadowToast.getTextOfLatestToast());
		edit.setText("拍照页面希望能更亮一些");
		feedback.topRightView.performClick();
		waitForToast("大鱼已收到您的反馈，谢谢您提出的宝贵意见！");
		assertEquals(Collections.singletonList("拍照页面希望能更亮一些"), HostApp.backend.suggests(GlobalData.getCustomer().getCustomerId()));
	}

	@Test
	public void aboutShowsNameAndVersionAndOpensIntroductionAboutPageAndMarket() {
		register();
		AboutActivity about = open(AboutActivity.class, new Intent(app(), AboutActivity.class));
		assertEquals("入台证1.0", text(about, R.id.tv_about_version));
		about.findViewById(R.id.btn_about_whose).performClick();
		Intent page = nextIntent();
		assertEquals(HostApp.HOST + "/mobile/about_dayu", page.getStringExtra(WebViewActivity.WEBVIEW_INIT_URL));
		assertEquals("关于大鱼", page.getStringExtra(WebViewActivity.WEBVIEW_TITLE));
		about.findViewById(R.id.btn_about_version).performClick();
		assertEquals("market://details?id=com.raldadex.permit", nextIntent().getDataString());
		about.findViewById(R.id.btn_about_select).performClick();
		// The select button opens the introduction screen. Each child of lly_function holds one
		// tv_function caption. The loop reads them in layout order, so the list comparison also
		// checks their order.
		FunctionIntroduceActivity intro = next(FunctionIntroduceActivity.class);
		assertEquals("入台证1.0", text(intro, R.id.tv_version));
		LinearLayout items = intro.findViewById(R.id.lly_function);
		String[] captions = new String[items.getChildCount()];
		for (int i = 0; i < captions.length; i++)
			captions[i] = text(items.getChildAt(i), R.id.tv_function);
		assertEquals(Arrays.asList("在线支付，安全快捷", "办理进度轻松掌握", "第一时间获取状态通知", "WiFi环境下实时上传资料"), Arrays.asList(captions));
	}

	/**
	 * Right after register() the guide is still needed. Three taps show guide_1, guide_2 and
	 * guide_3 in turn without finishing, and the fourth tap finishes the screen and clears the
	 * flag.
	 */
	@Test
	public void newUserGuideAdvancesOnTapAndClosesAfterTheLast() {
		register();
		assertTrue(NewGuideActivity.isNeedGuide());
		NewGuideActivity guide = open(NewGuideActivity.class, new Intent(app(), NewGuideActivity.class));
		ImageView image = guide.findViewById(R.id.iv_ng);
		assertEquals(image.getLayoutParams().height, image.getHeight()); // drawn at the size the screen sets
		for (int page : new int[] {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3}) {
			image.performClick();
			// getCreatedFromResId tells which drawable resource the image is showing now.
			assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
			assertFalse(guide.isFinishing());
		}
		image.performClick();
		assertTrue(guide.isFinishing());
		assertFalse(NewGuideActivity.isNeedGuide());
	}

	/**
	 * The camera choice is shown by which of two icons is visible: exactly one of iv_select_cam
	 * and iv_select_photo. Each switch is shown by its image being icon_yes or icon_no. For
	 * example, camera=false and wifi=true expects cam GONE, photo VISIBLE and the wifi image made
	 * from icon_yes.
	 */
	private static void showsChoices(SelectActivity s, boolean camera, boolean wifi, boolean album, boolean push) {
		assertEquals(camera ? View.VISIBLE : View.GONE, s.findViewById(R.id.iv_select_cam).getVisibility());
		assertEquals(camera ? View.GONE : View.VISIBLE, s.findViewById(R.id.iv_select_photo).getVisibility());
		int[] ids = {R.id.iv_select_wifi, R.id.iv_select_ifcamero, R.id.iv_select_ifpush};
		boolean[] on = {wifi, album, push};
		for (int i = 0; i < ids.length; i++)
			assertEquals(on[i] ? R.drawable.icon_yes : R.drawable.icon_no,
					shadowOf(((ImageView) s.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Opens a new settings screen on every call, so what it shows comes from stored choices and
	 * not from an earlier screen's views.
	 */
	private static SelectActivity settings() {
		return open(SelectActivity.class, new Intent(app(), SelectActivity.class));
	}

	@Test
	public void settingsChoicesAreKeptPerUserAndShownAgain() {
		String first = register();
		SelectActivity s = settings();
		assertEquals(first, text(s, R.id.tv_select_email));
		// A new user starts with every choice on.
		showsChoices(s, true, true, true, true);
		// One tap on each of the four controls turns it off.
		s.findViewById(R.id.lly_select_photo).performClick();
		s.findViewById(R.id.iv_select_ifcamero).performClick();
		s.findViewById(R.id.iv_select_wifi).performClick();
		s.findViewById(R.id.iv_select_ifpush).performClick();
		showsChoices(s, false, false, false, false);
		assertFalse(SharedPreferencesUtils.isPhotoFromCamera());
		assertFalse(SharedPreferencesUtils.isCanReadPhoto());
		// A new screen shows the same choices, so they were stored and not only drawn.
		showsChoices(settings(), false, false, false, false);

		register(); // a second user starts from the defaults
		showsChoices(settings(), true, true, true, true);

		// Clears the current customer and logs in again as the first user. The first user's
		// all-off choices must come back, not the second user's defaults, which proves the choices
		// are kept per account.
		GlobalData.getInstance().setCustomerInfo(null);
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra(LoginActivity.IS_SHOW_LOGIN, true));
		submitLogin(login, first, "secret1");
		// Login ends later than the tap, so the test waits for the screen to finish.
		waitFor(login::isFinishing);
		showsChoices(settings(), false, false, false, false);
	}

	@Test
	public void wifiAutoUploadStartsAndStopsTheUploadService() {
		register();
		SelectActivity s = settings();
		// The loop has no body. Each call takes one started service off the shadow's record, so
		// anything read after the tap belongs to the switch.
		while (shadowOf(app()).getNextStartedService() != null)
			; // the application's own start
		// WiFi upload starts on, so the first tap stops MyService and clears isAutoUpload, and the
		// second tap starts it again.
		s.findViewById(R.id.iv_select_wifi).performClick();
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(MyService.isAutoUpload);
		s.findViewById(R.id.iv_select_wifi).performClick();
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(MyService.isAutoUpload);
		assertTrue(SharedPreferencesUtils.isWifiAutoUpload());
	}

	@Test
	public void pushSwitchBindsAndUnbindsThroughThePushService() {
		register();
		SelectActivity s = settings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// idle() after each toggle lets the push service's reply run before the flags are read.
		s.findViewById(R.id.iv_select_ifpush).performClick(); // off
		idle();
		assertFalse(SharedPreferencesUtils.isCanPushMessage());
		s.findViewById(R.id.iv_select_ifpush).performClick(); // on: the push service answers with a bind
		idle();
		// The default is false, so only a stored true passes.
		assertTrue(prefs.getBoolean("bind_flag", false));
		assertFalse(SharedPreferencesUtils.getPushUserId().isEmpty());
		s.findViewById(R.id.iv_select_ifpush).performClick(); // off: it answers with an unbind
		idle();
		// The default is true here, so a missing key would fail, and only a stored false passes.
		assertFalse(prefs.getBoolean("bind_flag", true));
	}
}
