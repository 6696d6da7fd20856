/*
 * Walks the account flows through real screens: first start, the guide pages, register, login,
 * password reset and logout. Each test begins with an empty app from HostApp and talks to the
 * shared Backend, so every email it registers must be new. The latest toast text is the main
 * signal checked after each step, and server replies are awaited before checking. The helpers
 * text, home and latestPopup are shared from HomeJobsTest.
 */
package com.raldadex.permit.activity;

import static com.raldadex.permit.AppRun.*;
import static com.raldadex.permit.activity.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldadex.permit.GlobalData;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.activity.menu.SelectActivity;
import com.raldadex.permit.activity.process.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void firstStartShowsNameThenGuide() {
		// On a fresh app, with no user and no guide seen, the splash screen names the app and then
		// leads to the guide.
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		assertEquals("入台证1.0", ((TextView) splash.findViewById(R.id.tv_splash_name)).getText().toString());
		next(GuideActivity.class);
	}

	@Test
	public void loggedInStartGoesHome() {
		register();
		// Without this visit the splash screen would still send a logged-in user to the guide
		// instead of home.
		open(GuideActivity.class, new Intent(app(), GuideActivity.class)); // the guide of this version is seen
		launch();
		next(HomePageActivity.class);
	}

	@Test
	public void guidePagesTurnAndButtonsOpenLoginModes() {
		GuideActivity guide = open(GuideActivity.class, new Intent(app(), GuideActivity.class));
		ViewPager pager = guide.findViewById(R.id.vp_pager_guide);
		int page = pager.getCurrentItem();
		pager.setCurrentItem(page + 1);
		idle();
		assertEquals(page + 1, pager.getCurrentItem());
		// The adapter builds page 4 directly, because the pager only creates pages near the
		// current one.
		View last = (View) pager.getAdapter().instantiateItem(pager, 4); // the last image's page shows lly_size_guide
		assertEquals(0, ((ViewGroup) last.findViewById(R.id.lly_size_guide)).getChildCount()); // and offers no label that nothing handles

		guide.findViewById(R.id.btn_register).performClick();
		Intent register = shadowOf(guide).getNextStartedActivity();
		// The register button sends IS_SHOW_LOGIN false and the have-account button sends true.
		// Each lookup defaults to the opposite value, so a missing extra fails the check.
		assertFalse(register.getBooleanExtra(LoginActivity.IS_SHOW_LOGIN, true));
		guide.findViewById(R.id.btn_have).performClick();
		Intent have = shadowOf(guide).getNextStartedActivity();
		assertTrue(have.getBooleanExtra(LoginActivity.IS_SHOW_LOGIN, false));
	}

	@Test
	public void guideDoubleBackExitsBeforeLogin() {
		GuideActivity guide = open(GuideActivity.class, new Intent(app(), GuideActivity.class));
		// The first back press only warns with a toast. A second press straight after it finishes
		// the guide.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(guide.isFinishing());
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void registerFromGuideEntersHome() {
		GuideActivity guide = open(GuideActivity.class, new Intent(app(), GuideActivity.class));
		guide.findViewById(R.id.btn_register).performClick();
		LoginActivity login = next(LoginActivity.class);
		String email = newEmail();
		submitLogin(login, email, "secret1");
		waitFor(login::isFinishing);
		assertEquals("注册成功，并自动登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(email, GlobalData.getCustomer().getEmailAddress());
		// The guide opened login for a result, and delivering RESULT_OK to it is what moves the
		// guide on to the home page.
		shadowOf(guide).receiveResult(new Intent(guide, LoginActivity.class), Activity.RESULT_OK, null);
		next(HomePageActivity.class);
	}

	@Test
	public void registerChecksFieldsAndShowsServerError() {
		String used = register();
		// The user is only logged out locally; the email stays registered on the server, so using
		// it again must be refused.
		GlobalData.getInstance().setCustomerInfo(null);
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		// A malformed email and an empty password are both rejected at once, with the toast
		// checked straight after submit and no waiting for a reply.
		submitLogin(login, "not-an-email", "secret1");
		assertEquals("请输入正确的邮箱地址！", ShadowToast.getTextOfLatestToast());
		submitLogin(login, newEmail(), "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// The server's refusal appears as a toast, and the login screen stays open with nobody
		// logged in.
		submitLogin(login, used, "secret1");
		waitForToast("该邮箱已被注册");
		assertFalse(login.isFinishing());
		assertFalse(GlobalData.isLogin());
	}

	@Test
	public void loginWithRightAndWrongPassword() {
		String email = register();
		GlobalData.getInstance().setCustomerInfo(null);
		Intent intent = new Intent(app(), LoginActivity.class).putExtra(LoginActivity.IS_SHOW_LOGIN, true);
		LoginActivity login = open(LoginActivity.class, intent);
		// A wrong password leaves the screen open and no user stored. The right one then logs in
		// and finishes the screen.
		submitLogin(login, email, "wrong-password");
		waitForToast("邮箱或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(GlobalData.isLogin());
		submitLogin(login, email, "secret1");
		waitForToast("登录成功！");
		assertTrue(login.isFinishing());
		assertEquals(email, GlobalData.getCustomer().getEmailAddress());
	}

	@Test
	public void forgottenPasswordDialog() {
		String email = register();
		Intent intent = new Intent(app(), LoginActivity.class).putExtra(LoginActivity.IS_SHOW_LOGIN, true);
		LoginActivity login = open(LoginActivity.class, intent);
		assertEquals("重置链接已发到您的邮箱，请查收！", forget(login, email));
		assertEquals("发送失败！", forget(login, newEmail()));
		// An invalid address is caught inside the dialog, which stays open so it can be corrected.
		login.findViewById(R.id.btn_forget_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_tips_info)).setText("bad@");
		dialog.findViewById(R.id.bind_tv_sure).performClick();
		assertEquals("请输入正确的邮箱！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	/**
	 * Clears earlier toasts so the count starts at zero, opens the reset dialog, submits the email
	 * and returns the toast that follows. The dialog has to close before the reply arrives.
	 */
	private static String forget(LoginActivity login, String email) {
		ShadowToast.reset();
		login.findViewById(R.id.btn_forget_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_tips_info)).setText(email);
		dialog.findViewById(R.id.bind_tv_sure).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logoutFromSettingsOpensLogin() {
		register();
		HomePageActivity home = home();
		// Opening the menu once builds it for this account. The final check shows that after a new
		// login the menu shows the new email and not the old one.
		home.topLeftView.performClick(); // the menu, built for this account
		latestPopup().dismiss();
		SelectActivity select = open(SelectActivity.class, new Intent(app(), SelectActivity.class));
		select.findViewById(R.id.lly_quit).performClick();
		// Confirming the quit dialog logs the user out and opens the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bind_tv_sure).performClick();
		assertFalse(GlobalData.isLogin());
		next(LoginActivity.class);
		String other = register();
		home.topLeftView.performClick();
		assertEquals(other, text(latestPopup().getContentView(), R.id.menu_customr_email));
	}
}
