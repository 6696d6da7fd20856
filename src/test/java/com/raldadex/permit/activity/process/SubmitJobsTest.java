/*
 * Drives the order flow from end to end under Robolectric. A registered user's complete draft is
 * submitted through SubmitOrdersActivity. The shared server object then moves the order through
 * confirmation, payment, review and missing materials, and the home card and detail page are
 * checked at each state. register, draftOrder, open, next, idle and waitFor come from the AppRun
 * static import. The helpers here open pages, tick and click, and pump the main looper until a
 * wanted toast shows. Every test works on the first entry of ParserPListUtils.getWriteOrders(), so
 * each starts from register and a fresh draft or from submittedOrder.
 */
package com.raldadex.permit.activity.process;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.permit.HostApp;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Backend;

/** Submitting an order, its detail and state, paying it, and deleting a draft. */
@RunWith(RobolectricTestRunner.class)
public class SubmitJobsTest {
	/**
	 * Taken from HostApp, so the tests read uploaded files and change an order's server state
	 * through the same object.
	 */
	private final Backend server = HostApp.backend;

	/** Opens the submit page the contact page opens for the first order. */
	static SubmitOrdersActivity submitPage() {
		// Index 0 picks the first saved order, the only one these tests create; the jump-from
		// value 1 is the one the javadoc ties to the contact page.
		return open(SubmitOrdersActivity.class, new Intent(app(), SubmitOrdersActivity.class)
				.putExtra(SubmitOrdersActivity.DICT_INDEX_ID, 0).putExtra(SubmitOrdersActivity.JUMP_FROM_ACTIVITY, 1));
	}

	/** Ticks the agreement and submits; the toasts shown until the given one. */
	static List<String> submit(SubmitOrdersActivity page, String toast) {
		((CheckBox) page.findViewById(R.id.cb_so_disclaimer)).setChecked(true);
		// The disclaimer must be ticked first; unticked, the click only shows the agreement toast,
		// as the first test asserts.
		page.findViewById(R.id.btn_so_submit).performClick();
		// Returns only once the named toast is the latest; any other toast the app shows on the
		// way is in the returned list.
		return toastsUntil(toast);
	}

	/** A logged-in user's complete draft, submitted: the saved order. */
	static WriteOrders.Dict submittedOrder() {
		register();
		draftOrder(true);
		// The toast that ends a successful first submit: the order exists and now waits for staff
		// confirmation.
		submit(submitPage(), "此订单需要等待确认以后才能支付！");
		// Read back from the plist so that callers get the OrderId that the submit stored.
		return ParserPListUtils.getWriteOrders().dict.get(0);
	}

	/** Runs the app one main-thread task at a time until the toast shows; the toasts seen on the way. */
	static List<String> toastsUntil(String text) {
		List<String> seen = new ArrayList<>();
		// Ten-second cap; once it passes, the assert in the loop fails and lists the toasts seen
		// so far.
		long end = System.currentTimeMillis() + 10000;
		// Ends only when the last recorded toast equals text, so a toast that showed and was then
		// replaced by another does not end the wait.
		while (seen.isEmpty() || !text.equals(seen.get(seen.size() - 1))) {
			assertTrue("waiting for " + text + ", saw " + seen, System.currentTimeMillis() < end);
			// An idle looper has nothing queued yet, so a short sleep gives work outside the main
			// thread time to post its result instead of spinning.
			if (shadowOf(Looper.getMainLooper()).isIdle())
				sleep(5);
			// One task at a time, so each toast can be sampled before a later one replaces it.
			shadowOf(Looper.getMainLooper()).runToNextTask();
			String latest = ShadowToast.getTextOfLatestToast();
			// The same latest toast is read after every task, so only a change is recorded; a
			// toast shown twice in a row is therefore listed once.
			if (latest != null && (seen.isEmpty() || !latest.equals(seen.get(seen.size() - 1))))
				seen.add(latest);
		}
		return seen;
	}

	/**
	 * Turns an interrupt into a test failure, so callers need not declare InterruptedException.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity page, int id) {
		// Searches the whole window, not just the content view.
		return text(page.getWindow().getDecorView(), id);
	}

	/** Opens the home page and returns the first order's card once it shows the status. */
	static View card(String status) {
		// Each call opens a new home page, so the list is built from the current saved and server
		// state.
		HomePageActivity home = open(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
		ListView list = home.findViewById(R.id.lsv_home_center);
		// The card may still show an older status after a server change, so the wait is for the
		// exact status text, not just for the card.
		waitFor(() -> list.findViewById(R.id.tv_order_status) != null && status.equals(text(list, R.id.tv_order_status)));
		// findViewById returns the first match, which is the first order's card as long as only
		// one order exists.
		return list.findViewById(R.id.lly_center);
	}

	static int color(int id) {
		return app().getResources().getColor(id);
	}

	/** Progress rows of an order page: the history, then the current step. */
	static List<String> steps(Activity page) {
		List<String> rows = new ArrayList<>();
		LinearLayout include = page.findViewById(R.id.lly_order_include);
		// Each child of the include is one row; its two texts joined by a space give strings such
		// as "当前 订单已提交，等待确认", which the tests compare.
		for (int i = 0; i < include.getChildCount(); i++)
			rows.add(text(include.getChildAt(i), R.id.tv_order_after) + " " + text(include.getChildAt(i), R.id.tv_order_afterinfo));
		return rows;
	}

	@Test
	public void submitUploadsEachPersonAndCreatesOrder() {
		register();
		WriteOrders.Dict draft = draftOrder(true);
		SubmitOrdersActivity page = submitPage();
		page.findViewById(R.id.btn_so_submit).performClick();
		// The disclaimer is not ticked yet, so the click stops at the agreement toast and nothing
		// is sent.
		assertEquals("提交前，需接受和阅读《入台证服务协议》", ShadowToast.getTextOfLatestToast());

		// Every percentage the tv_load label shows during the upload, in order.
		List<Integer> shown = new ArrayList<>();
		((TextView) page.findViewById(R.id.tv_load)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				// Turns "已上传N%" into N; any other text on the label makes valueOf throw, which
				// fails the test.
				shown.add(Integer.valueOf(s.toString().replaceAll("已上传(\\d+)%", "$1")));
			}
		});
		List<String> toasts = submit(page, "此订单需要等待确认以后才能支付！");
		// The last toast is the waiting one that ended submit, so order creation must be the toast
		// just before it.
		assertEquals("创建订单成功！", toasts.get(toasts.size() - 2));
		// The upload progress starts at 0, ends at 100 and never goes down.
		assertEquals(0, (int) shown.get(0));
		assertEquals(100, (int) shown.get(shown.size() - 1));
		for (int i = 1; i < shown.size(); i++)
			assertTrue(shown.get(i) >= shown.get(i - 1));

		WriteOrders.Dict saved = ParserPListUtils.getWriteOrders().dict.get(0);
		assertTrue(saved.hasSubmitted);
		assertFalse(saved.OrderId.isEmpty());
		assertEquals("您提交了订单给大鱼", saved.DictProgress.get(saved.DictProgress.size() - 1).info);
		assertEquals("", saved.People.get(1).AttId); // the emergency contact is no attendee
		// The draft holds three people; only index 1 may have an empty AttId.
		for (int i = 0; i < 3; i++) {
			WriteOrders.Dict.People p = saved.People.get(i);
			assertTrue(p.HasSubmitted);
			assertTrue(i == 1 || !p.AttId.isEmpty());
			Set<String> files = new HashSet<>();
			// Each person's local files, with the extension stripped, must equal both the names
			// recorded as uploaded and what the server holds under that person's TwpAttId.
			for (String f : new File(ProcessUtils.getOrdersPersonPath("order-" + draft.TimeStamp, p.LocalId)).list())
				files.add(f.replaceAll("\\.[^.]*$", ""));
			assertEquals(files, new HashSet<>(p.UploadedTaskItems));
			assertEquals(files, server.files(p.TwpAttId));
		}
		// not confirmed yet: the order's page shows it waiting
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_so)).getCurrentItem());
		assertEquals("待确认", text(page, R.id.btn_so_pay));
		assertFalse(page.findViewById(R.id.btn_so_pay).isEnabled());

		ShadowToast.reset(); // submitting again: the order exists, so only its state is asked
		// Exactly one toast this time: no creation toast, only the state message.
		assertEquals(List.of("此订单需要等待确认以后才能支付！"), submit(page, "此订单需要等待确认以后才能支付！"));
		// The submit button is enabled again after every attempt.
		assertTrue(page.findViewById(R.id.btn_so_submit).isEnabled());
	}

	@Test
	public void repeatedParticipantStopsTheSubmit() {
		register();
		WriteOrders.Dict draft = draftOrder(true);
		String orderId = "order-" + draft.TimeStamp;
		WriteOrdersSummery summery = ParserPListUtils.getWriteOrdersSummery(orderId);
		// The third applicant gets the first one's name, which is a duplicate participant, so
		// order creation is refused.
		summery.Applicants.get(2).Name = summery.Applicants.get(0).Name;
		// Written back so that the submit page reads the changed summary.
		ParserPListUtils.writeOrdersSummery(summery, orderId);
		SubmitOrdersActivity page = submitPage();
		submit(page, "创建订单失败，检查是否有重复的参与者！");
		WriteOrders.Dict saved = ParserPListUtils.getWriteOrders().dict.get(0);
		// The refused creation leaves the draft unsubmitted and with no OrderId.
		assertFalse(saved.hasSubmitted);
		assertEquals("", saved.OrderId);
		assertTrue(page.findViewById(R.id.btn_so_submit).isEnabled());

		WriteOrders.Dict dict = PListData.writeOrders.dict.get(0); // a file the server refuses stops it too
		// Person 0 is marked as not yet uploaded, under the id "0" that the server refuses, so the
		// next submit fails at the upload and not at creation.
		dict.People.get(0).HasSubmitted = false;
		dict.People.get(0).TwpAttId = "0";
		// Saved so that the page opened next reads the change.
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		page = submitPage();
		submit(page, "服务器访问失败！");
		assertTrue(page.findViewById(R.id.btn_so_submit).isEnabled());
	}

	@Test
	public void orderStateDrivesCardAndDetail() {
		WriteOrders.Dict order = submittedOrder();
		// Before confirmation the status is gray and the button only views the order.
		View card = card("待确认");
		assertEquals(color(R.color.fish_color_gray), ((TextView) card.findViewById(R.id.tv_order_status)).getCurrentTextColor());
		assertEquals("查看", text(card, R.id.btn_order_go));
		card.findViewById(R.id.btn_order_go).performClick();
		SubmitOrdersActivity detail = next(SubmitOrdersActivity.class);
		List<String> steps = steps(detail);
		// The first row is the history entry that the submit added; the last is the current step.
		assertTrue(steps.get(0).endsWith(" 您提交了订单给大鱼"));
		assertEquals("当前 订单已提交，等待确认", steps.get(steps.size() - 1));
		assertEquals("下一步 客服确认订单后即可支付", text(detail, R.id.tv_order_futrue1) + " " + text(detail, R.id.tv_order_futrueinfo1));
		assertFalse(detail.findViewById(R.id.btn_so_pay).isEnabled());

		// Each server call moves the order one state on, and the card is read again after each one
		// for its new label and color.
		assertTrue(server.confirm(order.OrderId));
		card = card("待支付");
		assertEquals(color(R.color.fish_pay), ((TextView) card.findViewById(R.id.tv_order_status)).getCurrentTextColor());
		assertEquals("去支付", text(card, R.id.btn_order_go));

		assertTrue(server.markPaid(order.OrderId));
		card = card("大鱼审核中");
		assertEquals("查看", text(card, R.id.btn_order_go));
		card.performClick();
		detail = next(SubmitOrdersActivity.class);
		assertEquals("当前 大鱼正在审核资料", steps(detail).get(steps(detail).size() - 1));
		assertEquals("已支付", text(detail, R.id.btn_so_pay));

		assertTrue(server.review(order.OrderId));
		assertEquals("查看", text(card("移民署审核中"), R.id.btn_order_go));

		// Review errors keyed by an attendee's AttId, with "ec" for the emergency contact, who has
		// none; each maps a field to the reason.
		Map<String, Map<String, String>> errors = new HashMap<>();
		errors.put(order.People.get(0).AttId, Map.of("IdCardBack", "照片模糊"));
		errors.put("ec", Map.of("LivingAddress", "地址不全"));
		assertTrue(server.materialsMissing(order.OrderId, errors));
		card = card("审核未通过");
		assertEquals(color(R.color.fish_trip_red), ((TextView) card.findViewById(R.id.tv_order_status)).getCurrentTextColor());
		assertEquals("修改资料", text(card, R.id.btn_order_go));
		card.findViewById(R.id.btn_order_go).performClick();
		ApplyMaterialsActivity materials = next(ApplyMaterialsActivity.class);
		// The rejected-order path opens the checklist with CHECK_ORDER_FROM 2; the default of 0
		// would fail this assert.
		assertEquals(2, materials.getIntent().getIntExtra(ApplyMaterialsActivity.CHECK_ORDER_FROM, 0));
		for (int i = 0; i < 4; i++) // the first-run guide over the checklist
			materials.findViewById(R.id.iv_ng).performClick();
		// Lets the last dismissal of the guide settle before the views are checked.
		idle();
		assertEquals(View.GONE, materials.findViewById(R.id.rly_am_bottom).getVisibility());
		// One mark per error: the first person's photo task and the emergency contact's
		// information task.
		assertEquals(Set.of("张三 证件照片", "李四 个人信息"), marked(materials));
	}

	/** Tasks of the checklist shown with the review mark. */
	static Set<String> marked(ApplyMaterialsActivity page) {
		ExpandableListView list = page.findViewById(R.id.elv_am_expandablelist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Set<String> marked = new HashSet<>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each row is built through the adapter, so rows of collapsed groups are counted
				// too.
				View row = adapter.getChildView(g, c, false, null, list);
				ImageView icon = row.findViewById(R.id.iv_am_done);
				// A row counts only when its icon is visible and was created from icon_grid_i;
				// another drawable on the same view means a different state.
				if (icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_grid_i)
					marked.add(ParserPListUtils.getWriteOrders().dict.get(0).People.get(g).Name + " " + text(row, R.id.tv_am_task));
			}
		return marked;
	}

	@Test
	public void payPageLeavesUnpaidAndResultReadsStateAgain() throws Exception {
		WriteOrders.Dict order = submittedOrder();
		assertTrue(server.confirm(order.OrderId));

		// With pay(null) nobody marks the order paid, so the result page must find it still
		// unpaid.
		PayResultActivity result = pay(null);
		assertEquals("unpaid", ParserPListUtils.getWriteOrders().dict.get(0).Progress);
		// The home page that card opened is kept, to check that going back does not finish it.
		Activity home = (Activity) card("待支付").getContext();
		result.topLeftView.performClick(); // back: to the home page
		idle();
		assertTrue(result.isFinishing());
		assertFalse(home.isFinishing());

		// This time the order is marked paid before the link is followed, so the result page reads
		// dayu_check.
		result = pay(order.OrderId);
		WriteOrders.Dict saved = ParserPListUtils.getWriteOrders().dict.get(0);
		assertEquals("dayu_check", saved.Progress);
		assertEquals("您成功支付了订单", saved.DictProgress.get(saved.DictProgress.size() - 1).info);
		result.findViewById(R.id.btn_ps_order).performClick();
		assertTrue(result.isFinishing());
	}

	/** Pays from the home card and leaves the billing stand-in by its link, staff having marked the order paid if given. */
	private PayResultActivity pay(String paidBy) throws Exception {
		String orderId = ParserPListUtils.getWriteOrders().dict.get(0).OrderId;
		// Only a 待支付 card leads to the pay web page.
		card("待支付").findViewById(R.id.btn_order_go).performClick();
		WebViewActivity pay = next(WebViewActivity.class);
		WebView web = pay.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL keeps an explicit port 80 and must carry the order id.
		assertTrue(url, url.startsWith(HostApp.HOST + ":80/mobile/pay/new?"));
		assertTrue(url, url.contains("order_id=" + orderId));
		String html;
		// The page is fetched outside the WebView, because Robolectric's WebView loads no content;
		// its text must say the order stays unpaid.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("订单保持未支付"));
		// Marked paid after the fetch and before the link is followed, so the state the result
		// page reads depends only on paidBy.
		if (paidBy != null)
			assertTrue(server.markPaid(paidBy));
		// The greedy leading .* makes the regex keep the last href in the page, which is handed to
		// the WebViewClient as a navigation. true means the app took it over, which finishes the
		// pay page and starts PayResultActivity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1")));
		assertTrue(pay.isFinishing());
		PayResultActivity result = next(PayResultActivity.class);
		// The result page shows a loading dialog while it asks for the order state; returning only
		// after it closes means the saved Progress is current.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return result;
	}

	@Test
	public void longPressDeletesDraftAfterConfirmation() {
		register();
		WriteOrders.Dict draft = draftOrder(true);
		// The draft's folder on disk, which has to go with the draft.
		File folder = new File(ProcessUtils.getOneOrderPath("order-" + draft.TimeStamp));
		assertTrue(folder.exists());
		View card = card("草稿");
		assertTrue(card.performLongClick()); // consumed, so the tap that ends it opens nothing
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除此草稿？", text(dialog.getWindow().getDecorView(), R.id.bind_tv_tips));
		// Cancel leaves the draft saved.
		dialog.findViewById(R.id.bind_tv_cancle).performClick();
		assertEquals(1, ParserPListUtils.getWriteOrders().dict.size());

		card.performLongClick();
		// Confirm removes both the saved entry and its folder.
		ShadowDialog.getLatestDialog().findViewById(R.id.bind_tv_sure).performClick();
		assertEquals("草稿删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ParserPListUtils.getWriteOrders().dict.size());
		assertFalse(folder.exists());
	}
}
