/*
 * Prepares the test host before the app's own startup runs. It marks external storage as mounted,
 * starts one shared Backend on port 80 of the loopback address, and saves that address as the host
 * setting. It also empties the static singletons so each test's app begins with no user and no
 * orders. Only after all of this does super.onCreate() run, so the app's startup already sees the
 * mounted card, the host setting and the cleared state.
 */
package com.raldadex.permit;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.raldadex.permit.activity.FishBaseApplication;
import com.raldadex.permit.db.helper.LocalUserDataHelper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import standin.Backend;

/**
 * The host's part before the app's own FishBaseApplication runs: the SD card is mounted, the
 * back-end stand-in listens on this machine, and the host setting points the app at it.
 */
public class HostApp extends FishBaseApplication {
	public static final String HOST = "http://127.0.0.1";
	public static Backend backend;

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// backend is static and outlives each test's application, so this check starts the
			// server once per JVM and never binds port 80 a second time.
			if (backend == null)
				backend = Backend.start(80);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(SharedPreferencesUtils.HOST_ADDRESS, HOST).commit();
		// Each test is a new process for the app; its singletons must not outlive the last one.
		GlobalData.clearInstance();
		try {
			// The static field named helper is set to null by reflection so the database helper is
			// built again for this application rather than kept from the previous test.
			Field helper = LocalUserDataHelper.class.getDeclaredField("helper");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		PListData.writeOrders = new com.raldadex.permit.plist.structure.WriteOrders();
		com.raldadex.permit.activity.process.HomePageActivity.isCreate = false;
		super.onCreate();
	}
}
