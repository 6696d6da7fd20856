/*
 * Runs the submit-and-pay screen for one stored order. It loads the order entry chosen by an
 * intent extra from shared parsed data, uploads the files of each person not yet submitted,
 * creates the order remotely, and then checks its state to decide whether payment can open. The
 * upload is a chain of asynchronous requests whose responses arrive in onHttpSuccessUI by tag.
 * Each step saves the id it receives and calls the next step, and a step whose id is already
 * stored is skipped, so a retry resumes where it stopped. A ViewPager shows a submit page and a
 * pay page, or only the pay page, depending on where the screen was opened from.
 */
package com.raldadex.permit.activity.process;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.ConstantMatch;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.HttpParams;
import com.raldadex.permit.http.request.CreateFile;
import com.raldadex.permit.http.request.CreateOrderWithFile;
import com.raldadex.permit.http.request.GetPay;
import com.raldadex.permit.http.response.CreateFileBean;
import com.raldadex.permit.http.response.CreateOrderWithFileBean;
import com.raldadex.permit.http.response.OrderStateBean;
import com.raldadex.permit.http.response.UploadFile;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.ReflectionUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

@SuppressLint("InflateParams")
public class SubmitOrdersActivity extends FishBaseActivity {
	/**
	 * Request tags. Each asynchronous call passes one, and onHttpSuccessUI switches on it to pick
	 * the next step of the chain.
	 */
	private static final int TAG_CREATE_SYID = 0;
	private static final int TAG_CREATE_SYATTID = 1;
	private static final int TAG_SUBMIT_FILE = 2;
	private static final int TAG_CREATE_ORDER = 3;
	private static final int TAG_CHECK_ORDER_STATE = 4;

	/**
	 * Intent extra read by initData. Its value WRITE_DATA or PAY_ORDER decides the page count and
	 * which views updateUi builds.
	 */
	public static final String JUMP_FROM_ACTIVITY = "jump_from_activity";

	public static final int WRITE_DATA = 1;
	public static final int PAY_ORDER = 2;

	@FindViewById(id = R.id.rly_load)
	private View progressView;
	@FindViewById(id = R.id.pb_load)
	private ProgressBar progressBar;
	@FindViewById(id = R.id.tv_load)
	private TextView textViewProgress;

	/**
	 * Index into dict.People of the person whose files are being uploaded, or -1 when nobody is
	 * left. With -1, createSynAttendenceId and submitAttendenceFile go straight on to the order
	 * step.
	 */
	private int uploadIndex = -1;
	/**
	 * Position in submitIndex of the current person. It only grows, by one per successful upload,
	 * and its value is compared to submitIndex.size() to tell whether anyone is left.
	 */
	private int submitIndexId = 0;

	@FindViewById(id = R.id.vp_so)
	private ViewPager viewPager;

	private Button buttonSubmit;
	private ScrollView scrollViewSubmit;

	private Dialog dialog;

	private int fromId;

	/**
	 * Because this field is static, it holds the value last set by any instance, and a fromId
	 * other than the two constants leaves it unchanged. OrderAdapter.getCount returns it.
	 */
	private static int PAGE_COUNT = 2;
	private static final int PAGE_ONE = 0;
	private static final int PAGE_TWO = 1;

	private WriteOrders.Dict dict;
	private int dictId;
	private WriteOrdersSummery summery;
	private String orderId;
	private WritePersonMain main;
	private FishWebView disclaimerWebView;

	/**
	 * Indices into dict.People of the people whose HasSubmitted flag was false when the screen
	 * opened.
	 */
	private List<Integer> submitIndex = new ArrayList<Integer>();

	/**
	 * Price per person. Every total multiplies it by size - 1, because the person at index 1 is
	 * never counted.
	 */
	private int price = ConstantMatch.price;

	/**
	 * Upload percentage of the current person's files, from 0 to 100, set by onProgressUI and
	 * reset to 0 after each person.
	 */
	private float progress;

	public static final String DICT_INDEX_ID = "dict_index_id";

	/**
	 * initData must run before getOrderState and before the adapter is set, because both read
	 * dict, main and summery.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTopView();
		addCenterView(R.layout.submit_orders, SubmitOrdersActivity.class);

		initData();
		getOrderState();

		adapter = new OrderAdapter();
		viewPager.setAdapter(adapter);
	}

	/**
	 * For example, People flagged [true, false, false] gives submitIndex [1, 2] with uploadIndex
	 * starting at 1. If every person is flagged, submitIndex stays empty and uploadIndex stays -1.
	 */
	private void initData() {
		dictId = getIntent().getIntExtra(DICT_INDEX_ID, 0);

		fromId = getIntent().getIntExtra(JUMP_FROM_ACTIVITY, 0);
		switch (fromId) {
		// WRITE_DATA shows the submit page then the pay page. PAY_ORDER shows only the pay page.
		case WRITE_DATA:
			PAGE_COUNT = 2;
			break;
		case PAY_ORDER:
			PAGE_COUNT = 1;
			break;
		default:
			break;
		}
		// dict is a live element of the shared list, so every field written to it below changes
		// what writeOrdersPList later saves.
		dict = PListData.writeOrders.dict.get(dictId);
		WriteOrders.Dict.People people = dict.People.get(0);
		// Local key built from the order's timestamp. It locates the stored summary, the main
		// person's data and each person's file folder.
		orderId = "order-" + dict.TimeStamp;
		main = ParserPListUtils.getWritePersonMain(orderId, people.LocalId);
		summery = ParserPListUtils.getWriteOrdersSummery(orderId);

		for (int i = 0, size = dict.People.size(); i < size; i++) {
			WriteOrders.Dict.People p = dict.People.get(i);
			if (!p.HasSubmitted) {
				submitIndex.add(i);
			}
		}

		if (submitIndexId < submitIndex.size()) {
			getUploadIndex();
		}
	}

	/**
	 * Runs only for an order already created remotely. The callback stores the fetched state into
	 * dict and saves it, but it does not redraw the pages; new values appear the next time the
	 * adapter rebuilds a page.
	 */
	private void getOrderState() {
		if (!dict.hasSubmitted || TextUtils.isEmpty(dict.OrderId)) {
			return;
		}
		AgentClient.getOrderState(new HttpClient.HttpClientInterface() {

			@Override
			public void onProgress(int haveDownloaded, int totalNeed) {

			}

			@Override
			public void onHttpSuccess(int tag, String string) {
				String s = HttpParams.hashToJson(string);
				OrderStateBean orderStateBean = SerializeUtils.fromJson(s,
						OrderStateBean.class);
				if (orderStateBean != null && !"failed".equals(orderStateBean.status)) {
					// The progress value "need_user_info" is rewritten to another progress value
					// before it is stored in dict.Progress.
					if ("need_user_info".equals(orderStateBean.progress)) {
						orderStateBean.progress = "dayu_check";
					}

					// A progress entry is added only while the local status is still empty or
					// "submited". After dict.OrderStatus becomes "confirmed", later checks do not
					// add the entry again.
					if (TextUtils.isEmpty(dict.OrderStatus)
							|| "submited".equals(dict.OrderStatus)) {
						if ("confirmed".equals(orderStateBean.order_status)) {
							dict.DictProgress
									.add(new WriteOrders.Dict.Progress(
											StringUtils.getTenDateString(),
											"大鱼已确认订单"));
						}
					}

					dict.SuccessTime = ProcessUtils
							.getTheExpectDate(orderStateBean);
					dict.OrderStatus = orderStateBean.order_status;
					dict.Progress = orderStateBean.progress;
					// Errors are copied only when the raw JSON mentions them, so a response
					// without that field keeps the stored list.
					if (s.contains("errors")) {
						dict.Errors = orderStateBean.errors;
					}

					// errors are kept only while a check has failed
					switch (ProcessUtils.getPhotoState(dict.Progress)) {
					case 3:
					case 4:
						break;
					default:
						dict.Errors.clear();
						break;
					}

					ParserPListUtils.writeOrdersPList(PListData.writeOrders);
				}
			}

			@Override
			public void onHttpFailed(int tag, int errorCode) {

			}
		}, 0, dict.OrderId);
	}

	/**
	 * Callers must check submitIndexId < submitIndex.size() first, because get throws for an index
	 * past the end.
	 */
	private void getUploadIndex() {
		uploadIndex = submitIndex.get(submitIndexId);
	}

	private OrderAdapter adapter;

	/**
	 * Opens the materials screen for this order in check mode. The pay button also uses it for
	 * progress states 3 and 4.
	 */
	private void checkData() {
		Intent intent = new Intent(SubmitOrdersActivity.this,
				ApplyMaterialsActivity.class);
		intent.putExtra("task_order_id", dictId);
		intent.putExtra("check_order_from", ApplyMaterialsActivity.FROM_CHECK);
		startActivity(intent);
	}

	/**
	 * Dismisses the back-key dialog if it is showing. It then opens the payment page, whose URL is
	 * built from a serialized GetPay holding the remote order id. The result comes back to
	 * onActivityResult under WEBVIEWACTIVITY.
	 */
	private void pay() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		GetPay getPay = new GetPay();
		getPay.order_id = dict.OrderId;

		Intent intent = new Intent(SubmitOrdersActivity.this,
				WebViewActivity.class);
		intent.putExtra("dict_index_id", dictId);
		intent.putExtra("webview_init_url",
				AgentClient.getPayUrl(ReflectionUtils
						.getSerializeFromObject(getPay)));
		intent.putExtra("is_show_title", true);
		intent.putExtra("webview_title", "支付订单");
		intent.putExtra("entrance_tag", WebViewActivity.PAY_TYPE);
		startActivityForResult(intent, WEBVIEWACTIVITY);
	}

	/**
	 * First step of the submit chain. It creates the remote file order only when no TwpOrderId is
	 * stored yet. Otherwise it moves straight on to the per-person step, so a retry reuses the
	 * saved id.
	 */
	private void createSynOrderId() {
		showProgress();
		if (TextUtils.isEmpty(dict.TwpOrderId)) {
			AgentClient.createFileMine(SubmitOrdersActivity.this,
					TAG_CREATE_SYID, new CreateFile());
		} else {
			createSynAttendenceId();
		}
	}

	/**
	 * This step is skipped when nobody is left (uploadIndex -1) or when the current person already
	 * holds a TwpAttId. A request is needed only for a person without an attendance id.
	 */
	private void createSynAttendenceId() {
		if (uploadIndex == -1
				|| !TextUtils.isEmpty(dict.People.get(uploadIndex).TwpAttId)) {
			submitAttendenceFile();
		} else {
			CreateFile creatFile = new CreateFile();
			creatFile.twp_order_id = dict.TwpOrderId;
			AgentClient.createFileMine(SubmitOrdersActivity.this,
					TAG_CREATE_SYATTID, creatFile);
		}
	}

	/**
	 * showProgressBar runs even when nobody is left to upload, so the page is locked for the order
	 * step as well.
	 */
	private void submitAttendenceFile() {
		showProgressBar();
		if (uploadIndex != -1) {
			// When automatic Wi-Fi upload is enabled, that service is stopped during this manual
			// upload. It is restarted after the last person or in onHttpFailedUI.
			if (SharedPreferencesUtils.isWifiAutoUpload()) {
				ProcessUtils.manualStopUploadService();
			}
			AgentClient.synchronizedFileAttendence(
					SubmitOrdersActivity.this, dict.TwpOrderId,
					dict.People.get(uploadIndex).TwpAttId,
					ProcessUtils.getOrdersPersonPath(orderId,
							dict.People.get(uploadIndex).LocalId),
					TAG_SUBMIT_FILE, uploadIndex == 1, dict.People
							.get(uploadIndex));
		} else {
			submitOrder();
		}
	}

	/**
	 * For example, with four applicants the attendees are built from indices 0, 2 and 3, number is
	 * "3", and each entry is [name, telephone, email]. Telephone and email come from the summary
	 * and are the same for everyone.
	 */
	private void submitOrder() {
		// An order is created only once. With OrderId already set, the chain ends by asking for
		// its state, which re-enables the page.
		if (!TextUtils.isEmpty(dict.OrderId)) {
			updateOrder();
		} else {
			CreateOrderWithFile order = new CreateOrderWithFile();
			for (int i = 0; i < summery.Applicants.size(); i++) {
				if (i == 1) {
					continue;
				}
				ArrayList<String> list = new ArrayList<String>();
				list.add(summery.Applicants.get(i).Name);
				list.add(summery.Telephone);
				list.add(summery.Email);
				order.attendences.add(list);
			}

			order.start_day = StringUtils
					.getDateString(summery.TravelBeginDate);
			order.end_day = StringUtils.getDateString(summery.TravelEndDate);
			// String concatenation after subtraction: four applicants give "3".
			order.number = summery.Applicants.size() - 1 + "";
			order.twp_order_id = dict.TwpOrderId;
			// The user's memo, if any, is appended to Constant.userMemo after a semicolon.
			order.user_memo = Constant.userMemo
					+ (TextUtils.isEmpty(dict.Memo) ? "" : (";" + dict.Memo));
			AgentClient.createOrderWithFile(SubmitOrdersActivity.this, order,
					TAG_CREATE_ORDER);
		}
	}

	/**
	 * Requests the order state under TAG_CHECK_ORDER_STATE. The response decides between opening
	 * payment and showing the pay page with a notice.
	 */
	private void updateOrder() {
		AgentClient.getOrderState(SubmitOrdersActivity.this,
				TAG_CHECK_ORDER_STATE, dict.OrderId);
	}

	/**
	 * Locks the submit page and swaps the generic progress indicator from showProgress for the
	 * upload bar. It reads buttonSubmit and scrollViewSubmit without null checks, so the submit
	 * page must already have been built; that page is the only place the chain starts.
	 */
	private void showProgressBar() {
		scrollViewSubmit.setEnabled(false);
		buttonSubmit.setEnabled(false);
		hideProgress();
		progressView.setVisibility(View.VISIBLE);

		updateProgressBar();
	}

	/**
	 * The null checks matter because this also runs in PAY_ORDER mode, where the submit page and
	 * its views are never created.
	 */
	private void hideProgressBar() {
		if (scrollViewSubmit != null) {
			scrollViewSubmit.setEnabled(true);
		}
		if (buttonSubmit != null) {
			buttonSubmit.setEnabled(true);
		}
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Overall percentage: people finished so far count 100 each, plus the current person's file
	 * progress, divided by the number of people. Example: four people, submitIndex of size 3,
	 * submitIndexId 1 and progress 50 give now = 2 and (200 + 50) / 4 = 62.
	 */
	private void updateProgressBar() {
		int now = dict.People.size() - submitIndex.size() + submitIndexId;
		LogUtils.print("lv = " + progress);
		int proportion = (int) ((now * 100 + progress) / (float) (dict.People
				.size()));
		if (proportion > 100) {
			proportion = 100;
		} else if (proportion < 0) {
			proportion = 0;
		}

		progressBar.setProgress(proportion);
		textViewProgress.setText(getResources().getString(R.string.sub_upload)
				+ proportion + "%");
	}

	/**
	 * Each case saves what it received to the stored order before calling the next step. If the
	 * screen or app stops midway, the ids already saved let the next attempt skip finished steps.
	 */
	@Override
	public void onHttpSuccessUI(int tag, String string) {
		switch (tag) {
		case TAG_CREATE_SYID:
			CreateFileBean syIdBean = SerializeUtils.fromJson(string,
					CreateFileBean.class);
			// Saved before continuing, so a failed later step does not create a second remote file
			// order on retry.
			dict.TwpOrderId = syIdBean.twp_order_id;
			ParserPListUtils.writeOrdersPList(PListData.writeOrders);
			createSynAttendenceId();
			break;
		case TAG_CREATE_SYATTID:
			CreateFileBean syAttIdBean = SerializeUtils.fromJson(string,
					CreateFileBean.class);
			dict.People.get(uploadIndex).TwpAttId = syAttIdBean.twp_att_id;
			ParserPListUtils.writeOrdersPList(PListData.writeOrders);
			submitAttendenceFile();
			break;
		case TAG_SUBMIT_FILE:
			UploadFile uploadFile = SerializeUtils.fromJson(string,
					UploadFile.class);
			// A non-success upload stops the chain like a failed request. TwpAttId is kept, so
			// submitting again goes directly back to this person's upload.
			if (!"success".equals(uploadFile.status)) {
				onHttpFailedUI(tag, HttpClient.CODE_ACCESS_FAILED);
			} else {
				// The person is marked submitted and the name of each file in their folder is
				// recorded, with no duplicates, so later screens can tell which files were sent.
				dict.People.get(uploadIndex).HasSubmitted = true;
				String path = ProcessUtils.getOrdersPersonPath(orderId,
						dict.People.get(uploadIndex).LocalId);
				// Each path is reduced with StringUtils.getEndString before comparison, so the
				// list holds those shortened values rather than full paths.
				List<String> listPath = UnifiedFileUtils.getFilePathList(path);
				for (String p : listPath) {
					p = StringUtils.getEndString(p);
					if (!dict.People.get(uploadIndex).UploadedTaskItems
							.contains(p)) {
						dict.People.get(uploadIndex).UploadedTaskItems.add(p);
					}
				}

				ParserPListUtils.writeOrdersPList(PListData.writeOrders);

				// Moves to the next person in submitIndex. The bar is updated before the next
				// request so it reflects the finished person at 0% of the new one.
				progress = 0;
				submitIndexId++;
				if (submitIndexId < submitIndex.size()) {
					getUploadIndex();
					updateProgressBar();
					createSynAttendenceId();
				} else {
					// After the last person the automatic upload service stopped in
					// submitAttendenceFile is restarted, and uploadIndex is set to -1 so the order
					// step runs with nobody pending.
					if (SharedPreferencesUtils.isWifiAutoUpload()) {
						ProcessUtils.manualStartUploadService();
					}
					uploadIndex = -1;
					submitOrder();
				}
			}
			break;
		case TAG_CREATE_ORDER:
			CreateOrderWithFileBean bean = SerializeUtils.fromJson(string,
					CreateOrderWithFileBean.class);
			// Any status other than "success" only unlocks the page with a toast. dict.OrderId
			// stays empty, so the next submit tries to create the order again.
			if ("success".equals(bean.status)) {
				dict.OrderId = bean.order_id;
				// The returned ids are mapped past index 1, matching the attendee list that
				// skipped it. For example, "a,b,c" gives People 0 = a, People 2 = b and People 3 =
				// c.
				String[] attId = bean.attendence_ids.split(",");
				if (attId != null) {
					for (int i = 0; i < attId.length; i++) {
						if (i < 1) {
							dict.People.get(i).AttId = attId[i];
						} else {
							dict.People.get(i + 1).AttId = attId[i];
						}

					}
				}

				dict.DictProgress.add(new WriteOrders.Dict.Progress(StringUtils
						.getTenDateString(), "您提交了订单给大鱼"));
				// Once hasSubmitted and OrderId are set, getOrderState on a later open will query
				// this order, and submitOrder will only check the state instead of creating a new
				// order.
				dict.hasSubmitted = true;

				ParserPListUtils.writeOrdersPList(PListData.writeOrders);

				AlertUtils.showToast(SubmitOrdersActivity.this, "创建订单成功！");

				updateProgressBar();
				updateOrder();
			} else {
				hideProgressBar();
				AlertUtils.showToast(SubmitOrdersActivity.this,
						"创建订单失败，检查是否有重复的参与者！");
			}
			break;
		case TAG_CHECK_ORDER_STATE:
			// Ends the generic progress indicator from showProgress, which the pay button shows
			// before calling updateOrder.
			hideProgress();
			String s = HttpParams.hashToJson(string);
			LogUtils.print(s);
			OrderStateBean orderStateBean = SerializeUtils.fromJson(s,
					OrderStateBean.class);
			if (orderStateBean != null && !"failed".equals(orderStateBean.status)) {
				// Same rule as in getOrderState: stored errors are cleared unless the progress
				// state is 3 or 4.
				switch (ProcessUtils.getPhotoState(dict.Progress)) {
				case 3:
				case 4:
					break;
				default:
					dict.Errors.clear();
					break;
				}

				// A confirmed order sends a broadcast under ROOT_PERMISSION asking the root screen
				// to close the materials screen, then opens payment. The confirmation progress
				// entry is added only on the first transition, as in getOrderState.
				if (orderStateBean != null
						&& "confirmed".equals(orderStateBean.order_status)) {
					if (TextUtils.isEmpty(dict.OrderStatus)
							|| "submited".equals(dict.OrderStatus)) {
						if ("confirmed".equals(orderStateBean.order_status)) {
							dict.DictProgress
									.add(new WriteOrders.Dict.Progress(
											StringUtils.getTenDateString(),
											"大鱼已确认订单"));
						}
					}

					dict.SuccessTime = ProcessUtils
							.getTheExpectDate(orderStateBean);
					dict.OrderStatus = orderStateBean.order_status;

					ParserPListUtils.writeOrdersPList(PListData.writeOrders);

					Intent intent = new Intent(Constant.Activity.ROOT_FILTER);
					intent.putExtra("root_update", Constant.Activity.ROOT_CLOSE_APPLY_MATERIALS);
					sendBroadcast(intent, Constant.Activity.ROOT_PERMISSION);
					pay();
				} else if (orderStateBean != null
						&& "submited".equals(orderStateBean.order_status)) {
					dict.SuccessTime = ProcessUtils
							.getTheExpectDate(orderStateBean);

					viewPager.setCurrentItem(PAGE_TWO);
					adapter.notifyDataSetChanged();

					AlertUtils.showToast(SubmitOrdersActivity.this,
							"此订单需要等待确认以后才能支付！");
				} else {
					viewPager.setCurrentItem(PAGE_TWO);
					adapter.notifyDataSetChanged();

					AlertUtils
							.showToast(SubmitOrdersActivity.this, "订单状态异常，暂时不能支付！");
				}

			}
			// Runs for every response, including a null or failed one, so the page is always
			// unlocked when the chain ends.
			hideProgressBar();
			break;
		default:
			break;
		}
	}

	/**
	 * Converts byte counts into the per-file percentage, clamped to 0 to 100. For example, 30 of
	 * 120 gives 25, and a non-positive total gives 0.
	 */
	@Override
	public void onProgressUI(int haveDownloaded, int totalNeed) {
		if (totalNeed <= 0) {
			progress = 0;
		} else {
			progress = haveDownloaded * 100.0F / totalNeed;
			if (progress > 100) {
				progress = 100;
			} else if (progress < 0) {
				progress = 0;
			}
		}
		updateProgressBar();
	}

	/**
	 * Any failed request unlocks the page and restarts the automatic upload service if its setting
	 * is on. The ids already saved stay, so pressing submit again resumes the chain.
	 */
	@Override
	public void onHttpFailedUI(int tag, int errorCode) {
		super.onHttpFailedUI(tag, errorCode);
		hideProgressBar();
		if (SharedPreferencesUtils.isWifiAutoUpload()) {
			ProcessUtils.manualStartUploadService();
		}
	}

	private static final int WEBVIEWACTIVITY = 1;

	/**
	 * When the payment page returns, the pages are rebuilt so they show whatever the payment flow
	 * changed in dict. In WRITE_DATA mode the pager also moves to the pay page. Exceptions are
	 * logged rather than thrown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case WEBVIEWACTIVITY:
			try {
				LogUtils.print("update ui.");
				switch (fromId) {
				case WRITE_DATA:
					viewPager.setCurrentItem(PAGE_TWO);
					break;

				default:
					break;
				}

				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
			break;
		}
	}

	/**
	 * Builds pages from dict on every instantiation and keeps no cached views, so each rebuild
	 * reflects the current order data.
	 */
	class OrderAdapter extends PagerAdapter {
		private LayoutInflater mLayoutInflater;

		public OrderAdapter() {
			mLayoutInflater = LayoutInflater.from(SubmitOrdersActivity.this);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
		 * which is how the activity refreshes them after state changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = updateUi(position);
			container.addView(view);
			return view;
		}

		/**
		 * Stores the dialog in the activity's dialog field so pay() can dismiss it if it is still
		 * showing.
		 */
		private void tipsGoBack() {
			dialog = AlertUtils.showDialogNo(SubmitOrdersActivity.this,
					0, "资料正在提交中，请稍等",
					"好",
					new AlertUtils.OnClickListenerDialog() {
						@Override
						public void onClick(Dialog alertDialog, View v,
								String editText) {
							alertDialog.dismiss();
						}
					});
		}

		/**
		 * PAY_ORDER maps page 0 to the pay view. WRITE_DATA maps page 0 to the submit view and
		 * page 1 to the pay view. Any other combination gets an empty View.
		 */
		private View updateUi(int position) {
			switch (fromId) {
			case PAY_ORDER:
				switch (position) {
				case PAGE_ONE:
					return initPayView(position);
				default:
					break;
				}
				break;

			case WRITE_DATA:
				switch (position) {
				case PAGE_ONE:
					return initSubmitView(position);
				case PAGE_TWO:
					return initPayView(position);
				default:
					break;
				}
				break;

			default:
				break;
			}
			return new View(SubmitOrdersActivity.this);
		}

		/**
		 * The order history is drawn first from dict.DictProgress. A final row then shows the
		 * current step, and an optional block shows the expected next step, both chosen from the
		 * progress state and order status.
		 */
		private View initPayView(int position) {
			View view = mLayoutInflater.inflate(R.layout.submit_orders_pay,
					null);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(
					getResources().getColor(R.color.fish_title_bar));
			Button buttonTitle = (Button) view.findViewById(R.id.btn_title);
			buttonTitle.setText(R.string.title_order_detail);
			Button buttonRight = (Button) view
					.findViewById(R.id.btn_title_right);
			Button buttonTitleleft = (Button) view
					.findViewById(R.id.btn_title_left);
			view.findViewById(R.id.btn_so_phone).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							showQuestionPage();
						}
					});
			LayoutParams buttonRightParams = buttonRight.getLayoutParams();
			buttonRightParams.width = getResources().getDimensionPixelSize(
					R.dimen.pay_submit_right);
			buttonRight.setLayoutParams(buttonRightParams);
			buttonRight.setText(R.string.sub_checkdata);
			buttonRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkData();
				}
			});
			buttonTitleleft.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_back, 0, 0, 0);
			buttonTitleleft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			TextView textViewName = (TextView) view
					.findViewById(R.id.tv_so_title);
			TextView textViewExpect = (TextView) view
					.findViewById(R.id.tv_so_expectdate);
			TextView textViewPrice = (TextView) view
					.findViewById(R.id.tv_so_price);
			TextView textViewOrderNum = (TextView) view
					.findViewById(R.id.tv_so_ordernum);
			TextView textViewOrderTime = (TextView) view
					.findViewById(R.id.tv_so_orertime);
			TextView textViewAdd = (TextView) view
					.findViewById(R.id.tv_so_add);
			TextView textViewAddNumber = (TextView) view
					.findViewById(R.id.tv_so_addnumber);
			TextView textViewStartDate = (TextView) view
					.findViewById(R.id.tv_so_startdate);
			TextView textViewContact = (TextView) view
					.findViewById(R.id.tv_so_contact);
			LinearLayout lineInclude = (LinearLayout) view
					.findViewById(R.id.lly_order_include);

			View viewFuture = view.findViewById(R.id.rly_order_info);
			TextView textViewF = (TextView) view
					.findViewById(R.id.tv_order_futrue1);
			TextView textViewFInfo = (TextView) view
					.findViewById(R.id.tv_order_futrueinfo1);
			TextView textViewPayState = (TextView) view
					.findViewById(R.id.tv_so_paystate);
			TextView textViewTime = (TextView) view
					.findViewById(R.id.tv_so_time);
			final Button buttonPay = (Button) view
					.findViewById(R.id.btn_so_pay);

			// The container is cleared first so a rebuilt page does not repeat history rows.
			lineInclude.removeAllViews();
			for (WriteOrders.Dict.Progress p : dict.DictProgress) {
				View child = View.inflate(SubmitOrdersActivity.this,
						R.layout.deal_progress, null);
				TextView textViewDate = (TextView) child
						.findViewById(R.id.tv_order_after);
				TextView textViewInfo = (TextView) child
						.findViewById(R.id.tv_order_afterinfo);
				textViewDate.setText(p.date);
				textViewInfo.setText(p.info);
				lineInclude.addView(child);
			}

			// current step (p) and the expected next step (pf)
			WriteOrders.Dict.Progress p = null;
			WriteOrders.Dict.Progress pf = null;
			// State 0 is split further by dict.OrderStatus. An unknown status is shown like
			// "submited". States 1 and 2 take the expected date from dict.SuccessTime, and states
			// -1 and 5 have no next step.
			switch (ProcessUtils.getPhotoState(dict.Progress)) {
			case -1:
				p = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_now),
						getStringMethod(R.string.order_draft));

				break;
			case 0:
				if ("confirmed".equals(dict.OrderStatus)) {
					p = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_now),
							getStringMethod(R.string.order_confirmed));
					pf = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_confirmed_date),
							getStringMethod(R.string.order_confirmed_next));
				} else if ("submited".equals(dict.OrderStatus)) {
					p = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_now),
							getStringMethod(R.string.order_submited));
					pf = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_submited_date),
							getStringMethod(R.string.order_submited_next));
				} else if ("over_pay_timeout".equals(dict.OrderStatus)) {
					p = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_now),
							getStringMethod(R.string.order_paytimeout));
				} else if ("over_failure".equals(dict.OrderStatus)) {
					p = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_now),
							getStringMethod(R.string.order_overfailure));
				} else {
					p = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_now),
							getStringMethod(R.string.order_submited));
					pf = new WriteOrders.Dict.Progress(
							getStringMethod(R.string.order_submited_date),
							getStringMethod(R.string.order_submited_next));
				}
				break;
			case 1:
				p = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_now),
						getStringMethod(R.string.order_dayucheck));
				pf = new WriteOrders.Dict.Progress(
						StringUtils.getTenDateString(dict.SuccessTime),
						getStringMethod(R.string.order_dayucheck_next));

				break;
			case 2:
				p = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_now),
						getStringMethod(R.string.order_twcheck));
				pf = new WriteOrders.Dict.Progress(
						StringUtils.getTenDateString(dict.SuccessTime),
						getStringMethod(R.string.order_twcheck_next));
				break;
			case 3:
				p = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_now),
						getStringMethod(R.string.order_dayucheckmiss));

				pf = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_dayucheckmiss_date),
						getStringMethod(R.string.order_dayucheckmiss_next));
				break;
			case 4:
				p = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_now),
						getStringMethod(R.string.order_twcheckmiss));
				pf = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_twcheckmiss_date),
						getStringMethod(R.string.order_twcheckmiss_next));
				break;
			case 5:
				p = new WriteOrders.Dict.Progress(
						getStringMethod(R.string.order_now),
						getStringMethod(R.string.order_success));

				break;
			default:
				break;
			}

			View child = View.inflate(SubmitOrdersActivity.this,
					R.layout.deal_progress_now, null);
			View line = child.findViewById(R.id.iv_order_line2);
			TextView textViewDate = (TextView) child
					.findViewById(R.id.tv_order_after);
			TextView textViewInfo = (TextView) child
					.findViewById(R.id.tv_order_afterinfo);

			// Without an expected next step, the connecting line is made invisible but still takes
			// space, while the future block is removed entirely.
			if (pf != null) {
				textViewF.setText(pf.date);
				textViewFInfo.setText(pf.info);
				line.setVisibility(View.VISIBLE);
				viewFuture.setVisibility(View.VISIBLE);
			} else {
				line.setVisibility(View.INVISIBLE);
				viewFuture.setVisibility(View.GONE);
			}

			if (p != null) {
				textViewDate.setText(p.date);
				textViewInfo.setText(p.info);
			}
			lineInclude.addView(child);

			// Names skip index 1, as everywhere else. A space follows each name except the last
			// index; when the last index is 1, the joined names end with a space.
			int size = dict.People.size();
			String allName = "";
			for (int i = 0; i < size; i++) {
				if (i == 1) {
					continue;
				}
				allName += dict.People.get(i).Name;
				if (i != size - 1) {
					allName += " ";
				}
			}

			// The title uses main's name and size - 1 people. With four people the count shown is
			// 3, and the total price is price * 3.
			textViewName.setText(main.Name
					+ getResources().getString(R.string.pro_whose) + "（"
					+ (size - 1)
					+ getResources().getString(R.string.pro_people) + "）");
			textViewExpect.setText(StringUtils.getTenDateString(dict.SuccessTime));
			textViewPrice.setText(getResources().getString(
					R.string.homepage_tag)
					+ price * (size - 1));
			textViewOrderNum.setText("" + dict.OrderId);
			textViewOrderTime.setText(StringUtils.getDateString(new Date(
					dict.TimeStamp)));
			textViewAdd.setText(allName);
			textViewAddNumber.setText(size - 1
					+ getResources().getString(R.string.pro_people));
			String time = StringUtils.getDateString(summery.TravelBeginDate);
			// Keeps only the first 10 characters of the formatted begin date, dropping any time
			// part.
			if (time.length() > 10) {
				time = time.substring(0, 10);
			}
			textViewStartDate.setText(time);
			textViewContact.setText(summery.Name + "、" + summery.Telephone
					+ "\n" + summery.Email);
			// The state is read again on click, not when the page is built. For states 3 and 4 the
			// button opens the materials check. Otherwise a state request is sent only when
			// Progress is empty or "unpaid", and its handler opens payment if the order is
			// confirmed.
			buttonPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (ProcessUtils.getPhotoState(dict.Progress)) {
					case 3:
					case 4:
						checkData();
						break;
					default:
						if (TextUtils.isEmpty(dict.Progress)
								|| "unpaid".equals(dict.Progress)) {
							showProgress();
							updateOrder();
						}
						break;
					}
				}
			});
			textViewTime.setVisibility(View.VISIBLE);
			// Sets the button's label, enabled flag and look for the same states the click handler
			// tests. Payment is enabled only for state -1 and for a confirmed order in state 0;
			// states 3 and 4 enable it for modifying, and every other case disables it as already
			// paid.
			switch (ProcessUtils.getPhotoState(dict.Progress)) {
			case -1:
				textViewPayState.setText(R.string.pro_willpay);
				buttonPay.setEnabled(true);
				buttonPay.setBackgroundResource(R.drawable.btn_red);
				buttonPay.setText(R.string.pro_gopay);
				break;
			case 3:
			case 4:
				textViewTime.setVisibility(View.GONE);
				textViewPayState.setText(R.string.order_nothrough);
				buttonPay.setEnabled(true);
				buttonPay.setBackgroundResource(R.drawable.btn_red);
				buttonPay.setText(R.string.pro_modify);
				break;
			case 0:
				if ("confirmed".equals(dict.OrderStatus)) {
					textViewPayState.setText(R.string.pro_willpay);
					buttonPay.setEnabled(true);
					buttonPay.setBackgroundResource(R.drawable.btn_red);
					buttonPay.setText(R.string.pro_gopay);
				} else if ("submited".equals(dict.OrderStatus)) {
					textViewPayState
							.setText(getStringMethod(R.string.order_sure));
					buttonPay.setEnabled(false);
					buttonPay
							.setBackgroundResource(R.drawable.btn_red_unpress);
					buttonPay.setText(getStringMethod(R.string.order_sure));
				} else if ("over_pay_timeout".equals(dict.OrderStatus)) {
					textViewPayState
							.setText(getStringMethod(R.string.order_timeout));
					buttonPay.setEnabled(false);
					buttonPay
							.setBackgroundResource(R.drawable.btn_red_unpress);
					buttonPay
							.setText(getStringMethod(R.string.order_timeout));
				} else if ("over_failure".equals(dict.OrderStatus)) {
					textViewPayState
							.setText(getStringMethod(R.string.order_reject));
					buttonPay.setEnabled(false);
					buttonPay
							.setBackgroundResource(R.drawable.btn_red_unpress);
					buttonPay
							.setText(getStringMethod(R.string.order_reject));
				} else {
					textViewPayState
							.setText(getStringMethod(R.string.order_sure));
					buttonPay.setEnabled(false);
					buttonPay
							.setBackgroundResource(R.drawable.btn_red_unpress);
					buttonPay.setText(getStringMethod(R.string.order_sure));
				}
				break;
			default:
				textViewTime.setVisibility(View.GONE);
				textViewPayState.setText(R.string.pro_payover);
				buttonPay.setEnabled(false);
				buttonPay.setBackgroundResource(R.drawable.btn_red_unpress);
				buttonPay.setText(R.string.pro_payover);
				break;
			}

			return view;
		}

		/**
		 * Also assigns buttonSubmit and scrollViewSubmit on the activity, which showProgressBar
		 * and hideProgressBar use to lock and unlock this page.
		 */
		private View initSubmitView(final int position) {
			View view = mLayoutInflater.inflate(R.layout.submit_orders_up, null);
			scrollViewSubmit = (ScrollView) view.findViewById(R.id.slv_so);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(
					getResources().getColor(R.color.fish_title_bar));
			Button buttonTitle = (Button) view.findViewById(R.id.btn_title);
			buttonTitle.setText(R.string.title_submit_order);
			Button buttonTitleleft = (Button) view
					.findViewById(R.id.btn_title_left);
			buttonTitleleft.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_back, 0, 0, 0);
			// While the upload bar is visible, the back button shows a wait notice instead of
			// leaving, as onKeyDown does for the hardware key.
			buttonTitleleft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == PAGE_ONE) {
						if (progressView != null
								&& progressView.getVisibility() == View.VISIBLE) {
							tipsGoBack();
						} else {
							finish();
						}
					}
				}
			});

			TextView textViewTitle = (TextView) view
					.findViewById(R.id.tv_so_title);
			TextView textViewPrice = (TextView) view
					.findViewById(R.id.tv_so_price);
			TextView textViewTotal = (TextView) view
					.findViewById(R.id.tv_so_total);
			TextView textViewPerson = (TextView) view
					.findViewById(R.id.tv_so_person);
			TextView textViewEmail = (TextView) view
					.findViewById(R.id.tv_so_email);
			TextView textViewPhone = (TextView) view
					.findViewById(R.id.tv_so_phone);
			TextView textViewMain = (TextView) view
					.findViewById(R.id.tv_so_main);
			TextView textViewAdd = (TextView) view
					.findViewById(R.id.tv_so_add);
			TextView textViewAddNumber = (TextView) view
					.findViewById(R.id.tv_so_addnumber);
			TextView textViewStartDate = (TextView) view
					.findViewById(R.id.tv_so_startdate);
			TextView textViewExpectDate = (TextView) view
					.findViewById(R.id.tv_so_expectdate);
			TextView textViewState = (TextView) view
					.findViewById(R.id.tv_so_state);
			final CheckBox checkBoxDisclaimer = (CheckBox) view
					.findViewById(R.id.cb_so_disclaimer);
			TextView textViewDisclaimer = (TextView) view
					.findViewById(R.id.tv_so_disclaimer);
			buttonSubmit = (Button) view.findViewById(R.id.btn_so_submit);
			// The checkbox only changes the button's background; the submit click checks isChecked
			// itself.
			checkBoxDisclaimer
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							buttonSubmit
									.setBackgroundResource(isChecked ? R.drawable.btn_red
											: R.drawable.btn_red_unpress);
						}
					});
			ProcessUtils
					.setSpanText(
							getStringMethod(R.string.tips_disclaimer),
							new String[] { getStringMethod(R.string.tips_disclaimer_btn) },
							textViewDisclaimer,
							new ProcessUtils.MatchStringInterface[] { new ProcessUtils.MatchStringInterface() {
								@Override
								public void setOnClick(View widget,
										String matchString) {
									// The agreement web view is created on first tap and reused on
									// later taps.
									if (disclaimerWebView == null) {
										disclaimerWebView = new FishWebView(
												SubmitOrdersActivity.this,
												layoutBottom,
												"http://www.permit-service.example/mobile/pages/service%20agreement",
												getStringMethod(R.string.tips_disclaimer_btn));
									}
									disclaimerWebView.showPop();
								}

								@Override
								public void setPaintStyle(Paint ds) {
									ds.setAntiAlias(true);
									ds.setFakeBoldText(true);
									ds.setUnderlineText(true);
									ds.setColor(getResources().getColor(
											R.color.fish_trip_blue));
								}
							} });

			int size = dict.People.size();
			String allName = "";
			for (int i = 0; i < size; i++) {
				if (i == 1) {
					continue;
				}
				allName += dict.People.get(i).Name;
				if (i != size - 1) {
					allName += " ";
				}
			}

			textViewTitle.setText(main.Name
					+ getResources().getString(R.string.sub_totw) + "（"
					+ (size - 1)
					+ getResources().getString(R.string.pro_people) + "）");
			textViewPrice.setText(getResources().getString(
					R.string.homepage_tag)
					+ price
					+ "/"
					+ getResources().getString(R.string.pro_people));
			textViewTotal.setText(getResources().getString(
					R.string.homepage_tag)
					+ price * (size - 1));
			textViewPerson.setText(summery.Name);
			textViewEmail.setText(summery.Email);
			textViewPhone.setText(summery.Telephone);
			textViewMain.setText(main.Name);
			textViewAdd.setText(allName);
			textViewAddNumber.setText(size - 1
					+ getResources().getString(R.string.pro_people));
			String time = StringUtils.getDateString(summery.TravelBeginDate);
			if (time.length() > 10) {
				time = time.substring(0, 10);
			}
			textViewStartDate.setText(time);
			textViewExpectDate.setText(StringUtils
					.getTenDateString(ConstantMatch.predictDay));
			if (dict.hasSubmitted) {
				textViewState.setText(getResources().getString(
						R.string.sub_submited));
			} else {
				textViewState.setText(getResources().getString(
						R.string.sub_unsubmit));
			}
			if (position == PAGE_TWO) {
				buttonSubmit.setVisibility(View.GONE);
				view.findViewById(R.id.iv_so_line).setVisibility(View.GONE);
			} else {
				buttonSubmit.setVisibility(View.VISIBLE);
				view.findViewById(R.id.iv_so_line).setVisibility(View.VISIBLE);
			}

			// Starts the chain only after the agreement box is ticked; otherwise it shows a toast
			// and sends nothing.
			buttonSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == PAGE_ONE) {
						if (checkBoxDisclaimer.isChecked()) {
							createSynOrderId();
						} else {
							AlertUtils.showToast(SubmitOrdersActivity.this,
									"提交前，需接受和阅读《入台证服务协议》");
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * While the upload bar is visible, the back key shows the wait dialog and returns false. Any
	 * other key, or back when the bar is hidden, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& progressView != null
				&& progressView.getVisibility() == View.VISIBLE) {
			adapter.tipsGoBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public String getPageName() {
		return "提交订单支付";
	}
}
