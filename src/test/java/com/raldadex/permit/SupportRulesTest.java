/*
 * Checks the app's support code directly instead of through its screens. logIn stores a user
 * through GlobalData, and clearInstance forces the next read to come from the local database,
 * which shows what survives a restart. The tests also cover order plists written to a folder per
 * user, the order request JSON built with the current user, ages taken from ID numbers, push ids
 * stored and then sent with the login, and a camera photo loaded turned. Every test relies on
 * HostApp to give it empty singletons and the shared Backend.
 */
package com.raldadex.permit;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.raldadex.permit.activity.menu.AboutActivity;
import com.raldadex.permit.db.model.LocalUserInfo;
import com.raldadex.permit.http.HttpParams;
import com.raldadex.permit.http.request.CreateOrderWithFile;
import com.raldadex.permit.http.response.OrderStateBean;
import com.raldadex.permit.imageloader.SDImageLoader;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.ImageUtils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToIntFunction;

import quabelia.architecture.utils.UnifiedFileUtils;

/** The app's own support rules that the jobs rest on: stored user and orders, request JSON, push start, photo loading. */
@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {

	private static LocalUserInfo logIn(String id) {
		LocalUserInfo user = new LocalUserInfo();
		user.setCustomerId(id);
		user.setCustomerName("name" + id);
		user.setEmailAddress(id + "@mail.example");
		user.setLoginString("login" + id);
		assertTrue(GlobalData.getInstance().setCustomerInfo(user));
		return user;
	}

	@Test
	public void userStoredAndReadBackAfterClear() {
		// Holds only because HostApp cleared GlobalData and the database helper before this test's
		// app started.
		assertFalse(GlobalData.isLogin());
		logIn("501");
		GlobalData.clearInstance(); // as a new start of the app: read from the database
		LocalUserInfo read = GlobalData.getCustomer();
		assertEquals("501", read.getCustomerId());
		assertEquals("name501", read.getCustomerName());
		assertEquals("501@mail.example", read.getEmailAddress());
		assertEquals("login501", read.getLoginString());
		assertTrue(GlobalData.isLogin());

		logIn("502"); // a new login replaces the stored user
		GlobalData.clearInstance();
		assertEquals("502", GlobalData.getCustomer().getCustomerId());

		// Passing null to setCustomerInfo is how logout is expressed; after another clear, nothing
		// is read back as logged in.
		GlobalData.getInstance().setCustomerInfo(null); // logout
		GlobalData.clearInstance();
		assertFalse(GlobalData.isLogin());
	}

	@Test
	public void ordersPlistWrittenAndReadBackPerUser() {
		logIn("601");
		WriteOrders orders = new WriteOrders();
		WriteOrders.Dict order = new WriteOrders.Dict();
		order.TimeStamp = 1700000000123L;
		WriteOrders.Dict.People main = new WriteOrders.Dict.People();
		main.Name = "张三";
		main.LocalId = "1700000000124";
		main.TwpAttId = "1002";
		main.AttId = "1005";
		main.HasSubmitted = true;
		main.CompletedTasks.addAll(Arrays.asList("MainApplierInfo", "IdPhotos"));
		main.UploadedTaskItems.add("IdFront");
		WriteOrders.Dict.People contact = new WriteOrders.Dict.People(); // nothing done yet
		contact.Name = "李四";
		contact.LocalId = "1700000000125";
		order.People.addAll(Arrays.asList(main, contact));
		order.DictProgress.add(new WriteOrders.Dict.Progress("2024-05-01", "您提交了订单给大鱼"));
		order.Progress = "first_check_missing";
		order.OrderStatus = "confirmed";
		order.SuccessTime = "2024-05-05";
		order.hasSubmitted = true;
		order.TwpOrderId = "1001";
		order.OrderId = "1004";
		// The memo holds XML-special characters and the names are Chinese, so the round trip also
		// checks escaping and encoding in the plist.
		order.Memo = "<早到> & 'ok'";
		HashMap<String, String> missing = new HashMap<>();
		missing.put("IdFront", "照片模糊");
		order.Errors.put("ec", missing);
		orders.dict.add(order);
		// An empty Dict checks that default values survive a write and a read.
		orders.dict.add(new WriteOrders.Dict()); // a fresh draft with nobody yet

		assertTrue(ParserPListUtils.writeOrdersPList(orders));
		String folder = ProcessUtils.getOrdersPath();
		// The folder is named by ImageUtils.returnMd5UrlStr of the customer id and sits in a
		// hidden folder under document, so each user gets a separate orders.plist.
		assertTrue(folder.endsWith("/document/." + ImageUtils.returnMd5UrlStr("601") + "/"));
		assertTrue(new File(folder, "orders.plist").isFile());
		// Comparing the JSON of both objects checks every field at once, including nested people,
		// progress entries and errors.
		assertEquals(SerializeUtils.toJson(orders), SerializeUtils.toJson(ParserPListUtils.getWriteOrders()));

		logIn("602"); // another user has a folder of his own
		// getWriteOrders reads from the current user's folder. User 602 has no file, so an empty
		// list comes back rather than an error, and switching back to 601 finds both orders again.
		assertEquals(0, ParserPListUtils.getWriteOrders().dict.size());
		logIn("601");
		assertEquals(2, ParserPListUtils.getWriteOrders().dict.size());
	}

	@Test
	public void orderJsonAndUnparsableReplies() throws Exception {
		// getOrderString takes user_id and login_string from the logged-in user, so the login has
		// to come first.
		logIn("701");
		CreateOrderWithFile order = new CreateOrderWithFile();
		// The quote inside the name checks that the value is escaped in the JSON string.
		order.attendences.add(Arrays.asList("张\"三", "13800138000", "a@mail.example"));
		order.attendences.add(Arrays.asList("王五", "13800138000", "a@mail.example"));
		order.number = "2";
		order.start_day = "2024-05-01";
		order.twp_order_id = "1001";
		JSONObject json = new JSONObject(HttpParams.getOrderString(order));
		assertEquals("2", json.getString("number"));
		// memo is not taken from the order. The app fills it with "Android" followed by its
		// version name.
		assertEquals("Android" + UnifiedFileUtils.getAppVersionName(), json.getString("memo"));
		assertEquals("2024-05-01", json.getString("start_day"));
		assertEquals("1001", json.getString("twp_order_id"));
		assertEquals("701", json.getString("user_id"));
		assertEquals("login701", json.getString("login_string"));
		JSONArray people = json.getJSONArray("attendences");
		assertEquals(2, people.length());
		assertEquals("张\"三", people.getJSONObject(0).getString("real_name"));
		assertEquals("13800138000", people.getJSONObject(0).getString("cell_phone"));
		assertEquals("a@mail.example", people.getJSONObject(0).getString("email"));
		assertEquals("王五", people.getJSONObject(1).getString("real_name"));
		order.attendences.set(1, Arrays.asList()); // a person with no fields yet, then no people at all
		// Each person becomes a JSON object with real_name, cell_phone and email taken from list
		// positions 0 to 2, so an empty list gives an object with no keys.
		assertEquals(0, new JSONObject(HttpParams.getOrderString(order)).getJSONArray("attendences").getJSONObject(1).length());
		order.attendences.clear();
		assertEquals(0, new JSONObject(HttpParams.getOrderString(order)).getJSONArray("attendences").length());

		// replies the app can't parse come back as null, not as an exception
		assertNull(SerializeUtils.fromJson("<html>502 Bad Gateway</html>", OrderStateBean.class));
		assertNull(SerializeUtils.fromJson("", OrderStateBean.class));
		// A reply holding only status still parses and fills that one field.
		assertEquals("failed", SerializeUtils.fromJson("{\"status\":\"failed\"}", OrderStateBean.class).status);
	}

	@Test
	public void ageFromIdNumberCountsWholeYears() {
		// The birth date lies three days short of thirty years ago. Counting whole years must then
		// give 29 and not 30, and the app's StringUtils and the library's StringUtils must agree
		// on this.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		c.add(Calendar.DATE, 3); // thirty years old in three days
		String birth = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		List<ToIntFunction<String>> ages = List.of(StringUtils::getAgeFromIdNum, quabelia.architecture.utils.StringUtils::getAgeFromIdNum);
		for (ToIntFunction<String> age : ages) {
			// An 18-digit number carries the birth date as yyyyMMdd from character 6. The 15-digit
			// form carries yyMMdd at the same place, which is why it is built from
			// birth.substring(2).
			assertEquals(29, age.applyAsInt("110101" + birth + "1234"));
			assertEquals(29, age.applyAsInt("110101" + birth.substring(2) + "123")); // the older 15-digit number
			// Letters where the year belongs give 0 instead of an exception.
			assertEquals(0, age.applyAsInt("11010119AB01011234")); // no date in it
		}
	}

	@Test
	public void pushStartsOnlyWhenAllowedAndIdsReachServer() {
		launch(); // SplashActivity starts the push work: allowed by default
		// The channel id is stored asynchronously, so the test waits until it is non-empty before
		// reading both ids.
		waitFor(() -> !SharedPreferencesUtils.getPushChannelId().isEmpty());
		String channel = SharedPreferencesUtils.getPushChannelId();
		String pushUser = SharedPreferencesUtils.getPushUserId();
		assertFalse(pushUser.isEmpty());

		register(); // the login sends the stored ids
		String userId = GlobalData.getCustomer().getCustomerId();
		// backend.device returns what the server received for that user; the wait covers the login
		// request still in flight.
		waitFor(() -> HostApp.backend.device(userId) != null);
		Map<String, Object> device = HostApp.backend.device(userId);
		assertEquals(channel, device.get("channel_name"));
		assertEquals(pushUser, device.get("channel_user_name"));

		// With push turned off and the stored channel id emptied, a new launch has to leave the id
		// empty, which shows the push start was skipped.
		SharedPreferencesUtils.saveCanPushMessage(false);
		SharedPreferencesUtils.savePushChannelId("");
		launch();
		idle();
		assertEquals("", SharedPreferencesUtils.getPushChannelId());
	}

	@Test
	public void photoCallbackHidesProgressAndTurnsCameraShot() {
		// AboutActivity only supplies the activity that shows the progress dialog and owns the
		// image view.
		AboutActivity page = open(AboutActivity.class, new Intent(app(), AboutActivity.class));
		String shot = UnifiedFileUtils.getImagePath() + "/90@" + System.currentTimeMillis() + ".jpg";
		// The shot is saved 40 wide and 20 high. The checks at the end expect 20 by 40 back, so
		// the loader turned it.
		assertTrue(ImageUtils.saveBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), shot));
		page.showImageProgress();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		AtomicReference<Bitmap> loaded = new AtomicReference<>();
		// displayImageUpdate loads in the background and hands the bitmap to the callback. By the
		// time the callback has run, the progress dialog from showImageProgress must be hidden.
		SDImageLoader.getInstance().displayImageUpdate(shot, new ImageView(page), 500, (view, bitmap) -> loaded.set(bitmap));
		waitFor(() -> loaded.get() != null);
		assertFalse(progress.isShowing());
		assertEquals(20, loaded.get().getWidth());
		assertEquals(40, loaded.get().getHeight());
	}
}
