/*
 * Robolectric tests of background work. They cover the service that uploads material photos added
 * after an order was submitted, the sending of push ids to the back end, and the broadcast sent
 * when a push notification is clicked. Each test sets up an account and orders with the statically
 * imported helpers, and uses Robolectric shadows to fake the active network and the running tasks
 * before the app reads them. Results are checked on the screens started and on what the back end
 * in `HostApp.backend` received.
 */
package com.raldadex.permit.activity.process;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.android.pushservice.PushConstants;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.HostApp;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.service.MyService;
import com.raldadex.permit.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

import standin.Backend;

/** Background upload of materials, and push: bind and notification clicks. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The back end the app talks to; `files(...)` and `device(...)` show what actually reached it.
	 */
	private final Backend server = HostApp.backend;

	/**
	 * A connected `NetworkInfo` of the given type, installed as the active network so the app sees
	 * mobile data or Wi-Fi.
	 */
	static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	/** Lets the service's loop make at least one pass. */
	static void pass() {
		// A fixed wall-clock wait rather than a condition, because the checks after it assert that
		// nothing happened, so there is no event to wait for.
		long end = System.currentTimeMillis() + 2300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void backgroundUploadSendsNewFilesOnlyOnWifiWithSettingOn() throws Exception {
		register();
		WriteOrders.Dict draft = draftOrder(true);
		String photo = ProcessUtils.getOrdersPersonPath("order-" + draft.TimeStamp, draft.People.get(0).LocalId) + "Deposit.jpg";
		// The deletion must succeed, which proves the draft really had this photo; without it, the
		// order is submitted lacking Deposit.
		assertTrue(new File(photo).delete());
		SubmitJobsTest.submit(SubmitJobsTest.submitPage(), "此订单需要等待确认以后才能支付！");
		WriteOrders.Dict.People main = PListData.writeOrders.dict.get(0).People.get(0);
		assertFalse(server.files(main.TwpAttId).contains("Deposit"));
		// Recreated only after submitting, so the background upload has to send it as new
		// material.
		ImageUtils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo); // a photo added after submitting

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		// If destroying this first instance stopped the loop of every instance, the upload awaited
		// below would never come.
		Robolectric.buildService(MyService.class).create().destroy(); // an earlier run of the service stops only its own loop
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		try {
			pass();
			// Mobile data alone never triggers the upload.
			assertFalse(main.UploadedTaskItems.contains("Deposit"));
			ProcessUtils.stopUploadService(); // the Wi-Fi auto upload setting off
			shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
			pass();
			assertFalse(main.UploadedTaskItems.contains("Deposit"));
			ProcessUtils.startUploadService();
			waitFor(() -> server.files(main.TwpAttId).contains("Deposit"));
			// Reading the plist again checks that the uploaded mark was written to storage, not
			// just kept in memory.
			waitFor(() -> ParserPListUtils.getWriteOrders().dict.get(0).People.get(0).UploadedTaskItems.contains("Deposit"));
		} finally {
			// In `finally`, so a failing check cannot leave the loop running into later tests.
			service.destroy();
		}
	}

	@Test
	public void pushIdsReachServerOncePerDevice() {
		launch(); // the start binds push and stores the ids
		waitFor(() -> !SharedPreferencesUtils.getPushChannelId().isEmpty());
		register();
		waitFor(SharedPreferencesUtils::isBindPush);
		// The first account bound on the device gets a device record on the back end.
		assertNotNull(server.device(GlobalData.getCustomer().getCustomerId()));
		GlobalData.getInstance().setCustomerInfo(null);
		register(); // a second account on the device: the ids are not sent again
		String second = GlobalData.getCustomer().getCustomerId();
		ProcessUtils.bindPush();
		// There is no event that signals nothing was sent, so a short fixed sleep stands in for a
		// wait.
		SubmitJobsTest.sleep(500);
		assertNull(server.device(second));
	}

	static Intent click(String orderId) {
		// Addressed to the app's own package so its receiver gets it; the custom content carries
		// the action and the order id the receiver looks up.
		return new Intent(PushConstants.ACTION_NOTIFICATION_CLICK).setPackage(app().getPackageName()).putExtra(
				PushConstants.EXTRA_CUSTOM_CONTENT, "{\"action_id\":\"need_edit_info\",\"order_id\":\"" + orderId + "\"}");
	}

	static void topTask(String packageName) {
		// Only `topActivity`'s package matters here; the receiver compares it with the app's
		// package to tell front, background and not running apart.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, "Top");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** The next screen is the order's checklist in check mode. */
	static void checklistOf(int index) {
		// Check mode is `CHECK_ORDER_FROM` 2; the edit-mode checklist in `PhotoJobsTest` uses 1.
		ApplyMaterialsActivity materials = next(ApplyMaterialsActivity.class);
		assertEquals(index, materials.getIntent().getIntExtra("task_order_id", -1));
		assertEquals(2, materials.getIntent().getIntExtra(ApplyMaterialsActivity.CHECK_ORDER_FROM, 0));
	}

	@Test
	public void notificationClickOpensOrderChecklist() {
		String orderId = SubmitJobsTest.submittedOrder().OrderId;
		draftOrder(false); // the submitted order is now the second
		// app not running: the home page opens, and it opens the checklist
		app().sendBroadcast(click(orderId));
		HomePageActivity home = next(HomePageActivity.class);
		assertEquals(1, home.getIntent().getIntExtra("task_order_id", -1));
		checklistOf(1);

		// in the background: the home page is brought up and told to open the checklist
		topTask("com.other.app");
		app().sendBroadcast(click(orderId));
		checklistOf(1);
		Intent up = shadowOf(app()).getNextStartedActivity(); // started before the checklist
		assertEquals(HomePageActivity.class.getName(), up.getComponent().getClassName());
		assertEquals(1, up.getIntExtra("task_order_id", -1));

		// in front: the home page is told to open the checklist
		topTask(app().getPackageName());
		app().sendBroadcast(click(orderId));
		checklistOf(1);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Logged out, a click goes to the login screen instead of the order.
		GlobalData.getInstance().setCustomerInfo(null);
		app().sendBroadcast(click(orderId));
		next(LoginActivity.class);
	}
}
