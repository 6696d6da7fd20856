/*
 * Walks the task screens of TravelDocumentsActivity for the people of a draft order. A checklist
 * item opens a task, its ViewPager shows one step per page, and each answer picks the next step
 * until the task ends and the activity finishes. Each test then reads back the person's plist and
 * the order's CompletedTasks to see what was saved. Setup and navigation helpers such as register,
 * draftOrder, checklist, page, nextStep, progress, choose, tips, returnTo, mark and groups come
 * from the AppRun and CreateFlowJobsTest static imports. The helpers here find the checklist list,
 * open a task and read form fields.
 */
package com.raldadex.permit.activity.process;

import static com.raldadex.permit.AppRun.*;
import static com.raldadex.permit.activity.process.CreateFlowJobsTest.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raldadex.permit.R;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WritePersonEmergency;
import com.raldadex.permit.plist.structure.WritePersonMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Job 13 without its photos: a personal-information task through its Form, Boolean, Notice and Options steps. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	@Test
	public void fillMainApplicantInfo() {
		// The registered email is later expected in the fourth field of the form.
		String email = register();
		WriteOrders.Dict dict = draftOrder(false);
		String orderId = "order-" + dict.TimeStamp;
		ApplyMaterialsActivity checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		// Group 0, child 0: the main applicant's first task.
		TravelDocumentsActivity travel = task(checklist, 0, 0);
		ViewPager pager = travel.findViewById(R.id.vp_process);
		assertEquals("1/2", progress(travel));
		// The form opens already filled from the draft and the registration.
		assertEquals(Arrays.asList("张三", "13800138000", "110101198001011234", email), form(pager));
		field(pager, 1).setText("13700137000");
		nextStep(pager);
		assertEquals("2/2", progress(travel));
		assertEquals("张三是集体户口吗？", text(pager, R.id.tv_task_boolean_question));
		// Yes leads to a Notice step, on which the right title button is hidden.
		page(pager).findViewById(R.id.btn_task_boolean_yes).performClick();
		idle();
		assertTrue(text(pager, R.id.tv_task_notice_info).startsWith("集体户口的申请人须另备"));
		assertEquals(View.GONE, page(pager).findViewById(R.id.btn_title_right).getVisibility());
		// back, and the other answer leads to its own next step: the end
		page(pager).findViewById(R.id.btn_title_left).performClick();
		idle();
		page(pager).findViewById(R.id.btn_task_boolean_no).performClick();
		// No ends the task, which finishes the activity after saving the answers.
		assertTrue(travel.isFinishing());

		WritePersonMain main = ParserPListUtils.getWritePersonMain(orderId, dict.People.get(0).LocalId);
		assertEquals("13700137000", main.Telephone);
		// Only the last answer is stored: the earlier yes was replaced by no.
		assertEquals(Boolean.FALSE, main.CollectiveRegisteredResidence);
		// A phone change is also copied into the order summary.
		assertEquals("13700137000", ParserPListUtils.getWriteOrdersSummery(orderId).Telephone);
		assertEquals(Arrays.asList("MainApplierInfo"), ParserPListUtils.getWriteOrders().dict.get(0).People.get(0).CompletedTasks);
		returnTo(checklist, travel);
		// Back on the checklist, the task is shown as done.
		assertEquals(R.drawable.icon_done, mark(list(checklist), 0, 0));
	}

	@Test
	public void fillEmergencyContactInfoThroughOptions() {
		register();
		WriteOrders.Dict dict = draftOrder(false);
		ApplyMaterialsActivity checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		TravelDocumentsActivity travel = task(checklist, 1, 0);
		ViewPager pager = travel.findViewById(R.id.vp_process);
		assertEquals("1/3", progress(travel));
		field(pager, 1).setText("13900139000");
		// A birth year 16 years before the current one makes the contact 16, below the 18 an
		// emergency contact needs.
		field(pager, 2).setText("110101" + (Calendar.getInstance().get(Calendar.YEAR) - 16) + "01011234");
		field(pager, 3).setText("北京市东城区");
		nextStep(pager);
		// The step does not advance; the reason is shown instead.
		assertEquals("不能做为紧急联络人，不好意思，您还未满18岁。", tips());
		field(pager, 2).setText("110101196001011234");
		nextStep(pager);
		assertEquals("2/3", progress(travel));
		assertEquals("李四的户口类型", text(pager, R.id.tv_task_options_question));
		// Option 1 is stored as OriginResidenceType 1 and leads to the third step.
		choose(page(pager), 1);
		assertEquals("3/3", progress(travel));
		// Yes on the last step stores SharedResidence true and ends the task.
		page(pager).findViewById(R.id.btn_task_boolean_yes).performClick();
		assertTrue(travel.isFinishing());

		WritePersonEmergency emergency = ParserPListUtils.getWritePersonEmergency("order-" + dict.TimeStamp, dict.People.get(1).LocalId);
		assertEquals("北京市东城区", emergency.LivingAddress);
		assertEquals(Integer.valueOf(1), emergency.OriginResidenceType);
		assertEquals(Boolean.TRUE, emergency.SharedResidence);
		assertEquals(Arrays.asList("EmergencyContactInfo"), ParserPListUtils.getWriteOrders().dict.get(0).People.get(1).CompletedTasks);
	}

	@Test
	public void otherOptionLeadsToItsOwnPhotoStep() {
		register();
		draftOrder(false);
		TravelDocumentsActivity travel = task(checklist(ApplyMaterialsActivity.FROM_WRITE), 0, 1);
		ViewPager pager = travel.findViewById(R.id.vp_process);
		View options = page(pager);
		// Each option leads to its own photo step, shown in the rly_process overlay under that
		// step's title.
		choose(options, 0);
		assertEquals(View.VISIBLE, travel.findViewById(R.id.rly_process).getVisibility());
		assertEquals("张三的银行存款证明", ((TextView) travel.findViewById(R.id.tv_camera_title)).getText().toString());
		travel.findViewById(R.id.btn_camera_cancle).performClick();
		// Cancel hides the overlay; the wait covers its closing.
		waitFor(() -> travel.findViewById(R.id.rly_process).getVisibility() == View.GONE);
		choose(page(pager), 1);
		assertEquals("张三的房产证", ((TextView) travel.findViewById(R.id.tv_camera_title)).getText().toString());
	}

	@Test
	public void formBackSavesUnfinishedAndAgeSwitchesList() {
		register();
		WriteOrders.Dict dict = draftOrder(false);
		ApplyMaterialsActivity checklist = checklist(ApplyMaterialsActivity.FROM_WRITE);
		// back on a relative's form keeps what was typed, but the task stays open
		TravelDocumentsActivity travel = task(checklist, 2, 0);
		ViewPager pager = travel.findViewById(R.id.vp_process);
		field(pager, 0).setText("王小五");
		// Back from the form before finishing it.
		page(pager).findViewById(R.id.btn_title_left).performClick();
		assertTrue(travel.isFinishing());
		WriteOrders.Dict saved = ParserPListUtils.getWriteOrders().dict.get(0);
		assertEquals("王小五", saved.People.get(2).Name);
		// Nothing is marked completed, so the task stays open on the checklist.
		assertTrue(saved.People.get(2).CompletedTasks.isEmpty());
		assertEquals("王小五", ParserPListUtils.getWritePersonAdd("order-" + dict.TimeStamp, dict.People.get(2).LocalId).Name);
		returnTo(checklist, travel);

		// a main applicant of 20 or younger gets the teen list
		travel = task(checklist, 0, 0);
		pager = travel.findViewById(R.id.vp_process);
		// A birth year 19 years back makes the main applicant 19, within the 20-or-younger range.
		field(pager, 2).setText("110101" + (Calendar.getInstance().get(Calendar.YEAR) - 19) + "01011234");
		nextStep(pager);
		// No on the step after the form ends the task and saves the new age.
		page(pager).findViewById(R.id.btn_task_boolean_no).performClick();
		returnTo(checklist, travel);
		// The checklist's first group is now built from the teen list.
		assertEquals("主申请人信息:张三:个人信息,证件照片", groups(list(checklist)).get(0));
	}

	static TravelDocumentsActivity task(ApplyMaterialsActivity checklist, int group, int child) {
		ExpandableListView list = list(checklist);
		// Turns the group and child into the list's flat position; the null view is enough, since
		// the click goes to the list's listener.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return next(TravelDocumentsActivity.class);
	}

	static ExpandableListView list(ApplyMaterialsActivity checklist) {
		// The list lives on the current page of the checklist's pager.
		return page((ViewPager) checklist.findViewById(R.id.vp_am)).findViewById(R.id.elv_am_expandablelist);
	}

	static EditText field(ViewPager pager, int index) {
		// Each child of lly_task_input is one field row, counted from the top.
		return ((ViewGroup) page(pager).findViewById(R.id.lly_task_input)).getChildAt(index).findViewById(R.id.edt_task_input_name);
	}

	static List<String> form(ViewPager pager) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) page(pager).findViewById(R.id.lly_task_input)).getChildCount(); i++)
			values.add(field(pager, i).getText().toString());
		return values;
	}

	static String text(ViewPager pager, int id) {
		return ((TextView) page(pager).findViewById(id)).getText().toString();
	}
}
