package com.raldadex.permit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.raldadex.permit.activity.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives the app in Robolectric the way a user does: screens opened by the app's own intents. */
public class AppRun {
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
			Class<? extends Activity> actual = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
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
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return open(type, next[0]);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, 50 ms of clock at a time, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out waiting");
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String newEmail() {
		return "user" + users.incrementAndGet() + "-" + System.nanoTime() + "@mail.example";
	}

	/** Types into the login page and submits it. */
	public static void submitLogin(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.edt_email)).setText(email);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.findViewById(R.id.btn_register).performClick();
	}

	/** Registers a new account through the login page in register mode; the user is logged in. */
	public static String register() {
		String email = newEmail();
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		submitLogin(login, email, "secret1");
		waitFor(login::isFinishing);
		assertNotNull(GlobalData.getCustomer().getCustomerId());
		return email;
	}
}
