/*
 * Robolectric tests of the shared framework behaviour: view injection by annotation, query strings
 * built from request beans, image loading into reused views, and crash handling. Each test drives
 * real app code, such as a screen opened by intent, a request answered by the server, or a local
 * HTTP server for images. The crash test puts back the global handlers it replaces.
 */
package com.raldadex.permit;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.raldadex.permit.activity.menu.AboutActivity;
import com.raldadex.permit.db.model.LocalUserInfo;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.request.UrlHideFooterAndHeader;
import com.raldadex.permit.utils.ReflectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.base.UncatchExceptionHandler;
import quabelia.architecture.imagecache.ImageLoadFactory;
import quabelia.architecture.utils.UnifiedFileUtils;

/** The framework rules every screen and request rests on. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	/** A request bean with a constant beside its fields. */
	public static class Flagged extends UrlHideFooterAndHeader {
		/**
		 * Public and static, so getSerializeFromObject must skip it even though getFields returns
		 * it.
		 */
		public static String KIND = "constant";
	}

	@Test
	public void findViewByIdFieldsBoundWithoutListeners() throws Exception {
		AboutActivity about = open(AboutActivity.class, new Intent(app(), AboutActivity.class));
		// FishBaseActivity's fields, bound by setContentView(R.layout.base)
		int[] ids = { R.id.rll_base_top, R.id.rll_base_center, R.id.rll_base_bottom, R.id.rll_base_front,
				R.id.btn_title, R.id.view_base_line, R.id.btn_title_left, R.id.btn_title_right };
		View[] bound = { about.layoutTop, about.layoutCenter, about.layoutBottom, about.layoutFront,
				about.topTitle, about.topLine, about.topLeftView, about.topRightView };
		for (int i = 0; i < ids.length; i++) {
			assertNotNull(bound[i]);
			// assertSame, not equals: the field must hold the very view in the layout.
			assertSame(about.findViewById(ids[i]), bound[i]);
		}
		// the page's own fields, bound by addCenterView(R.layout.about, AboutActivity.class)
		int count = 0;
		for (Field field : AboutActivity.class.getDeclaredFields()) {
			FindViewById annotation = field.getAnnotation(FindViewById.class);
			if (annotation == null)
				continue;
			field.setAccessible(true);
			View view = (View) field.get(about);
			// The field name is the failure message, naming which binding broke.
			assertSame(field.getName(), about.layoutCenter.findViewById(annotation.id()), view);
			count++;
		}
		// Counts AboutActivity's annotated fields; adding or removing one changes this number.
		assertEquals(4, count);
		// the flags default to false: views the page gives no listener have none
		assertTrue(about.topLeftView.hasOnClickListeners());
		assertFalse(about.topRightView.hasOnClickListeners());
		assertFalse(about.topTitle.hasOnClickListeners());
		assertFalse(about.findViewById(R.id.tv_about_version).hasOnClickListeners());
	}

	@Test
	public void urlParametersCarryRequestFieldsEncoded() {
		LocalUserInfo user = new LocalUserInfo();
		// These feed the user_id and login_string parameters. The login string mixes ', {, }, &
		// and =, so each must be encoded.
		user.setCustomerId("42");
		user.setLoginString("it's {x}&y=1");
		GlobalData.getInstance().setCustomerInfo(user);

		String plain = ProcessUtils.getTheHideFooterAndHeadUrl("http://h.example/faq");
		// A URL without a query gets ? before the parameters.
		assertTrue(plain, plain.startsWith("http://h.example/faq?"));
		Uri uri = Uri.parse(plain);
		// the bean's own fields and those inherited from BaseRequest, values decoded back intact
		assertEquals(new HashSet<>(Arrays.asList("hide_header", "hide_footer", "user_id", "login_string")),
				uri.getQueryParameterNames());
		assertEquals("1", uri.getQueryParameter("hide_header"));
		assertEquals("1", uri.getQueryParameter("hide_footer"));
		assertEquals("42", uri.getQueryParameter("user_id"));
		assertEquals("it's {x}&y=1", uri.getQueryParameter("login_string"));

		String withQuery = ProcessUtils.getTheHideFooterAndHeadUrl("http://h.example/faq?lang=zh");
		// An existing query gets & instead, and its own parameters survive.
		assertTrue(withQuery, withQuery.startsWith("http://h.example/faq?lang=zh&"));
		assertEquals("zh", Uri.parse(withQuery).getQueryParameter("lang"));
		assertEquals("1", Uri.parse(withQuery).getQueryParameter("hide_footer"));
		String ending = ProcessUtils.getTheHideFooterAndHeadUrl("http://h.example/faq?");
		// A URL ending in ? must not gain an empty or doubled parameter; its names equal those of
		// the plain case.
		assertEquals(ending, uri.getQueryParameterNames(), Uri.parse(ending).getQueryParameterNames());

		// Flagged inherits the request fields, so login_string appears while the static KIND does
		// not.
		Set<String> names = ReflectionUtils.getSerializeFromObject(new Flagged()).keySet();
		assertFalse(names.contains("KIND"));
		assertTrue(names.contains("login_string"));

		// getOrderState puts the order id in the path with MessageFormat after the parameters are
		// joined: the ' and { of a value must not disturb it, so the server's order lookup answers
		AtomicReference<String> reply = new AtomicReference<>();
		AgentClient.getOrderState(new HttpClient.HttpClientInterface() {
			public void onHttpFailed(int t, int state) {
				reply.set("failed " + state);
			}

			public void onHttpSuccess(int t, String msg) {
				reply.set(msg);
			}

			public void onProgress(int progress, int total) {
			}
		}, 0, "1234");
		// Either callback fills reply, so waitFor ends on success or failure, and a failure then
		// shows its state in the assertion message.
		waitFor(() -> reply.get() != null);
		// The server's order-not-found text shows the request reached the lookup with the id
		// intact.
		assertTrue(reply.get(), reply.get().contains("订单不存在"));
	}

	/** Width of the picture a view shows, 0 for none or the default. */
	private static int shownWidth(ImageView view) {
		// The ColorDrawable placeholder and no image both give 0.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void imagesReachEveryViewThatAsksAndOnlyTheLatestUrlShows() throws Exception {
		// Port 0 picks a free port.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", ex -> { // "/<width>-<ms>.png": a picture that width wide, sent after ms
			// Digits of the path: /8-300.png gives 8 and 300, meaning width 8 and a 300 ms delay.
			String[] name = ex.getRequestURI().getPath().replaceAll("\\D+", " ").trim().split(" ");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(Integer.parseInt(name[0]), 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			// The delay controls finishing order, so a later request can finish first.
			LockSupport.parkNanos(Integer.parseInt(name[1]) * 1000000L);
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		// The cached pool lets slow and fast responses run at the same time.
		images.setExecutor(Executors.newCachedThreadPool());
		images.start();
		try {
			String host = "http://127.0.0.1:" + images.getAddress().getPort();
			ColorDrawable none = new ColorDrawable(Color.GRAY);
			ImageView first = new ImageView(app()), second = new ImageView(app());
			ImageLoadFactory.loadPicture(host + "/8-300.png", first, none, false);
			// The same URL is requested before the first download finishes; both views must
			// receive the one picture.
			ImageLoadFactory.loadPicture(host + "/8-300.png", second, none, false); // while the first download runs
			waitFor(() -> shownWidth(first) == 8 && shownWidth(second) == 8);

			ImageLoadFactory.loadPicture(host + "/5-600.png", first, none, false); // a reused row asks again
			// The placeholder is set synchronously, so a reused view never keeps its previous
			// picture while waiting.
			assertSame(none, first.getDrawable()); // the old picture goes at once
			// A fast request for the same view while the slow one is still pending.
			ImageLoadFactory.loadPicture(host + "/6-50.png", first, none, false);
			waitFor(() -> shownWidth(first) == 6);
			// Past the 600 ms delay, so the slow reply has arrived; idle runs whatever it posted.
			Thread.sleep(800);
			idle();
			assertEquals(6, shownWidth(first)); // the slower, earlier url came too late to show
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			images.stop(0);
		}
	}

	@Test
	public void crashIsLoggedThenHandedOnOnce() throws Exception {
		// Saves both the JVM default handler and the singleton's remembered one, since the
		// singleton outlives this test.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Field previous = UncatchExceptionHandler.class.getDeclaredField("defaultHandler");
		previous.setAccessible(true);
		Object beforePrevious = previous.get(UncatchExceptionHandler.getInstance());
		AtomicInteger handedOn = new AtomicInteger();
		try {
			// The counting handler is installed first, so init records it as the one to hand on
			// to.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.incrementAndGet());
			UncatchExceptionHandler handler = UncatchExceptionHandler.getInstance();
			handler.init(app());
			// Without the guard in init, this second call would record the handler as its own
			// previous one, and the crash below would loop back into it.
			handler.init(app()); // each start of the app calls init again
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash-marker"));
			// Exactly one hand-on; more would mean the handler reached itself again.
			assertEquals(1, handedOn.get());
			// Read back from disk, so the file must already be written before the crash is handed
			// on.
			File log = new File(UnifiedFileUtils.getTextPath(), UnifiedFileUtils.getStrLogName());
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(text.contains("IllegalStateException: crash-marker"));
			// The version name is prefixed to every logged crash.
			assertTrue(text.contains(UnifiedFileUtils.getAppVersionName()));
		} finally { // later tests of this JVM keep the handlers they had
			Thread.setDefaultUncaughtExceptionHandler(before);
			// The private field is reset too; otherwise the shared singleton would keep the
			// counting handler.
			previous.set(UncatchExceptionHandler.getInstance(), beforePrevious);
		}
	}
}
