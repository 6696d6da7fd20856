/*
 * Robolectric helpers that drive the app as a user would. Each screen is built from an intent the
 * app itself started, and after each step the main looper runs until the awaited state appears,
 * for ten seconds at most. Accounts and draft orders are made through the app's own login page and
 * plist storage, and the visible ViewPager page is found by reflection. Robolectric's queue of
 * started activities is the state shared between calls to next.
 */
package com.raldadex.permit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.ProcessTask;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;
import com.raldadex.permit.plist.structure.WritePersonAdd;
import com.raldadex.permit.plist.structure.WritePersonEmergency;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.ImageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives the app in Robolectric the way a user does: screens opened by the app's own intents. */
public class AppRun {
	/**
	 * Shared by all tests in the JVM, so every address newEmail builds is distinct.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from the manifest's launcher intent. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(Activity.class, intent);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		try {
			// The class built comes from the intent, not from type. type only checks the cast,
			// which throws ClassCastException after the screen has already been set up.
			Class<? extends Activity> actual = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup takes the screen through create, start, resume and visible; idle then runs
			// what it posted before the screen is returned.
			T activity = type.cast(Robolectric.buildActivity(actual, intent).setup().get());
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app run (main looper and its own threads) until it starts a screen, then opens it. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda must keep it; only
		// checking for non-null would lose it.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		// The first screen started must be the expected one; any other fails here.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return open(type, next[0]);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, 50 ms of clock at a time, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is on the wall clock, while the looper clock moves 50 ms per round, so
		// later timers still come due.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out waiting");
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		} catch (Exception e) {
			// fail throws an AssertionError, which is an Error, so it passes this catch unwrapped;
			// exceptions from the condition are wrapped.
			throw new AssertionError(e);
		}
	}

	public static void waitForToast(String text) {
		// Only the latest toast counts, so a matching toast followed by another is missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String newEmail() {
		return "user" + users.incrementAndGet() + "-" + System.nanoTime() + "@mail.example";
	}

	/** Types into the login page and submits it. */
	public static void submitLogin(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.edt_email)).setText(email);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		// Both fields are filled before the click, so the submit reads them.
		login.findViewById(R.id.btn_register).performClick();
	}

	/** Registers a new account through the login page in register mode; the user is logged in. */
	public static String register() {
		String email = newEmail();
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		submitLogin(login, email, "secret1");
		// Finishing marks success; a failed registration leaves the page open until waitFor times
		// out.
		waitFor(login::isFinishing);
		assertNotNull(GlobalData.getCustomer().getCustomerId());
		return email;
	}

	/**
	 * Saves a draft order for the logged-in user the way the create flow saves one (main
	 * applicant, emergency contact, one relative) and returns it; it is PListData.writeOrders'
	 * first order. complete marks every task of each person's list done, with a photo saved for
	 * each of its Image steps.
	 */
	public static WriteOrders.Dict draftOrder(boolean complete) {
		// Reloads the stored orders first, so the new order joins the current list rather than a
		// stale one.
		PListData.writeOrders = ParserPListUtils.getWriteOrders();
		long time = System.currentTimeMillis();
		String orderId = "order-" + time;
		WriteOrders.Dict dict = new WriteOrders.Dict();
		dict.TimeStamp = time;
		WriteOrdersSummery summery = new WriteOrdersSummery();
		summery.Name = "张三";
		summery.Email = GlobalData.getCustomer().getEmailAddress();
		summery.Telephone = "13800138000";
		summery.TravelBeginDate = new Date(time + 10 * 86400000L);
		summery.TravelEndDate = new Date(time + 15 * 86400000L);
		String[] names = { "张三", "李四", "王五" };
		String[] lists = { "MainApplierTasks.plist", "EmergencyContactsTasks.plist", "RelativeTasks.plist" };
		for (int i = 0; i < names.length; i++) {
			WriteOrders.Dict.People person = new WriteOrders.Dict.People();
			person.Name = names[i];
			// time+1, time+2 and time+3 keep the three people's ids distinct within the order.
			person.LocalId = String.valueOf(time + i + 1);
			dict.People.add(person);
			WriteOrdersSummery.Add applicant = new WriteOrdersSummery.Add();
			applicant.Name = names[i];
			applicant.Relationship = i == 0 ? "" : "父母";
			summery.Applicants.add(applicant);
			if (complete)
				for (ProcessTask task : ParserPListUtils.getListData(lists[i])) {
					person.CompletedTasks.add(task.Task);
					// Each task has its own plist whose Tasks dictionary holds the steps. Every
					// Image step gets a 40x30 photo under the person's folder, named by its
					// DataKey.
					NSDictionary steps = (NSDictionary) ParserPListUtils.getNSDictionary(task.Task + ".plist").objectForKey("Tasks");
					for (NSObject step : steps.getHashMap().values())
						if ("Image".equals(ParserPListUtils.getString(step, "Type")))
							ImageUtils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
									ProcessUtils.getOrdersPersonPath(orderId, person.LocalId) + ParserPListUtils.getString(step, "DataKey"));
				}
		}
		// Must come before writeOrdersPList, which saves the list as it stands.
		PListData.writeOrders.dict.add(0, dict);
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		// The summary and person records are stored under orderId, the same id the photo folders
		// use.
		ParserPListUtils.writeOrdersSummery(summery, orderId);
		WritePersonMain main = new WritePersonMain();
		main.Name = names[0];
		main.IdNumber = "110101198001011234";
		main.Telephone = summery.Telephone;
		main.Email = summery.Email;
		ParserPListUtils.writePersonMain(main, orderId, dict.People.get(0).LocalId);
		WritePersonEmergency emergency = new WritePersonEmergency();
		emergency.Name = names[1];
		emergency.IdNumber = "110101196001011234";
		ParserPListUtils.writePersonEmergency(emergency, orderId, dict.People.get(1).LocalId);
		WritePersonAdd add = new WritePersonAdd();
		add.Name = names[2];
		ParserPListUtils.writePersonAdd(add, orderId, dict.People.get(2).LocalId);
		return dict;
	}

	/** Hands a finished screen's result to the screen that started it. */
	public static void returnTo(Activity parent, Activity child) {
		// Passes the child's starting intent so Robolectric can match it to the parent's request,
		// followed by the child's result code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The page a ViewPager shows now: the view of its current item. */
	public static View page(ViewPager pager) {
		try {
			// mItems is the support ViewPager's private list of created pages; each record's
			// position and object are read reflectively.
			Field items = ViewPager.class.getDeclaredField("mItems");
			items.setAccessible(true);
			for (Object info : (List<?>) items.get(pager)) {
				Field position = info.getClass().getDeclaredField("position");
				Field object = info.getClass().getDeclaredField("object");
				position.setAccessible(true);
				object.setAccessible(true);
				// Works only when the adapter's instantiateItem returns the page View itself.
				if (position.getInt(info) == pager.getCurrentItem())
					return (View) object.get(info);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}
}
