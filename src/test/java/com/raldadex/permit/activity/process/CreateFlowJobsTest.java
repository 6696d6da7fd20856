/*
 * Walks the creation of an application under Robolectric: the multi-step TravelDocumentsActivity
 * form, the ApplyMaterialsActivity checklist, and the contact page that leads to
 * SubmitOrdersActivity. Tests type into fields and tap buttons on a ViewPager's current page.
 * Rejected input is checked by its toast or dialog tip. Accepted input is checked by the order,
 * summary and per-person records read back through ParserPListUtils. The static helpers at the end
 * hold the shared steps (filling the applicant page, adding a person through the sub-flow, picking
 * dates, reading checklist rows), and most taps are followed by idle() so posted work finishes
 * before anything is read.
 */
package com.raldadex.permit.activity.process;

import static com.raldadex.permit.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.permit.ConstantMatch;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;
import com.raldadex.permit.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** Jobs 11, 12, 14 and 18: start an application, the materials checklist, add and delete a relative, contact details. */
@RunWith(RobolectricTestRunner.class)
public class CreateFlowJobsTest {
	/**
	 * A main applicant's ID number that the flow accepts. createFlowChecksItsInput replaces the
	 * four digits after the first six with the year sixteen years back to get one the flow
	 * rejects.
	 */
	static final String ADULT = "110101198001011234";

	@Test
	public void startApplicationMakesDraftAndOpensChecklist() {
		register();
		HomePageActivity home = open(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
		// The title's right button is checked only for the task list it passes. The flow actually
		// driven is the one started through btn_homepage_get.
		home.findViewById(R.id.btn_title_right).performClick();
		Intent byTitle = shadowOf(app()).getNextStartedActivity();
		assertEquals("InitOrderTaskAndroid.plist", byTitle.getStringExtra(TravelDocumentsActivity.TASK_PLIST_NAME));
		home.findViewById(R.id.btn_homepage_get).performClick();
		TravelDocumentsActivity travel = next(TravelDocumentsActivity.class);
		ViewPager pager = travel.findViewById(R.id.vp_process);
		// Fills page one with the name, a fixed phone, the ID number and a fixed email; the
		// summary checks below expect those fixed values.
		fillApplicant(travel, "张三", ADULT);
		assertEquals("1/3", progress(travel));
		Calendar start = Calendar.getInstance();
		// The start date is ConstantMatch.day + 3 days from today. That is inside the picker's
		// allowed range, so it is kept as given.
		start.add(Calendar.DATE, ConstantMatch.day + 3);
		pickDate(page(pager).findViewById(R.id.tv_task_input_date_start), start);
		pickDate(page(pager).findViewById(R.id.tv_task_input_date_end), null); // the picker offers start + 14 days
		nextStep(pager);
		assertEquals("2/3", progress(travel));
		// Option 0 on the emergency-contact step, which the summary later records as 父母.
		addPerson(travel, "李四", 0);
		assertEquals(1, ((ListView) page(pager).findViewById(R.id.lsv_task_add)).getAdapter().getCount());
		nextStep(pager);
		assertEquals("3/3", progress(travel));
		// Option 0 on the relative step, which is recorded as 配偶.
		addPerson(travel, "王五", 0);
		nextStep(pager);
		// The third step's next button saves the draft and finishes the flow.
		assertTrue(travel.isFinishing());

		// The new draft is the first dict. Its order id is "order-" plus its TimeStamp, which keys
		// the summary and per-person records.
		WriteOrders.Dict dict = ParserPListUtils.getWriteOrders().dict.get(0);
		assertEquals(Arrays.asList("张三", "李四", "王五"), names(dict));
		String orderId = "order-" + dict.TimeStamp;
		WriteOrdersSummery summery = ParserPListUtils.getWriteOrdersSummery(orderId);
		assertEquals("张三", summery.Name);
		assertEquals("13800138000", summery.Telephone);
		assertEquals("zhang@mail.example", summery.Email);
		assertEquals("父母", summery.Applicants.get(1).Relationship);
		assertEquals("王五", summery.Applicants.get(2).Name);
		// The end date must be start + 14 because the end picker was confirmed without changing
		// the date it offered.
		assertEquals(date(start), StringUtils.getDateString(summery.TravelBeginDate, "yyyy-MM-dd"));
		start.add(Calendar.DATE, 14);
		assertEquals(date(start), StringUtils.getDateString(summery.TravelEndDate, "yyyy-MM-dd"));
		// People keep page order: index 0 is the main applicant, 1 the emergency contact, 2 the
		// relative, and each is read from its own record type.
		assertEquals(ADULT, ParserPListUtils.getWritePersonMain(orderId, dict.People.get(0).LocalId).IdNumber);
		assertEquals("父母", ParserPListUtils.getWritePersonEmergency(orderId, dict.People.get(1).LocalId).RelationshipWithMainApplier);
		assertEquals("配偶", ParserPListUtils.getWritePersonAdd(orderId, dict.People.get(2).LocalId).RelationshipWithMainApplier);

		// Once the finished flow returns to home, home starts the checklist in FROM_WRITE mode.
		returnTo(home, travel);
		Intent checklist = shadowOf(app()).getNextStartedActivity();
		assertEquals(ApplyMaterialsActivity.class.getName(), checklist.getComponent().getClassName());
		assertEquals(ApplyMaterialsActivity.FROM_WRITE, checklist.getIntExtra(ApplyMaterialsActivity.CHECK_ORDER_FROM, 0));
		// The order row appears later. Its name counts the two other people, and its status reads
		// draft.
		waitFor(() -> home.findViewById(R.id.tv_order_name) != null);
		assertEquals("张三等(2人)", ((TextView) home.findViewById(R.id.tv_order_name)).getText().toString());
		assertEquals("草稿", ((TextView) home.findViewById(R.id.tv_order_status)).getText().toString());
		// Opening the checklist with the captured intent checks that it starts.
		open(ApplyMaterialsActivity.class, checklist);
	}

	@Test
	public void createFlowChecksItsInput() {
		register();
		TravelDocumentsActivity travel = open(TravelDocumentsActivity.class, new Intent(app(), TravelDocumentsActivity.class)
				.putExtra(TravelDocumentsActivity.TASK_PLIST_NAME, "InitOrderTaskAndroid.plist")
				.putExtra(TravelDocumentsActivity.TASK_TYPE_NOW_DOING, TravelDocumentsActivity.TASK_CREATE_ORDERS));
		ViewPager pager = travel.findViewById(R.id.vp_process);
		// A name in Latin letters is refused with a toast.
		fillApplicant(travel, "Zhang San", ADULT);
		nextStep(pager);
		assertEquals("请输入正确的中文姓名", ShadowToast.getTextOfLatestToast());
		// A main applicant who is sixteen gets a dialog whose tip starts with that text.
		// bind_tv_sure dismisses it before the test goes on.
		fillApplicant(travel, "张三", "110101" + (Calendar.getInstance().get(Calendar.YEAR) - 16) + "01011234");
		nextStep(pager);
		assertTrue(tips().startsWith("不能做为主申请人"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bind_tv_sure).performClick();
		fillApplicant(travel, "张三", ADULT);
		nextStep(pager);
		assertEquals("请选择出发日期！", ShadowToast.getTextOfLatestToast());
		TextView start = page(pager).findViewById(R.id.tv_task_input_date_start);
		TextView end = page(pager).findViewById(R.id.tv_task_input_date_end);
		// Tapping the end date before a start date exists only shows a toast.
		end.performClick();
		assertEquals("请先选择入台时间！", ShadowToast.getTextOfLatestToast());
		// the pickers keep the start within [today + ConstantMatch.day, + 90 days] and the end within 14 days of it
		Calendar earliest = Calendar.getInstance();
		// earliest is moved forward in place as the test goes: first to today + ConstantMatch.day,
		// then to the latest allowed start, then to the latest allowed end.
		earliest.add(Calendar.DATE, ConstantMatch.day);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.YEAR, -1);
		// A date a year back is clamped up to the earliest allowed start.
		pickDate(start, past);
		assertEquals(date(earliest), start.getText().toString());
		Calendar far = Calendar.getInstance();
		far.add(Calendar.YEAR, 1);
		// A date a year ahead is clamped down to earliest + 90 days, which becomes the start date.
		pickDate(start, far);
		earliest.add(Calendar.DATE, 90);
		assertEquals(date(earliest), start.getText().toString());
		nextStep(pager);
		assertEquals("请选择返回日期！", ShadowToast.getTextOfLatestToast());
		// An end a year ahead is clamped to start + 14 days.
		pickDate(end, far);
		earliest.add(Calendar.DATE, 14);
		assertEquals(date(earliest), end.getText().toString());
		// This tap moves on to the contacts step. The next tap, with no contact, must be refused.
		nextStep(pager);

		nextStep(pager);
		assertEquals("请添加紧急联系人！", ShadowToast.getTextOfLatestToast());
		// Adds a contact by hand: a blank name is refused in the sub-flow, then a real name and
		// option 0 complete the add.
		page(pager).findViewById(R.id.btn_task_add_add).performClick();
		idle();
		View name = page((ViewPager) travel.findViewById(R.id.vp_task_add_task));
		((EditText) name.findViewById(R.id.edt_task_add_edit_e)).setText("  ");
		name.findViewById(R.id.btn_task_add_edit_sure).performClick();
		assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.edt_task_add_edit_e)).setText("李四");
		name.findViewById(R.id.btn_task_add_edit_sure).performClick();
		idle();
		choose(page((ViewPager) travel.findViewById(R.id.vp_task_add_task)), 0);
		// deleting the contact makes the step ask for one again
		ListView contacts = page(pager).findViewById(R.id.lsv_task_add);
		// The delete button lives in the row view that the adapter builds, so the row is made
		// through getView and its button tapped.
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.btn_task_add_delete).performClick();
		idle();
		nextStep(pager);
		assertEquals("请添加紧急联系人！", ShadowToast.getTextOfLatestToast());
		addPerson(travel, "李四", 0);
		nextStep(pager);
		// A relative with the emergency contact's name gets a dialog starting with that tip. The
		// saved names still list 李四 twice after the next tap.
		addPerson(travel, "李四", 1);
		assertTrue(tips().startsWith("随同亲属不能做为紧急联系人"));
		nextStep(pager);
		// Reads the in-memory orders from PListData rather than parsing the file again.
		assertEquals(Arrays.asList("张三", "李四", "李四"), names(PListData.writeOrders.dict.get(0)));
	}

	@Test
	public void checklistShowsEachPersonsTasksAndMarks() {
		register();
		// The third person's AttId is set to att-3 so the error map under that key applies to
		// them. The "ec" map matches no task.
		WriteOrders.Dict dict = draftOrder(true);
		dict.People.get(2).AttId = "att-3";
		HashMap<String, String> errors = new HashMap<String, String>();
		errors.put("IdCardFront", "照片模糊");
		dict.Errors.put("att-3", errors);
		dict.Errors.put("ec", errors); // no task of the emergency contact has that key
		ApplyMaterialsActivity checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		ExpandableListView list = page((ViewPager) checklist.findViewById(R.id.vp_am)).findViewById(R.id.elv_am_expandablelist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(Arrays.asList("主申请人信息:张三:个人信息,财产证明,证件照片", "应急联系人信息:李四:个人信息",
				"随同亲属信息:王五:个人信息,亲属关系证明,证件照片"), groups(list));
		// The emergency-contact group has no delete button.
		assertEquals(View.GONE, adapter.getGroupView(1, true, null, list).findViewById(R.id.btn_am_delete).getVisibility());
		// Done tasks show icon_done. The relative's third task shows icon_grid_i, matching the
		// IdCardFront error under att-3, while the unmatched "ec" error leaves the contact's task
		// done.
		assertEquals(R.drawable.icon_done, mark(list, 0, 2));
		assertEquals(R.drawable.icon_done, mark(list, 1, 0));
		assertEquals(R.drawable.icon_done, mark(list, 2, 0));
		assertEquals(R.drawable.icon_grid_i, mark(list, 2, 2));
		assertTrue(page((ViewPager) checklist.findViewById(R.id.vp_am)).findViewById(R.id.btn_am_next).isEnabled());
		// a done task opens its preview, an open one its form
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		assertEquals(PreviewModelActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// Clearing the contact's completed tasks hides its done mark and disables next. Tapping
		// the task then opens the EmergencyContactInfo.plist form with PERSON_EMERGENCY.
		dict.People.get(1).CompletedTasks.clear();
		checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		View materials = page((ViewPager) checklist.findViewById(R.id.vp_am));
		list = materials.findViewById(R.id.elv_am_expandablelist);
		assertEquals(View.GONE, list.getExpandableListAdapter().getChildView(1, 0, true, null, list).findViewById(R.id.iv_am_done).getVisibility());
		assertFalse(materials.findViewById(R.id.btn_am_next).isEnabled());
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent fill = shadowOf(app()).getNextStartedActivity();
		assertEquals("EmergencyContactInfo.plist", fill.getStringExtra(TravelDocumentsActivity.TASK_PLIST_NAME));
		assertEquals(TravelDocumentsActivity.PERSON_EMERGENCY, fill.getIntExtra(TravelDocumentsActivity.TASK_SAVE_ORDER_PERSON_TYPE, -1));

		// check mode: no add button, no bottom bar, no delete
		materials = page((ViewPager) checklist(ApplyMaterialsActivity.FROM_CHECK).findViewById(R.id.vp_am));
		list = materials.findViewById(R.id.elv_am_expandablelist);
		assertEquals(View.GONE, materials.findViewById(R.id.btn_title_right).getVisibility());
		assertEquals(View.GONE, materials.findViewById(R.id.rly_am_bottom).getVisibility());
		assertEquals(View.GONE, list.getExpandableListAdapter().getGroupView(2, true, null, list).findViewById(R.id.btn_am_delete).getVisibility());
	}

	@Test
	public void addThenDeleteRelative() {
		register();
		WriteOrders.Dict dict = draftOrder(false);
		String orderId = "order-" + dict.TimeStamp;
		ApplyMaterialsActivity checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		ViewPager pages = checklist.findViewById(R.id.vp_am);
		// The checklist's add button starts a two-step flow for one relative.
		page(pages).findViewById(R.id.btn_title_right).performClick();
		TravelDocumentsActivity travel = next(TravelDocumentsActivity.class);
		ViewPager pager = travel.findViewById(R.id.vp_process);
		assertEquals("1/2", progress(travel));
		nextStep(pager);
		// Moving on with no name is refused with a toast.
		assertEquals("请输入正确的姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) page(pager).findViewById(R.id.edt_task_input_name)).setText("赵六");
		nextStep(pager);
		assertEquals("2/2", progress(travel));
		// Option 1 is stored as 子女 in both the person record and the summary.
		choose(page(pager), 1);
		returnTo(checklist, travel);
		ExpandableListView list = page(pages).findViewById(R.id.elv_am_expandablelist);
		assertEquals("随同亲属信息:赵六:个人信息,亲属关系证明,证件照片", groups(list).get(3));
		WriteOrders.Dict saved = ParserPListUtils.getWriteOrders().dict.get(0);
		assertEquals(Arrays.asList("张三", "李四", "王五", "赵六"), names(saved));
		String localId = saved.People.get(3).LocalId;
		assertEquals("子女", ParserPListUtils.getWritePersonAdd(orderId, localId).RelationshipWithMainApplier);
		assertEquals("子女", ParserPListUtils.getWriteOrdersSummery(orderId).Applicants.get(3).Relationship);

		// Delete asks with a tip naming the relative. Confirming removes the group, the dict
		// entry, the summary applicant and the per-person file.
		list.getExpandableListAdapter().getGroupView(3, true, null, list).findViewById(R.id.btn_am_delete).performClick();
		assertEquals("确定删除该随同亲属赵六？删除后联系人资料将彻底删除。", tips());
		ShadowDialog.getLatestDialog().findViewById(R.id.bind_tv_sure).performClick();
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals(Arrays.asList("张三", "李四", "王五"), names(ParserPListUtils.getWriteOrders().dict.get(0)));
		assertEquals(3, ParserPListUtils.getWriteOrdersSummery(orderId).Applicants.size());
		// The path is built from the localId saved before deletion, since the person is gone from
		// the dict by now.
		assertFalse(new File(ProcessUtils.getOrdersPersonPath(orderId, localId)).exists());
	}

	@Test
	public void contactDetailsAreCheckedSavedAndOpenSubmit() {
		String email = register();
		WriteOrders.Dict dict = draftOrder(true);
		ApplyMaterialsActivity checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		ViewPager pages = checklist.findViewById(R.id.vp_am);
		// Next moves the same pager to the contact page.
		page(pages).findViewById(R.id.btn_am_next).performClick();
		idle();
		View contact = page(pages);
		EditText name = contact.findViewById(R.id.edt_wc_input_name);
		EditText mail = contact.findViewById(R.id.edt_wc_input_email);
		EditText phone = contact.findViewById(R.id.edt_wc_input_phone);
		// The page is prefilled from the main applicant's name and phone and the registered email.
		assertEquals("张三", name.getText().toString());
		assertEquals(email, mail.getText().toString());
		assertEquals("13800138000", phone.getText().toString());
		// Each row holds name, email, phone and the expected toast, with only one wrong field per
		// row, so the toast shows which check fired.
		String[][] wrong = { { "", email, "13800138000", "请输入正确的姓名！" }, { "王小明", "wang@", "13800138000", "请输入正确的邮箱地址！" },
				{ "王小明", email, "12345", "请输入正确的电话号码！" } };
		for (String[] w : wrong) {
			name.setText(w[0]);
			mail.setText(w[1]);
			phone.setText(w[2]);
			contact.findViewById(R.id.btn_wc_next).performClick();
			assertEquals(w[3], ShadowToast.getTextOfLatestToast());
		}
		// A landline with a dash is accepted where 12345 was not.
		phone.setText("010-12345678");
		((EditText) contact.findViewById(R.id.edt_tvbgm_message)).setText("请尽快办理");
		contact.findViewById(R.id.btn_wc_next).performClick();
		Intent submit = shadowOf(app()).getNextStartedActivity();
		assertEquals(SubmitOrdersActivity.class.getName(), submit.getComponent().getClassName());
		// dict_index_id 0 points the submit page at the first order.
		assertEquals(0, submit.getIntExtra("dict_index_id", -1));
		WriteOrdersSummery summery = ParserPListUtils.getWriteOrdersSummery("order-" + dict.TimeStamp);
		assertEquals("王小明", summery.Name);
		assertEquals(email, summery.Email);
		assertEquals("010-12345678", summery.Telephone);
		// The memo is written into the dict object that draftOrder returned, so it shows without
		// reading the file again.
		assertEquals("请尽快办理", dict.Memo);
		open(SubmitOrdersActivity.class, submit);
	}

	/** Opens the first order's checklist and taps through the first-run guide. */
	static ApplyMaterialsActivity checklist(int from) {
		// Order index 0 selects the first order.
		ApplyMaterialsActivity checklist = open(ApplyMaterialsActivity.class, new Intent(app(), ApplyMaterialsActivity.class)
				.putExtra(ApplyMaterialsActivity.TASK_ORDER_ID, 0).putExtra(ApplyMaterialsActivity.CHECK_ORDER_FROM, from));
		// Taps the first-run guide while it is showing, at most four times, so a guide that never
		// hides can't stall the loop.
		for (int i = 0; i < 4 && checklist.findViewById(R.id.slv_ng).getVisibility() == View.VISIBLE; i++)
			checklist.findViewById(R.id.iv_ng).performClick();
		idle();
		return checklist;
	}

	/** Each group as "title:first row's name:task,task". */
	static List<String> groups(ExpandableListView list) {
		// Builds each group as title, then the first row's name, then every row's task joined by
		// commas. For example: "主申请人信息:张三:个人信息,财产证明,证件照片". A group with no rows yields only its
		// title.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder s = new StringBuilder(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.tv_am_group)).getText());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (c == 0)
					s.append(':').append(((TextView) row.findViewById(R.id.tv_am_name)).getText()).append(':');
				s.append(c == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_am_task)).getText());
			}
			groups.add(s.toString());
		}
		return groups;
	}

	static int mark(ExpandableListView list, int group, int child) {
		// The mark must be visible before its drawable is read, so a hidden mark fails here.
		ImageView done = list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.iv_am_done);
		assertEquals(View.VISIBLE, done.getVisibility());
		return shadowOf(done.getDrawable()).getCreatedFromResId();
	}

	static String progress(TravelDocumentsActivity travel) {
		// The progress text reads "current/total", for example "2/3".
		return ((TextView) travel.findViewById(R.id.tv_process)).getText().toString();
	}

	static void nextStep(ViewPager pager) {
		// The next button is btn_title_right on the current page. idle() lets the page change
		// before the caller checks anything.
		page(pager).findViewById(R.id.btn_title_right).performClick();
		idle();
	}

	static String tips() {
		// Reads the tip of the latest dialog, whatever opened it.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bind_tv_tips)).getText().toString();
	}

	static List<String> names(WriteOrders.Dict dict) {
		List<String> names = new ArrayList<String>();
		// Names are listed in People order, which the tests compare as a whole.
		for (WriteOrders.Dict.People people : dict.People)
			names.add(people.Name);
		return names;
	}

	static String date(Calendar c) {
		// Uses the same yyyy-MM-dd format as the date fields' text, so results can be compared
		// with it.
		return StringUtils.getDateString(c.getTime(), "yyyy-MM-dd");
	}

	static void fillApplicant(TravelDocumentsActivity travel, String name, String idNumber) {
		ViewGroup fields = page((ViewPager) travel.findViewById(R.id.vp_process)).findViewById(R.id.lly_task_input);
		// Values go to the first four rows of lly_task_input in order: name, phone, ID, email.
		// Every row's edit box has the id edt_task_input_name.
		String[] values = { name, "13800138000", idNumber, "zhang@mail.example" };
		for (int i = 0; i < values.length; i++)
			((EditText) fields.getChildAt(i).findViewById(R.id.edt_task_input_name)).setText(values[i]);
	}

	/** On a Custom step: +, then the sub-flow's name and option pages. */
	static void addPerson(TravelDocumentsActivity travel, String name, int option) {
		// Taps + on the current step, types the name in the sub-flow's pager, confirms, then picks
		// the option on its next page.
		page((ViewPager) travel.findViewById(R.id.vp_process)).findViewById(R.id.btn_task_add_add).performClick();
		idle();
		ViewPager sub = travel.findViewById(R.id.vp_task_add_task);
		((EditText) page(sub).findViewById(R.id.edt_task_add_edit_e)).setText(name);
		page(sub).findViewById(R.id.btn_task_add_edit_sure).performClick();
		idle();
		choose(page(sub), option);
	}

	/** Taps an option of an options page, as its grid shows it. */
	static void choose(View optionsPage, int index) {
		GridView grid = optionsPage.findViewById(R.id.gv_task_options);
		// The grid's children appear only after layout, so the test waits until the wanted index
		// exists.
		waitFor(() -> grid.getChildCount() > index);
		grid.getChildAt(index).performClick();
		idle();
	}

	/** Clicks a date field, turns the app's date picker to the date (null: keeps the offered one) and confirms. */
	static void pickDate(View field, Calendar date) {
		field.performClick();
		// The picker is the view of the latest alert dialog. Calendar's zero-based month goes
		// straight to updateDate, which uses the same base.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (date != null)
			((DatePicker) shadowOf(dialog).getView()).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// The positive button confirms. The app may clamp the chosen date, and the tests check
		// that through the field's text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
