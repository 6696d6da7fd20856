/*
 * Drives the home page and its web screens against the shared Backend. Tests may change the
 * server's public price, days, phone and handleTime, and its private permitsIssued count.
 * keepServerSettings saves these before every test, and restoreServerSettings puts them back
 * together with Environment.HOST. The server outlives each test in the JVM, so without this,
 * changes would leak into later tests. Web views are checked through ShadowWebView, with the test
 * itself making the WebViewClient calls the engine would.
 */
package com.raldadex.permit.activity;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.Environment;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.HostApp;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.menu.SelectActivity;
import com.raldadex.permit.activity.process.HomePageActivity;
import com.raldadex.permit.activity.process.WebViewActivity;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import standin.Backend;

/** Home page (footer, comments, recommendation, orders), its web pop-ups, the web page screen, share and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * This is the single server HostApp started, so writing its fields changes what every later
	 * request in this JVM receives.
	 */
	private final Backend server = HostApp.backend;
	private int price, days, issued;
	private String phone, handleTime;

	@Before
	public void keepServerSettings() throws Exception {
		price = server.price;
		days = server.days;
		phone = server.phone;
		handleTime = server.handleTime;
		// permitsIssued is private on Backend, so it is read through reflection.
		issued = permitsIssued().getInt(server);
	}

	@After
	public void restoreServerSettings() throws Exception {
		server.price = price;
		server.days = days;
		server.phone = phone;
		server.handleTime = handleTime;
		permitsIssued().setInt(server, issued);
		// Environment.HOST is reset as well, because one test points it at an address where
		// nothing listens.
		Environment.HOST = HostApp.HOST;
	}

	/** The stand-in counts permits as staff issue them; the test sets the count it reports. */
	private static Field permitsIssued() throws NoSuchFieldException {
		Field f = Backend.class.getDeclaredField("permitsIssued");
		f.setAccessible(true);
		return f;
	}

	static HomePageActivity home() {
		return open(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the most recently shown popup of the application, so a test can compare it before
	 * and after a gesture.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/**
	 * The intent is taken off the application's queue, so two calls in a row return two different
	 * started activities.
	 */
	static Intent nextIntent() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The text a share chooser offers. */
	static String sharedText(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser wraps the real send intent in EXTRA_INTENT, and the shared text sits on that
		// inner intent.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void footerShowsServerInfosAndRefreshAsksAgain() throws Exception {
		server.price = 260;
		server.days = 6;
		server.phone = "4008001234";
		server.handleTime = "办理时间：约6个工作日";
		// This count is expected to appear unchanged in the footer as "12345".
		permitsIssued().setInt(server, 12345);
		register();
		HomePageActivity home = home();
		// Once the price shows 260 the footer reply has been applied, and the remaining fields are
		// checked without waiting again.
		waitFor(() -> text(home, R.id.tv_homepage_priceinfo).equals("260"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 6);
		// The expected date is today plus server.days, formatted as month and day. With days = 6
		// it names the day six days from now.
		assertEquals("今日提交办理，预计" + new SimpleDateFormat("MM月dd日").format(c.getTime()) + "出签。", text(home, R.id.tv_homepage_exdate));
		assertEquals("12345", text(home, R.id.tv_homepage_nowsuccess));
		assertEquals("办理时间：约6个工作日", text(home, R.id.tv_homepage_time));

		server.price = 280;
		permitsIssued().setInt(server, 0);
		home.findViewById(R.id.iv_home_refresh).performClick();
		waitFor(() -> text(home, R.id.tv_homepage_priceinfo).equals("280"));
		assertEquals("10000+", text(home, R.id.tv_homepage_nowsuccess)); // none issued yet: the placeholder
		// the server's phone is the one the menu dials
		home.topLeftView.performClick();
		latestPopup().getContentView().findViewById(R.id.lly_menu_call).performClick();
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	/** The page the carousel shows, built by its adapter (pages slide in as the pager draws). */
	private static String shownComment(ViewPager pager) {
		// The current page is built through the adapter, so it exists even when the pager has not
		// drawn it yet.
		View page = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return text(page, R.id.tv_home_vp_name) + ":" + text(page, R.id.tv_home_vp_cm);
	}

	@Test
	public void commentsCarouselShowsServerCommentsAndKeepsCachedOnesWhenServerIsDown() {
		register();
		HomePageActivity home = home();
		ViewPager pager = home.findViewById(R.id.vp_homepage_cm);
		String shown = "小林:拍照上传很方便，三天就拿到了入台证。"; // page 2000 of the server's 5 tour comments
		waitFor(() -> pager.getAdapter().getCount() > 0);
		assertEquals(shown, shownComment(pager));

		Environment.HOST = "http://127.0.0.2"; // nothing answers there
		ShadowToast.reset();
		// A second home page built while the server cannot be reached must still show the comments
		// cached from the first one after the failure toast.
		HomePageActivity again = home();
		waitForToast("服务器访问失败！");
		idle();
		assertEquals(shown, shownComment(again.findViewById(R.id.vp_homepage_cm)));
		View refresh = again.findViewById(R.id.iv_home_refresh); // a refresh that fails stops spinning
		ShadowToast.reset();
		refresh.performClick();
		// The refresh icon animates while its request is out, and the animation is cleared once
		// the failure is reported.
		assertNotNull(refresh.getAnimation());
		waitForToast("服务器访问失败！");
		assertNull(refresh.getAnimation());
	}

	@Test
	public void pullDownHeaderShowsServerRecommendationAndOpensIt() {
		register();
		ListView list = home().findViewById(R.id.lsv_home_center);
		waitFor(() -> text(list, R.id.tv_recommend_title).equals(server.recommendTitle));
		assertEquals(server.recommendDescription, text(list, R.id.tv_recommend_content));
		long t = SystemClock.uptimeMillis();
		PopupWindow before = latestPopup();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 900, 0));
		// The cancel is sent straight to onTouchEvent, as when a parent takes the gesture. The
		// list must drop the pull so that the plain tap after it opens nothing new.
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 100, 900, 0)); // a parent took the pull
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertSame(before, latestPopup()); // so the next tap opens nothing
		// A whole pull of 800 pixels downward that ends with a release opens the recommendation
		// popup.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 900, 0));
		View pop = latestPopup().getContentView();
		assertEquals("大鱼推荐", text(pop, R.id.btn_webview));
		String url = shadowOf((WebView) pop.findViewById(R.id.wv_webview)).getLastLoadedUrl();
		// The loaded URL is the host, then server.recommendPath, then a query that carries
		// hide_header=1 and the user's id.
		assertTrue(url, url.startsWith(HostApp.HOST + server.recommendPath + "?"));
		assertTrue(url, url.contains("hide_header=1") && url.contains("user_id=" + GlobalData.getCustomer().getCustomerId()));
	}

	private static WriteOrders.Dict order(String... names) {
		// Each person gets a LocalId from System.nanoTime(); the order's TimeStamp is the current
		// time.
		WriteOrders.Dict dict = new WriteOrders.Dict();
		dict.TimeStamp = System.currentTimeMillis();
		for (String name : names) {
			WriteOrders.Dict.People p = new WriteOrders.Dict.People();
			p.Name = name;
			p.LocalId = String.valueOf(System.nanoTime());
			dict.People.add(p);
		}
		return dict;
	}

	private static BaseAdapter cards(HomePageActivity home) {
		ListView list = home.findViewById(R.id.lsv_home_center);
		// The list carries a header view, so its adapter is a HeaderViewListAdapter and the order
		// cards come from the adapter wrapped inside it.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void orderListShowsTheOrdersStoredForThisUser() {
		register();
		WriteOrders orders = new WriteOrders(); // the main applicant, the emergency contact, then relatives
		orders.dict.add(order("张三", "李四", "王五"));
		orders.dict.add(order("赵六", "钱七"));
		assertTrue(ParserPListUtils.writeOrdersPList(orders));
		HomePageActivity home = home();
		BaseAdapter cards = cards(home);
		assertEquals(2, cards.getCount());
		View first = cards.getView(0, null, null), second = cards.getView(1, null, null);
		assertEquals("您共有2条订单", text(first, R.id.tv_order_nums));
		// The emergency contact is not counted, so three names give 2 people. The full list shows
		// the first and third names.
		assertEquals("张三等(2人)", text(first, R.id.tv_order_name));
		assertEquals("张三、王五", text(first, R.id.tv_order_allname));
		assertEquals("草稿", text(first, R.id.tv_order_status));
		// Only the first card shows the total count; later cards hide it.
		assertEquals(View.GONE, second.findViewById(R.id.tv_order_nums).getVisibility());
		assertEquals("赵六等(1人)", text(second, R.id.tv_order_name));

		register(); // another user has none of them
		assertEquals(0, cards(home()).getCount());
	}

	@Test
	public void doubleBackOnHomeExits() {
		register();
		HomePageActivity home = home();
		Activity settings = open(SelectActivity.class, new Intent(app(), SelectActivity.class));
		// Pausing and resuming the settings page checks that resuming does not register its
		// receiver a second time.
		getInstrumentation().callActivityOnPause(settings);
		getInstrumentation().callActivityOnResume(settings);
		Set<BroadcastReceiver> listening = new HashSet<>(); // each page listens once, and only to senders with the app's own permission
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(Constant.Activity.ROOT_FILTER)) {
				assertTrue(listening.add(w.getBroadcastReceiver()));
				assertEquals("com.raldadex.permit.permission.ROOT_UPDATE", w.broadcastPermission);
			}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 seconds goes past the gap the app accepts between the two presses.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back); // too late: counts as a first press
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle();
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing()); // every page closes
	}

	@Test
	public void shareFromHomeOffersTheAppTextAndLink() {
		register();
		home().findViewById(R.id.btn_homepage_share).performClick();
		String text = sharedText(nextIntent());
		assertTrue(text, text.startsWith("原来入台证还可以这么办！"));
		assertTrue(text, text.contains("http://www.travel-app.example/mobile/download_twp_app"));
	}

	@Test
	public void faqPopupLoadsPageAndActsOnIt() {
		register();
		HomePageActivity home = home();
		home.findViewById(R.id.btn_homepage_phone).performClick();
		View pop = latestPopup().getContentView();
		assertEquals("常见问题", text(pop, R.id.btn_webview));
		WebView web = pop.findViewById(R.id.wv_webview);
		ShadowWebView page = shadowOf(web);
		String first = page.getLastLoadedUrl();
		assertTrue(first, first.startsWith("http://www.travel.example/mobile/articles/163-common-problems?"));
		assertTrue(first, first.contains("hide_footer=1") && first.contains("login_string=" + GlobalData.getCustomer().getLoginString()));

		// Runs the client's load callbacks for the first page, then builds the history that the
		// back and forward buttons read.
		page.performSuccessfulPageLoadClientCallbacks(); // the engine's part: pages load and enter the history
		page.pushEntryToHistory(first);
		WebViewClient client = page.getWebViewClient();
		String link = "http://www.travel.example/mobile/articles/1";
		// A web link is loaded into the same view instead of being handed to another app.
		client.shouldOverrideUrlLoading(web, link);
		page.pushEntryToHistory(link);
		idle();
		assertEquals(link, page.getLastLoadedUrl());
		// With two history entries and the newest one current, back is enabled and forward is not.
		assertTrue(pop.findViewById(R.id.iv_webview_back).isEnabled());
		assertFalse(pop.findViewById(R.id.iv_webview_for).isEnabled());
		pop.findViewById(R.id.iv_webview_back).performClick();
		assertEquals(1, page.getGoBackInvocations());
		pop.findViewById(R.id.iv_webview_for).performClick();
		assertEquals(1, page.getGoForwardInvocations());
		pop.findViewById(R.id.iv_webview_ref).performClick();
		assertEquals(1, page.getReloadInvocations());
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "offline", link); // a failed load hides the page
		assertEquals(View.GONE, web.getVisibility());
		pop.findViewById(R.id.iv_webview_ref).performClick(); // and a refresh that loads shows it again
		client.onPageFinished(web, link);
		assertEquals(View.VISIBLE, web.getVisibility());
		pop.findViewById(R.id.iv_webview_share).performClick();
		// The shared link is the current article with hide_ parameters added right after the "?".
		assertTrue(sharedText(nextIntent()).contains("http://www.travel.example/mobile/articles/1?hide_"));

		// tel links become ACTION_DIAL, market links and apk links become outside intents, and
		// none of them is loaded in the page. That is why the last URL is still the article.
		client.shouldOverrideUrlLoading(web, "tel:4000000000");
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example");
		assertEquals("market://details?id=com.example", nextIntent().getDataString());
		client.shouldOverrideUrlLoading(web, "http://www.travel.example/app.apk");
		Intent apk = nextIntent();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://www.travel.example/app.apk", apk.getDataString());
		assertEquals("http://www.travel.example/mobile/articles/1", page.getLastLoadedUrl());
	}

	@Test
	public void hotelPopupAsksForRoomsAMonthAhead() {
		register();
		home().findViewById(R.id.btn_homepage_hotel).performClick();
		View pop = latestPopup().getContentView();
		assertEquals("大鱼住宿", text(pop, R.id.btn_webview));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 30);
		String url = shadowOf((WebView) pop.findViewById(R.id.wv_webview)).getLastLoadedUrl();
		// The start day in the URL is thirty days after today, in yyyy-MM-dd.
		assertTrue(url, url.contains("house_query_form[start_day]=" + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())));
		assertTrue(url, url.contains("hide_header=1"));
	}

	@Test
	public void webPageScreenLoadsUrlWithParamsAndSendsOutsideLinksOut() {
		register();
		HomePageActivity home = home();
		home.topLeftView.performClick();
		latestPopup().getContentView().findViewById(R.id.lly_menu_appraise).performClick();
		WebViewActivity screen = next(WebViewActivity.class);
		assertEquals("大家的印象", screen.topTitle.getText().toString());
		WebView web = screen.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		String url = page.getLastLoadedUrl();
		assertTrue(url, url.startsWith(HostApp.HOST + "/mobile/rates?rateable_type=Tour&rateable_id=279&"));
		assertTrue(url, url.contains("hide_header=1") && url.contains("hide_footer=1") && url.contains("user_id=" + GlobalData.getCustomer().getCustomerId()));

		WebViewClient client = page.getWebViewClient();
		// A link on the app's own host loads in place.
		client.shouldOverrideUrlLoading(web, HostApp.HOST + "/mobile/rates?page=2");
		assertEquals(HostApp.HOST + "/mobile/rates?page=2", page.getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "tel:4000000000");
		assertEquals("tel:4000000000", nextIntent().getDataString());
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example");
		assertEquals("market://details?id=com.example", nextIntent().getDataString());
		client.shouldOverrideUrlLoading(web, HostApp.HOST + "/app.apk");
		assertEquals(HostApp.HOST + "/app.apk", nextIntent().getDataString());
		assertEquals(HostApp.HOST + "/mobile/rates?page=2", page.getLastLoadedUrl());

		// The shadow now reports history, so back calls goBack and keeps the screen open. The
		// top-left button then leaves.
		page.setCanGoBack(true); // back goes back in the page while it has history, then leaves
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.topLeftView.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareButtonSharesThePageWithoutLoginParams() {
		register();
		Intent intent = new Intent(app(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.RIGHT_TYPE, WebViewActivity.RIGHT_SHARE_TO);
		// The starting URL carries user_id. Sharing drops user_id and login_string and adds hide_
		// parameters, so page=2 comes straight after the "?".
		intent.putExtra(WebViewActivity.WEBVIEW_INIT_URL, HostApp.HOST + "/mobile/rates?user_id=7&page=2");
		WebViewActivity screen = open(WebViewActivity.class, intent);
		screen.topRightView.performClick();
		String shared = sharedText(nextIntent());
		assertTrue(shared, shared.contains(HostApp.HOST + "/mobile/rates?page=2&hide_"));
		assertFalse(shared, shared.contains("user_id") || shared.contains("login_string"));
	}

	@Test
	public void weChatPageOpensWeChat() {
		register();
		HomePageActivity home = home();
		home.topLeftView.performClick();
		latestPopup().getContentView().findViewById(R.id.lly_menu_wechat).performClick();
		WebViewActivity screen = next(WebViewActivity.class);
		assertEquals("打开微信", screen.topRightView.getText().toString());
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http://www.travel-app.example/mobile/weixin_info?"));
		// The right button starts another app's launcher activity; only the component's class name
		// is checked.
		screen.topRightView.performClick();
		assertEquals("com.tencent.mm.ui.LauncherUI", nextIntent().getComponent().getClassName());
	}
}
