/*
 * Robolectric tests of the photo work in an order's image tasks: taking or picking photos,
 * capturing a signature, previewing a task's answers and photos, and retaking photos that staff
 * marked as wrong. The device parts the app needs are provided here. `MediaStand` is the media
 * store, `ShotCamera` is a camera shadow that returns a picture built by `jpeg(...)`, and
 * `albumImage` puts pictures in the album. Orders are prepared by `draftOrder`, `completedDraft`
 * and `submitted`, and screens are reached through `checklist`, `tapTask` and `next`. Results are
 * then checked on the saved files, the saved plists and the back end, which is queried over HTTP.
 */
package com.raldadex.permit.activity.process;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.HostApp;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.MediaDAO;
import com.raldadex.permit.view.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 15-17: photos and signature of an Image step, preview of a task, checking or retaking a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	/**
	 * Runs before every test: each one starts with an empty media store, one back camera and a
	 * freshly registered user.
	 */
	@Before
	public void device() {
		// Registered under `MediaStore.AUTHORITY` so the app's media queries, inserts and deletes
		// reach `MediaStand`.
		Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// With the sensor turned 90°, a 1600x1200 shot is turned to 1200x1600 and halved to the
		// 600x800 asserted in the tests.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		register();
	}

	@Test
	public void photosOfAnImageStepAreSavedStepByStepUntilTheTaskIsDone() throws Exception {
		WriteOrders.Dict dict = draftOrder(false);
		// One user picture exists beforehand, so the album check below can tell it apart from the
		// camera's own file.
		String album = albumImage(1000, 700);
		String folder = folder(dict);
		TravelDocumentsActivity travel = idPhotos();
		assertEquals(View.VISIBLE, find(travel, R.id.rly_camera_image).getVisibility());
		assertEquals("张三的身份证正面", text(travel, R.id.tv_camera_icontitle));
		assertEquals("请将身份证置于框内，保证四角完整、字迹清晰", text(travel, R.id.tv_camera_icontips));
		assertNotNull(((ImageView) travel.findViewById(R.id.iv_camera_image)).getDrawable()); // the sample
		// Dismisses the sample overlay so the camera controls can be used.
		click(travel, R.id.btn_camera_icon_cancle);

		shoot(travel, jpeg(1600, 1200, Color.BLUE)); // a landscape shot of a phone held upright
		assertEquals("重拍", text(travel, R.id.btn_no));
		click(travel, R.id.btn_ok);
		waitFor(() -> "张三的身份证背面".equals(text(travel, R.id.tv_camera_title)));
		assertArrayEquals(new int[] { 600, 800 }, size(folder + "IdCardFront.jpg")); // scaled to ~500, upright
		// The shot was written to the album, then removed from it once used; only the user's
		// picture is left.
		assertArrayEquals(new String[] { album }, albumPaths()); // the camera's own file is gone

		click(travel, R.id.btn_camera_icon_cancle);
		click(travel, R.id.btn_camera_photo); // 相册
		// Index 0 is the newest row, and this album holds a single picture.
		pickFromAlbum(travel, 0);
		assertEquals("重选", text(travel, R.id.btn_no));
		click(travel, R.id.btn_ok);
		waitFor(() -> "张三的签名".equals(text(travel, R.id.tv_camera_title)));
		// An album pick keeps its 1000x700 size, with no turning or scaling as a camera shot gets.
		assertArrayEquals(new int[] { 1000, 700 }, size(folder + "IdCardBack.jpg"));

		// Signature: the mask shows, the saved image is the cleaned part inside it, turned by 270°.
		click(travel, R.id.btn_camera_icon_cancle);
		// Lets the mask's layout run before its visibility is read.
		idle();
		assertEquals(View.VISIBLE, find(travel, R.id.rly_camera_mask).getVisibility());
		shoot(travel, signature());
		click(travel, R.id.btn_ok);
		waitFor(travel::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(travel).getResultCode());
		// The task is marked complete only after its last step, the signature, is saved.
		assertTrue(PListData.writeOrders.dict.get(0).People.get(0).CompletedTasks.contains("IdPhotos"));
		assertSignature(folder + "Signature.jpg");
	}

	@Test
	public void retakeAndChooseAgainGoBackToCameraAndAlbum() throws Exception {
		WriteOrders.Dict dict = draftOrder(false);
		String album = albumImage(800, 600);
		TravelDocumentsActivity travel = idPhotos();
		click(travel, R.id.btn_camera_icon_cancle);
		shoot(travel, jpeg(1600, 1200, Color.BLUE));
		// Two rows: the user's picture and the shot, which stays in the album until confirmed or
		// discarded.
		assertEquals(2, albumPaths().length); // the shot is in the album until used
		click(travel, R.id.btn_no); // 重拍
		waitFor(() -> find(travel, R.id.rly_camera_image).getVisibility() == View.GONE);
		// Page 0 is the camera, page 1 the album; retaking returns to the page the photo came
		// from.
		assertEquals(0, ((ViewPager) travel.findViewById(R.id.vp_photo)).getCurrentItem());
		assertArrayEquals(new String[] { album }, albumPaths());

		click(travel, R.id.btn_camera_photo);
		pickFromAlbum(travel, 0);
		click(travel, R.id.btn_no); // 重选
		waitFor(() -> find(travel, R.id.rly_camera_image).getVisibility() == View.GONE);
		assertEquals(1, ((ViewPager) travel.findViewById(R.id.vp_photo)).getCurrentItem());
		// Choosing again never deletes the user's own album file.
		assertTrue(new File(album).exists());
		assertEquals("张三的身份证正面", text(travel, R.id.tv_camera_title));
		// Nothing was confirmed, so the step's image was never written.
		assertFalse(new File(folder(dict) + "IdCardFront.jpg").exists());
	}

	@Test
	public void albumAccessOffAsksFirstAndAnEmptyAlbumSaysSo() {
		draftOrder(false);
		// With album access off, opening the album must ask first.
		SharedPreferencesUtils.saveCanReadPhoto(false);
		TravelDocumentsActivity travel = idPhotos();
		click(travel, R.id.btn_camera_icon_cancle);
		ShadowToast.reset();
		click(travel, R.id.btn_camera_photo);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您设置了不允许访问相册，是否立即开启？", text(ask, R.id.bind_tv_tips));
		click(ask, R.id.bind_tv_cancle);
		assertFalse(SharedPreferencesUtils.isCanReadPhoto());
		// No toast shows the album was never read, not even to find it empty.
		assertNull(ShadowToast.getTextOfLatestToast()); // the album was not read

		// The album button toggles; the first click returns to the camera, the second asks again.
		click(travel, R.id.btn_camera_photo); // back to the camera
		click(travel, R.id.btn_camera_photo);
		ask = ShadowDialog.getLatestDialog();
		click(ask, R.id.bind_tv_sure); // 允许访问
		assertTrue(SharedPreferencesUtils.isCanReadPhoto());
		// No album picture was added in this test, so allowing access finds the album empty.
		waitForToast("手机中没有图片，不能进行此操作！");
	}

	@Test
	public void previewShowsAnswersAndPhotosWithTheirReviewState() throws Exception {
		WriteOrders.Dict dict = completedDraft();
		submitted(dict, Map.of("Deposit", "照片不清晰"));
		// Check mode, as an order sent back by staff is opened.
		ApplyMaterialsActivity checklist = checklist(true);
		tapTask(checklist, 0, 0); // 个人信息
		PreviewModelActivity preview = next(PreviewModelActivity.class);
		assertEquals(5, ((ViewGroup) preview.findViewById(R.id.lly_pm_include)).getChildCount());
		assertEquals("身份证号码", text(row(preview, 2), R.id.tv_pm_infoname));
		assertEquals("110101198001011234", text(row(preview, 2), R.id.tv_pm_info));
		assertEquals("张三是集体户口吗？", text(row(preview, 4), R.id.tv_pm_booleanname));
		// `CollectiveRegisteredResidence` is false in `completedDraft`, so the yes/no row shows
		// the "no" icon.
		assertEquals(R.drawable.icon_no, image(row(preview, 4), R.id.iv_pm_booleanicon));
		row(preview, 0).performClick();
		// In check mode, answers cannot be changed; only the flagged photos can be retaken.
		assertEquals("资料审核中，暂时无法修改！", ShadowToast.getTextOfLatestToast());

		WritePersonMain main = ParserPListUtils.getWritePersonMain("order-" + dict.TimeStamp, dict.People.get(0).LocalId);
		// A null answer makes the row show as a plain text row with an empty answer.
		main.CollectiveRegisteredResidence = null; // the yes/no question not answered yet
		ParserPListUtils.writePersonMain(main, "order-" + dict.TimeStamp, dict.People.get(0).LocalId);
		tapTask(checklist, 0, 0);
		preview = next(PreviewModelActivity.class);
		assertEquals("张三是集体户口吗？", text(row(preview, 4), R.id.tv_pm_infoname));
		assertEquals("", text(row(preview, 4), R.id.tv_pm_info));

		tapTask(checklist, 0, 1); // 财产证明
		preview = next(PreviewModelActivity.class);
		assertEquals("张三提供哪种财产证明？", text(row(preview, 0), R.id.tv_pm_infoname));
		// `PropertyProofWay` 0, set by `completedDraft`, is shown as this option's label.
		assertEquals("银行存款证明", text(row(preview, 0), R.id.tv_pm_info));
		View photo = cell(preview, 0);
		assertEquals("张三的银行存款证明", text(photo, R.id.tv_pm_name));
		// Deposit carries an error from `submitted`, so its cell shows the failed label and the
		// `icon_grid_i` tick.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.tv_pm_failed).getVisibility());
		assertEquals(R.drawable.icon_grid_i, image(photo, R.id.iv_pm_tick));
	}

	@Test
	public void tappingAnAnswerInEditModeReopensTheTaskToModifyIt() throws Exception {
		WriteOrders.Dict dict = completedDraft();
		// Saved before the checklist opens, so the app reads these items as already uploaded.
		dict.People.get(0).UploadedTaskItems.addAll(Arrays.asList("Deposit", "HouseCertificate")); // sent in the background
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		String folder = folder(dict);
		tapTask(checklist(false), 0, 1);
		PreviewModelActivity preview = next(PreviewModelActivity.class);
		row(preview, 0).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("修改后之前保存的资料将被覆盖，确定要修改资料吗？", text(ask, R.id.bind_tv_tips));
		click(ask, R.id.bind_tv_sure);
		TravelDocumentsActivity travel = next(TravelDocumentsActivity.class);
		// The task reopens in modify mode, so the previous answers are overwritten.
		assertTrue(travel.getIntent().getBooleanExtra(TravelDocumentsActivity.IS_MODIFY, false));
		GridView options = page((ViewPager) travel.findViewById(R.id.vp_process)).findViewById(R.id.gv_task_options);
		waitFor(() -> options.getChildCount() > 1);
		// Choosing another proof option leads to that option's photo step.
		options.getChildAt(1).performClick(); // 房产证
		waitFor(() -> "张三的房产证".equals(text(travel, R.id.tv_camera_title)));
		click(travel, R.id.btn_camera_icon_cancle);
		shoot(travel, jpeg(1600, 1200, Color.GREEN));
		click(travel, R.id.btn_ok);
		waitFor(travel::isFinishing);
		assertArrayEquals(new int[] { 600, 800 }, size(folder + "HouseCertificate.jpg"));
		// The replaced photo loses its uploaded mark so it is sent again; Deposit keeps its mark.
		assertEquals(Arrays.asList("Deposit"), PListData.writeOrders.dict.get(0).People.get(0).UploadedTaskItems);

		// Returns the edit screen's result to the preview, which then shows the new option.
		returnTo(preview, travel);
		assertEquals("房产证", text(row(preview, 0), R.id.tv_pm_info));
		assertEquals("张三的房产证", text(cell(preview, 0), R.id.tv_pm_name));
	}

	@Test
	public void checkModeRetakeIsUploadedAtOnceAndTheLastFixReturnsTheOrderToReview() throws Exception {
		WriteOrders.Dict dict = completedDraft();
		String order = submitted(dict, Map.of("IdCardFront", "看不清", "Signature", "签名不清晰"));
		String attId = dict.People.get(0).AttId, twpAttId = dict.People.get(0).TwpAttId;
		String folder = folder(dict);
		// Task 2 is the ID photos task, whose front and signature images carry errors.
		tapTask(checklist(true), 0, 2);
		PreviewModelActivity preview = next(PreviewModelActivity.class);
		assertEquals(View.VISIBLE, cell(preview, 0).findViewById(R.id.tv_pm_failed).getVisibility());
		tapPhoto(preview, 0);
		PhotoCheckActivity check = next(PhotoCheckActivity.class);
		assertEquals("张三的身份证正面", text(check, R.id.tv_camera_title));
		// In check mode, the staff's error text is shown in the left label.
		assertEquals("看不清", text(check, R.id.btn_left_show));
		click(check, R.id.btn_camera_photo); // retake
		shoot(check, jpeg(1600, 1200, Color.RED));
		click(check, R.id.btn_ok);
		waitForToast("上传成功");
		waitFor(() -> "大鱼审核中".equals(text(check, R.id.btn_left_show)));
		// Only the retaken photo reached the person's file on the back end.
		assertEquals(Arrays.asList("IdCardFront"), new ArrayList<>(HostApp.backend.files(twpAttId)));
		assertArrayEquals(new int[] { 600, 800 }, size(folder + "IdCardFront.jpg"));
		WriteOrders.Dict saved = ParserPListUtils.getWriteOrders().dict.get(0);
		// The fixed photo's error is removed, while the signature's error remains.
		assertEquals(Map.of("Signature", "签名不清晰"), saved.Errors.get(attId));
		assertEquals("first_check_missing", saved.Progress);
		// With one error still open, neither the saved order nor the back end leaves
		// `first_check_missing`.
		assertTrue(orderState(order).contains("first_check_missing")); // update_finish not sent yet

		ViewPager pages = check.findViewById(R.id.vp_photo_image);
		pages.setCurrentItem(1);
		idle();
		assertEquals("张三的身份证背面", text(check, R.id.tv_camera_title));
		// The back photo has no error, so its page offers no retake.
		assertEquals(View.GONE, find(check, R.id.btn_camera_photo).getVisibility()); // no error: no retake
		pages.setCurrentItem(2);
		idle();
		assertEquals("签名不清晰", text(check, R.id.btn_left_show));
		ShadowToast.reset();
		click(check, R.id.btn_camera_photo);
		idle();
		assertEquals(View.VISIBLE, find(check, R.id.rly_camera_mask).getVisibility());
		shoot(check, signature());
		click(check, R.id.btn_ok);
		waitForToast("上传成功");
		// Fixing the last error sends the finish call, which moves the order on the back end to
		// `dayu_check`.
		waitFor(() -> orderState(order).contains("\"progress\":\"dayu_check\"")); // update_finish
		assertSignature(folder + "Signature.jpg");
		saved = ParserPListUtils.getWriteOrders().dict.get(0);
		assertTrue(saved.Errors.isEmpty());
		assertEquals("dayu_check", saved.Progress);
		assertTrue(saved.People.get(0).HasSubmitted);
		// Both retaken items are marked uploaded, and the order is back under review with no
		// errors.
		assertTrue(saved.People.get(0).UploadedTaskItems.containsAll(Arrays.asList("IdCardFront", "Signature")));

		check.finish();
		returnTo(preview, check);
		// The preview reloads on return and no longer flags the front photo.
		assertEquals(View.GONE, cell(preview, 0).findViewById(R.id.tv_pm_failed).getVisibility());
	}

	@Test
	public void retakeInEditModeReplacesThePhotoAndMarksItForUploadAgain() throws Exception {
		WriteOrders.Dict dict = completedDraft();
		// Everything is marked uploaded and submitted, so the effect of the retake shows as marks
		// being removed.
		dict.People.get(0).UploadedTaskItems.addAll(Arrays.asList("IdCardFront", "IdCardBack", "Signature"));
		dict.People.get(0).HasSubmitted = true;
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		albumImage(900, 500);
		String folder = folder(dict);
		tapTask(checklist(false), 0, 2);
		PreviewModelActivity preview = next(PreviewModelActivity.class);
		tapPhoto(preview, 1);
		PhotoCheckActivity check = next(PhotoCheckActivity.class);
		assertEquals("张三的身份证背面", text(check, R.id.tv_camera_title));
		// `cpi_photo` is the page indicator, shown here because the task has three photos.
		assertEquals(View.VISIBLE, find(check, R.id.cpi_photo).getVisibility()); // pages of 3 photos
		click(check, R.id.btn_camera_photo); // retake: the camera first
		click(check, R.id.btn_camera_photo); // 相册
		pickFromAlbum(check, 0);
		click(check, R.id.btn_ok);
		// The persisted plist is polled because the retake is saved in the background.
		waitFor(() -> !ParserPListUtils.getWriteOrders().dict.get(0).People.get(0).UploadedTaskItems.contains("IdCardBack"));
		WriteOrders.Dict.People saved = ParserPListUtils.getWriteOrders().dict.get(0).People.get(0);
		assertEquals(Arrays.asList("IdCardFront", "Signature"), saved.UploadedTaskItems);
		// A changed photo makes the person count as not submitted again.
		assertFalse(saved.HasSubmitted);
		// The album pick is saved at its own 900x500 size.
		assertArrayEquals(new int[] { 900, 500 }, size(folder + "IdCardBack.jpg"));
	}

	// --- the order and the screens

	/** A draft with every task done: 张三 answered "no" to the collective residence and chose a bank deposit proof. */
	private static WriteOrders.Dict completedDraft() {
		// The answers live in the person's own plist, which is read, changed and written back
		// under the order's folder name.
		WriteOrders.Dict dict = draftOrder(true);
		String orderId = "order-" + dict.TimeStamp, person = dict.People.get(0).LocalId;
		WritePersonMain main = ParserPListUtils.getWritePersonMain(orderId, person);
		main.CollectiveRegisteredResidence = false;
		main.PropertyProofWay = 0;
		ParserPListUtils.writePersonMain(main, orderId, person);
		return dict;
	}

	/** The draft submitted on the back-end stand-in, paid, then sent back by staff with errors on 张三's files. */
	private static String submitted(WriteOrders.Dict dict, Map<String, String> errors) throws Exception {
		// The back end's file order is created first, because each person's file (`TwpAttId`) is
		// created under its `twp_order_id`.
		dict.TwpOrderId = post("create_file", "{}").get("twp_order_id").getAsString();
		for (WriteOrders.Dict.People p : dict.People) {
			p.TwpAttId = post("create_file", "{\"twp_order_id\":\"" + dict.TwpOrderId + "\"}").get("twp_att_id").getAsString();
			p.HasSubmitted = true;
		}
		// Two attendees are sent, and `attendence_ids` comes back as comma-separated ids; the
		// first is the main applicant's.
		JsonObject order = post("create_order_with_file", "{\"twp_order_id\":\"" + dict.TwpOrderId + "\",\"user_id\":\""
				+ GlobalData.getCustomer().getCustomerId() + "\",\"login_string\":\"" + GlobalData.getCustomer().getLoginString()
				+ "\",\"attendences\":[{\"real_name\":\"张三\"},{\"real_name\":\"王五\"}]}");
		dict.OrderId = order.get("order_id").getAsString();
		dict.People.get(0).AttId = order.get("attendence_ids").getAsString().split(",")[0];
		// `&&` stops at the first back-end step that fails, and the assertion then fails.
		assertTrue(HostApp.backend.confirm(dict.OrderId) && HostApp.backend.markPaid(dict.OrderId)
				&& HostApp.backend.materialsMissing(dict.OrderId, Map.of(dict.People.get(0).AttId, errors)));
		dict.hasSubmitted = true;
		dict.Progress = "first_check_missing";
		// The errors are copied into a `HashMap` because a `Map.of` map throws on any change, and
		// fixed entries are removed from this map.
		dict.Errors.put(dict.People.get(0).AttId, new HashMap<>(errors));
		// The local order is given the state the app would have after syncing, so checklist and
		// preview read it as sent back.
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		return dict.OrderId;
	}

	/** 张三's folder of the order. */
	private static String folder(WriteOrders.Dict dict) {
		return ProcessUtils.getOrdersPersonPath("order-" + dict.TimeStamp, dict.People.get(0).LocalId);
	}

	private static JsonObject post(String path, String json) throws Exception {
		// `setDoOutput(true)` turns the request into a POST. Reading the input stream sends it,
		// and it throws if the back end answers with an error status.
		HttpURLConnection c = (HttpURLConnection) new URL(HostApp.HOST + ":80/api/tw_passports/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static String orderState(String order) throws Exception {
		// The raw JSON of the order as the back end holds it; tests look for the `progress` value
		// in it.
		return new String(new URL(HostApp.HOST + ":80/api/tw_passports/" + order + "?user_id=" + GlobalData.getCustomer().getCustomerId()
				+ "&login_string=" + GlobalData.getCustomer().getLoginString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The main applicant's 证件照片 task of the draft, opened from its checklist. */
	private static TravelDocumentsActivity idPhotos() {
		tapTask(checklist(false), 0, 2);
		return next(TravelDocumentsActivity.class);
	}

	/** The first order's checklist as the home page opens it, past the new-user guide. */
	private static ApplyMaterialsActivity checklist(boolean check) {
		// Extra `check_order_from` is 2 for check mode and 1 for edit mode, matching what
		// `checklistOf` in `OrderJobsTest` expects.
		ApplyMaterialsActivity checklist = open(ApplyMaterialsActivity.class, new Intent(app(), ApplyMaterialsActivity.class)
				.putExtra("task_order_id", 0).putExtra("check_order_from", check ? 2 : 1));
		// The guide can have several pages; each tap on `iv_ng` advances it until `slv_ng` is
		// hidden.
		while (checklist.findViewById(R.id.slv_ng).getVisibility() == View.VISIBLE)
			checklist.findViewById(R.id.iv_ng).performClick();
		idle();
		return checklist;
	}

	private static void tapTask(ApplyMaterialsActivity checklist, int person, int task) {
		ExpandableListView list = checklist.findViewById(R.id.elv_am_expandablelist);
		// The group and child index become a flat list position, which is what `performItemClick`
		// takes.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(person, task)), 0);
	}

	/** An answer row of the preview (its tappable part). */
	private static View row(PreviewModelActivity preview, int index) {
		return ((ViewGroup) preview.findViewById(R.id.lly_pm_include)).getChildAt(index).findViewById(R.id.rly_pm);
	}

	private static int image(View view, int id) {
		// The shadow reports which drawable resource the image was loaded from, so icons can be
		// compared by id.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View cell(PreviewModelActivity preview, int index) {
		GridView grid = preview.findViewById(R.id.gv_pm_options);
		// The grid's children only exist after its adapter is laid out, so the test waits for
		// them.
		waitFor(() -> grid.getChildCount() > index);
		return grid.getChildAt(index);
	}

	private static void tapPhoto(PreviewModelActivity preview, int index) {
		((GridView) preview.findViewById(R.id.gv_pm_options)).performItemClick(cell(preview, index), index, index);
	}

	/** The surface of the screen's camera view appears, the picture is taken; the confirm overlay shows. */
	private static void shoot(Activity screen, byte[] picture) {
		CameraView camera = screen.findViewById(R.id.sfv_camera);
		// Fires `surfaceChanged` on the camera view's holder, as a device would once the surface
		// is ready.
		shadowOf(camera).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
		// Set before the shutter is tapped, because `ShotCamera.takePicture` hands over this
		// static picture.
		ShotCamera.picture = picture;
		screen.findViewById(R.id.iv_camera_done).performClick();
		// The confirm button becomes visible once the picture is processed.
		waitFor(() -> find(screen, R.id.btn_ok).getVisibility() == View.VISIBLE);
	}

	private static void pickFromAlbum(Activity screen, int index) {
		GridView grid = screen.findViewById(R.id.gv_gridView_up);
		waitFor(() -> grid.getChildCount() > index);
		grid.performItemClick(grid.getChildAt(index), index, index);
		waitFor(() -> find(screen, R.id.btn_ok).getVisibility() == View.VISIBLE);
	}

	/** The view of a screen, dialog or view by id. */
	private static View find(Object in, int id) {
		// The decor view is searched so overlays outside the content view are found too.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		return root.findViewById(id);
	}

	private static void click(Object in, int id) {
		find(in, id).performClick();
	}

	private static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	private static int[] size(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, so sizes are read without loading pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return new int[] { bounds.outWidth, bounds.outHeight };
	}

	/** The shot's 600x800 upright image, cut to the mask's part and turned by 270°: white, with the black stroke across. */
	private static void assertSignature(String path) {
		Bitmap saved = BitmapFactory.decodeFile(path);
		// Width above height shows the turn by 270°, and width under 600 shows the crop to the
		// mask.
		assertTrue(saved.getWidth() > saved.getHeight() && saved.getWidth() < 600);
		// OR-ing 0x0f0f0f hides JPEG noise in the low bits; for example 0xFFF8F9FA becomes
		// 0xFFFFFFFF.
		assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, 2) | 0x0f0f0f);
		// The mask keeps only the high nibbles, so the ink must come out near black. A pixel
		// 0xFF0A0B0C passes as 0xFF000000, while the shot's raw ink (20,20,60) would not.
		assertEquals(Color.BLACK, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) & 0xfff0f0f0);
	}

	private static String[] albumPaths() {
		try (Cursor cursor = MediaDAO.getAllMediaPhotos(app())) {
			String[] paths = new String[cursor.getCount()];
			while (cursor.moveToNext())
				paths[cursor.getPosition()] = cursor.getString(1);
			return paths;
		}
	}

	// --- the device's part: pictures, the camera and the media store

	/** A picture the user keeps in the album: a file on the SD card and its row in the media store. */
	private static String albumImage(int width, int height) throws Exception {
		// `nanoTime` gives each picture a distinct file name.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(width, height, Color.GREEN));
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// The row holds only the path; `MediaStand` gives it the next id.
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getPath();
	}

	private static byte[] jpeg(int width, int height, int color) {
		return jpeg(width, height, color, null);
	}

	/** A signature as the camera sees it: a dark blue stroke on white paper. */
	private static byte[] signature() {
		Paint ink = new Paint();
		ink.setColor(Color.rgb(20, 20, 60));
		return jpeg(1600, 1200, Color.WHITE, ink);
	}

	private static byte[] jpeg(int width, int height, int color, Paint stroke) {
		// One solid color; the optional stroke is a full-width band from y 500 to 700.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		if (stroke != null)
			new Canvas(bitmap).drawRect(0, 500, width, 700, stroke);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The device's back camera (Robolectric's, whose pictures are empty): focuses at once and takes the test's picture. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		/**
		 * Static because Robolectric creates the shadow instances, so the test can only reach the
		 * picture through the class.
		 */
		static byte[] picture;
		@RealObject
		private Camera camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			if (callback != null)
				callback.onAutoFocus(true, camera);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback gets data; the shutter and raw callbacks are never called.
			jpeg.onPictureTaken(picture, camera);
		}
	}

	/** The device's media store (Robolectric has none): image rows (_id, _data), newest first. */
	public static class MediaStand extends ContentProvider {
		/**
		 * Each row is {id, path}; `id` counts up from 1 with every insert.
		 */
		private final java.util.List<Object[]> rows = new ArrayList<>();
		private long id;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			// Reading the list backwards returns the newest row first; projection, selection and
			// sort are ignored.
			for (int i = rows.size() - 1; i >= 0; i--)
				cursor.addRow(rows.get(i));
			return cursor;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			// `++id` numbers the first row 1, and the returned URI carries that id.
			rows.add(new Object[] { ++id, values.getAsString(MediaStore.Images.Media.DATA) });
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public synchronized int delete(Uri uri, String selection, String[] args) {
			int before = rows.size();
			// Rows are deleted by path: `args[0]` is matched against the path and the selection
			// text is ignored. The number of rows removed is returned.
			rows.removeIf(row -> row[1].equals(args[0]));
			return before - rows.size();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
