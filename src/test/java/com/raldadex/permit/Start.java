/*
 * Opens the app the way the launcher would and records the first two screens. The launch intent
 * from the package manager is shown as screen 1. The main looper is then advanced in 100 ms steps,
 * at most 100 times (ten seconds of clock), and the first activity started in that time is shown
 * as screen 2. show builds and sets up the activity, idles the looper, draws the decor view into
 * an ARGB bitmap, writes it as a PNG under target and prints its name.
 */
package com.raldadex.permit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine: HostApp does the host's part, then the launcher intent of the
 * manifest starts the app, which runs until its next screen opens. Each screen reached is printed
 * and saved as target/screen-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(1, intent);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity removes the intent it returns from the queue, so each step
			// sees only activities started since the previous call.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				show(2, next);
				return;
			}
		}
		System.out.println("No next screen opened");
	}

	private static void show(int n, Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Posted work runs before the decor view is drawn, so the saved image holds what the
		// screen shows once setup has finished.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", "screen-" + n + "-" + type.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + n + ": " + type.getSimpleName() + " (" + file + ")");
	}
}
