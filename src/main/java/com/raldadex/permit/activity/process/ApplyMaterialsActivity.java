/*
 * Shows one saved order as a two-page pager: page 0 lists each person's required tasks in a
 * pinned-header expandable list, and page 1 collects the order's contact details. onCreate builds
 * the pager, then initData picks the order dict by the index passed in the intent, loads its
 * summary and main applicant, and updateData rebuilds the parallel groupList and childList that
 * both list adapters read. Tapping a task opens the preview screen if it is completed and the
 * editing screen if not. Those screens report back through onActivityResult, which either rebuilds
 * the lists or just redraws them. The next button unlocks only when every task is complete, and
 * the contact page validates its input and saves the summary before opening the submit screen.
 */
package com.raldadex.permit.activity.process;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldadex.permit.GlobalData;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.activity.menu.NewGuideActivity;
import com.raldadex.permit.bean.Group;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.ProcessTask;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.AlertUtils.OnClickListenerDialog;
import com.raldadex.permit.utils.StringUtils;
import com.raldadex.permit.view.PinnedHeaderExpandableListView;
import com.raldadex.permit.view.PinnedHeaderExpandableListView.OnHeaderUpdateListener;
import com.raldadex.permit.view.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * Groups and child rows are inflated with a null parent, which this annotation allows; the
 * activity is also its list's child-click, group-click and pinned-header listener.
 */
@SuppressLint("InflateParams") 
public class ApplyMaterialsActivity extends FishBaseActivity implements OnChildClickListener, OnGroupClickListener, OnHeaderUpdateListener{
	
	/**
	 * Intent extra keys read by initData; CHECK_ORDER_FROM is also passed on to the preview
	 * screen.
	 */
	public static final String CHECK_ORDER_FROM = "check_order_from";
	public static final String TASK_ORDER_ID = "task_order_id";
	
	/**
	 * FROM_WRITE is the default mode; FROM_CHECK hides the bottom bar, the add button and the
	 * delete buttons, and tells child screens to run in check or upload mode.
	 */
	public static final int FROM_WRITE = 1;
	public static final int FROM_CHECK = 2;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only has cases for the write, add
	 * and preview codes.
	 */
	public static final int TASK_REQUEST_WRITE_CODE = 1;
	public static final int TASK_REQUEST_ADD_CODE = 2;
	public static final int SUBMITORDERSACTIVITY = 3;
	public static final int PREVIEWMODELACTIVITY = 4;
	
	/**
	 * Guide overlay that covers the pager; it holds the full-width guide image below.
	 */
	@FindViewById(id = R.id.slv_ng)
	private View view;
	@FindViewById(id = R.id.iv_ng)
	private ImageView imageView;
	
	/**
	 * Guide images shown in order on first use; index points at the one on screen. The info
	 * buttons show guide[0] for group 0, guide[2] for group 1 and guide[3] for any later group, so
	 * guide[1] only appears in the first-use sequence.
	 */
	private int[] guide = new int[]{R.drawable.guide_0,
			R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	
	/**
	 * Page 0 is the task list and page 1 the contact form; ApplyAdapter.getCount returns this
	 * count.
	 */
	private final static int PAGE_COUNT = 2;

	private final static int PAGE_APPLYMATERIALS = 0;
	private final static int PAGE_WRITECONTACT = 1;
	/**
	 * The order entry inside PListData.writeOrders; edits to it are seen by anything else that
	 * reads that shared structure.
	 */
	private WriteOrders.Dict dict;
	private WriteOrdersSummery summery;
	private WritePersonMain main;
	@FindViewById(id = R.id.vp_am)
	private ViewPager viewPager;
	private ApplyAdapter applyAdapter;
	/**
	 * "order-" plus the dict's TimeStamp; it names the order's stored summary and person folders.
	 */
	private String orderId;
	/**
	 * Records whether the main applicant's task set was loaded as the teen set, so
	 * onActivityResult can tell when an age change needs a different set.
	 */
	private boolean ageIsMinor;
	private int index = 0;
	
	private int dictId;
	
	/**
	 * groupList, childList and dict.People are kept index-aligned: entry i of each describes the
	 * same person, and deletion removes the same index from all three.
	 */
	private ArrayList<Group> groupList = new ArrayList<Group>();
	private ArrayList<List<ProcessTask>> childList = new ArrayList<List<ProcessTask>>();
	
	private int fromId=FROM_WRITE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order data must be loaded before the pages are built, because both pages read dict,
		// summery and the group and child lists.
		super.onCreate(savedInstanceState);
		hideTopView();
		addCenterView(R.layout.apply_materials, ApplyMaterialsActivity.class);
		applyAdapter = new ApplyAdapter();
		viewPager.setAdapter(applyAdapter);
		initData();
		jumpToNewGuide();
	}
	
	private void jumpToNewGuide(){
		// Sizes the guide image to full screen width with a 640:1136 aspect ratio; for a
		// 1080-pixel width the height is (1080/640)*1136 = 1917 after truncation.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = ScreenUtils.getScreenWidth();
		lp.height = (int) (((float)lp.width/640)*1136);
		imageView.setLayoutParams(lp);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// During first use each tap moves to the next image; after the fourth (index
				// reaches 4), the guide is marked done and the pager is shown again. When no guide
				// is needed, for example after an info button opened the overlay, one tap closes
				// it.
				if(NewGuideActivity.isNeedGuide()){
					index++;
					if(index<guide.length){
						imageView.setImageResource(guide[index]);
					}else{
						NewGuideActivity.setGuideCode();
						view.setVisibility(View.GONE);
						viewPager.setVisibility(View.VISIBLE);
					}
				}else{
					viewPager.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
				}
				
			}
		});
		// Start with the overlay visible only if the guide has not been completed yet.
		if(NewGuideActivity.isNeedGuide()){
			viewPager.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			imageView.setImageResource(guide[index]);
		}else{
			viewPager.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化信息
	 */
	private void initData(){
		// A missing order-index extra falls back to entry 0 of the saved orders.
		fromId = getIntent().getIntExtra(CHECK_ORDER_FROM, FROM_WRITE);
		dictId = getIntent().getIntExtra(TASK_ORDER_ID, 0);
		dict = PListData.writeOrders.dict.get(dictId);
		orderId = "order-"+dict.TimeStamp;
		summery = ParserPListUtils.getWriteOrdersSummery(orderId);
		// The main applicant is always People[0], so the order must hold at least one person.
		main = ParserPListUtils.getWritePersonMain(orderId, dict.People.get(0).LocalId);
		updateData();
	}
	/**
	 * 对plist的数据进行重排
	 */
	private void updateData(){
		// Rebuilds both lists from scratch, so the method can be called again after people are
		// added or removed or the main applicant's age changes.
		groupList.clear();
		childList.clear();
		int size = dict.People.size();
		for(int i=0;i<size;i++){
			Group group = new Group();
			// The title depends only on position: 0 is the main applicant, 1 the emergency
			// contact, and 2 or more are relatives.
			switch (i) {
			case 0:
				//主申请人信息
				group.title =getResources().getString(R.string.fish_main);
				break;
			case 1:
				//应急联系人信息
				group.title = getResources().getString(R.string.fish_emergency);
				break;
			default:
				//随同亲属信息
				group.title = getResources().getString(R.string.fish_add);
				break;
			}
			// LocalId becomes the group's fileName, which child screens receive as the person's
			// storage index.
			group.fileName = dict.People.get(i).LocalId;
			groupList.add(group);
		}
		for(int i=0;i<groupList.size();i++){
			if(i==0){
				// The task set for the main applicant depends on the age read from the ID number:
				// above 20 loads the adult set, and 20 or less loads the teen set. For example,
				// age 20 gives the teen set and ageIsMinor true.
				if(StringUtils.getAgeFromIdNum(main.IdNumber)>20){
					ageIsMinor = false;
					childList.add(ParserPListUtils.getListData("MainApplierTasks.plist"));
				}else{
					ageIsMinor = true;
					childList.add(ParserPListUtils.getListData("TeenApplierTasks.plist"));
				}
			}else if(i==1){
				childList.add(ParserPListUtils.getListData("EmergencyContactsTasks.plist"));
			}else{
				childList.add(ParserPListUtils.getListData("RelativeTasks.plist")); 
			}
		}
		
	}
	/**
	 * 跳转到提交订单界面
	 */
	private void jumpToSubmitOrders(){
		Intent intent = new Intent(this, SubmitOrdersActivity.class);
		intent.putExtra("dict_index_id", dictId);
		intent.putExtra("jump_from_activity", SubmitOrdersActivity.WRITE_DATA);
		startActivityForResult(intent, SUBMITORDERSACTIVITY);
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes group taps, so groups never collapse; openListView keeps them
		// all expanded.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// A task counts as completed when its Task name is in that person's CompletedTasks.
		// Completed tasks open in preview and the rest open for editing.
		if(dict.People.get(groupPosition).CompletedTasks.contains(childList.get(groupPosition).get(childPosition).Task)){
			jumpToPreview(groupPosition, childPosition);
		}else{
			jumpToTravlDoct(groupPosition,childPosition);
		}
		return false;
	}
	/**
	 * 跳转到开始填写资料界面
	 * @param groupPosition
	 * @param childPosition
	 */
	private void jumpToTravlDoct(int groupPosition,int childPosition){
		// Maps the group position to a person type in the same way updateData picks titles.
		int personType = TravelDocumentsActivity.PERSON_MAIN;
		switch (groupPosition) {
		case 0:
			personType=TravelDocumentsActivity.PERSON_MAIN;
			break;
		case 1:
			personType=TravelDocumentsActivity.PERSON_EMERGENCY;
			break;
		default:
			personType=TravelDocumentsActivity.PERSON_ADD;
			break;
		}
		Intent intent = new Intent(this, TravelDocumentsActivity.class);
		// Child screens open the task definition by appending ".plist" to the Task name.
		intent.putExtra("task_name", childList.get(groupPosition).get(childPosition).Task+".plist");
		intent.putExtra("task_type_now_doing", TravelDocumentsActivity.TASK_WRITE_INFO);
		intent.putExtra("task_save_order_id", orderId);
		intent.putExtra("task_save_order_index", groupList.get(groupPosition).fileName);
		intent.putExtra("main_person_name", dict.People.get(groupPosition).Name);
		intent.putExtra("task_save_order_index_id", dictId);
		intent.putExtra("task_save_order_person", groupPosition);
		intent.putExtra("task_save_order_person_type", personType);
		intent.putExtra("task_save_order_person_type", personType);
		// In check mode the editing screen is told to check the data instead of taking fresh
		// input.
		intent.putExtra("check_the_data", fromId==FROM_CHECK);
		intent.putExtra("is_modify", false);
		startActivityForResult(intent, TASK_REQUEST_WRITE_CODE);
	}
	
	/**
	 * 跳转到预览界面
	 * @param groupPosition
	 * @param childPosition
	 */
	private void jumpToPreview(int groupPosition,int childPosition){
		int personType = PreviewModelActivity.PERSON_MAIN;
		switch (groupPosition) {
		case 0:
			personType=PreviewModelActivity.PERSON_MAIN;
			break;
		case 1:
			personType=PreviewModelActivity.PERSON_EMERGENCY;
			break;
		default:
			personType=PreviewModelActivity.PERSON_ADD;
			break;
		}
		Intent intent = new Intent(this, PreviewModelActivity.class);
		// In check mode the preview screen is opened in upload mode.
		intent.putExtra("is_upload_now", fromId==FROM_CHECK);
		intent.putExtra("main_person_name", dict.People.get(groupPosition).Name);
		intent.putExtra("task_name", childList.get(groupPosition).get(childPosition).Task+".plist");
		intent.putExtra("task_save_order_id", orderId);
		intent.putExtra("task_save_order_index", groupList.get(groupPosition).fileName);
		intent.putExtra("task_save_order_person_type", personType);
		intent.putExtra("task_order_id", dictId);
		intent.putExtra("task_order_id_index", groupPosition);
		intent.putExtra(CHECK_ORDER_FROM, fromId);
		startActivityForResult(intent, PREVIEWMODELACTIVITY);
	}
	
	private ProcessExpandableListAdapter getPELAdapter(){
		// Returns the adapter created by the most recent build of page 0; it changes whenever the
		// pager recreates that page.
		return applyAdapter.adapter;
	}

	@Override
	public View getPinnedHeader() {
		// The pinned header uses the same group layout as the list rows; it is inflated without a
		// parent, so its layout params are set here by hand.
		ViewGroup headerView = (ViewGroup)getLayoutInflater().inflate(
                R.layout.group, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView,final int firstVisibleGroupPos) {
		// Called for the first visible group, so the header's title, info button and delete button
		// are bound again each time with the same rules as getGroupView.
		Group firstVisibleGroup = (Group) getPELAdapter().getGroup(firstVisibleGroupPos);
		String title = firstVisibleGroup.title;
		TextView textView = (TextView) headerView.findViewById(R.id.tv_am_group);
		Button buttonI = (Button) headerView.findViewById(R.id.btn_am_i);
		buttonI.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				if(firstVisibleGroupPos>0){
					// 所有随同亲属共用最后一张引导图
					imageView.setImageResource(guide[Math.min(firstVisibleGroupPos+1, guide.length-1)]);
				}else{
					imageView.setImageResource(guide[firstVisibleGroupPos]);
				}
			}
		});
		textView.setText(title);
		Button button = (Button) headerView.findViewById(R.id.btn_am_delete);
		// Only relatives (position 2 or more) can be deleted, and never in check mode; the main
		// applicant and emergency contact always stay.
		if(firstVisibleGroupPos>1&&fromId!=FROM_CHECK){
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteRelationPerson(firstVisibleGroupPos);
				}
			});
		}else{
			button.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * 删除同行联系人
	 */
	private void deleteRelationPerson(final int id){
		// Asks for confirmation. The first button only dismisses the dialog; the second deletes
		// the relative's data on disk and in memory.
		AlertUtils.showDialog(this, 0, "确定删除该随同亲属"+dict.People.get(id).Name+"？删除后联系人资料将彻底删除。",
				"取消", "确定", new OnClickListenerDialog() {
					@Override
					public void onClick(Dialog dialog, View v, String editText) {
						dialog.dismiss();
					}
				}, new OnClickListenerDialog() {
					@Override
					public void onClick(Dialog dialog, View v, String editText) {
						try {
							// Re-reads the summary from storage so that only this removal is
							// applied on top of its saved state.
							summery =ParserPListUtils.getWriteOrdersSummery(orderId);
							// The folder path must be built before dict.People.remove(id);
							// otherwise the index would point at the next person.
							String path = ProcessUtils.getOneOrderPath(orderId)+dict.People.get(id).LocalId;
							// The same index is removed from the summary's Applicants, groupList,
							// childList and dict.People so all of them stay aligned.
							summery.Applicants.remove(id);
							LogUtils.print("path = "+path);
							UnifiedFileUtils.deleteFolder(path);
							groupList.remove(id);
							childList.remove(id);
							dict.People.remove(id);
							ParserPListUtils.writeOrdersPList(PListData.writeOrders);
							ParserPListUtils.writeOrdersSummery(summery, orderId);
						} catch (Exception e) {
							LogUtils.defaultLog(e);
						}
						// The list and button refresh run even if a step above threw, so the UI
						// shows whatever in-memory state is left.
						getPELAdapter().notifyDataSetChanged();
						applyAdapter.setButtonNextCanGo();
						dialog.dismiss();
					}
				},false);
	}

	@Override
	public void onNetRequestError(int REQUEST_CODE, int ERROR_CODE) {
		super.onNetRequestError(REQUEST_CODE, ERROR_CODE);
	}

	@Override
	public void onNetRequestSuccess(int REQUEST_CODE, String responseString) {
		super.onNetRequestSuccess(REQUEST_CODE, responseString);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any result first brings the pager back to the task list, since the screens opened
			// from here start from that page.
			if(viewPager.getCurrentItem()!=PAGE_APPLYMATERIALS){
				viewPager.setCurrentItem(PAGE_APPLYMATERIALS);
			}
			switch (requestCode) {
			case TASK_REQUEST_ADD_CODE:
				switch (resultCode) {
				case RESULT_OK:
					//添加随同亲属，更新ui
					LogUtils.print("add update ui.");
					// A new relative adds a group, so the lists are fully rebuilt, expanded and
					// scrolled to the new group.
					updateInitView();
					break;
				default:
					break;
				}
				break;
			case TASK_REQUEST_WRITE_CODE:
				switch (resultCode) {
				case RESULT_OK:
					LogUtils.print("write update ui.");
					main = ParserPListUtils.getWritePersonMain(orderId, dict.People.get(0).LocalId);
					// A rebuild is needed only when the stored age crosses the threshold in the
					// opposite direction from the loaded set. For example, if the teen set was
					// loaded and the age now reads 25, the adult set is loaded. Otherwise only the
					// done marks and next button are refreshed.
					if(StringUtils.getAgeFromIdNum(main.IdNumber)>20&&ageIsMinor||StringUtils.getAgeFromIdNum(main.IdNumber)<=20&&!ageIsMinor){
						updateInitView();
					}else{
						getPELAdapter().notifyDataSetChanged();
						applyAdapter.setButtonNextCanGo();
					}
					break;
				default:
					break;
				}
				break;
			case PREVIEWMODELACTIVITY:
				//预览返回
				switch (resultCode) {
				case RESULT_OK:
					main = ParserPListUtils.getWritePersonMain(orderId, dict.People.get(0).LocalId);
					if(StringUtils.getAgeFromIdNum(main.IdNumber)>20&&ageIsMinor||StringUtils.getAgeFromIdNum(main.IdNumber)<=20&&!ageIsMinor){
						updateInitView();
					}else{
						getPELAdapter().notifyDataSetChanged();
						applyAdapter.setButtonNextCanGo();
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			//异常处理
			LogUtils.defaultLog(e);
		}
	}
	/**
	 * 初始化view
	 */
	private void updateInitView(){
		// The order matters: rebuild the data, redraw, expand new groups, update the next button,
		// then scroll.
		updateData();
		getPELAdapter().notifyDataSetChanged();
		applyAdapter.openListView();
		applyAdapter.setButtonNextCanGo();
		int size = childList.size();
		if(size>=1){
			// Scrolls to the last group's header: the flat item count minus that group's children
			// minus one. With no list header views and groups of 5, 4 and 3 children all expanded,
			// 15 - 3 - 1 = 11, the position of the last group.
			int count = childList.get(size-1).size();
			int allCount = applyAdapter.expandableListView.getCount();
			count = allCount-count-1;
			if(count>=0&&count<allCount){
				applyAdapter.expandableListView.setSelection(count);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Back on the contact page returns to the task list and reports false; on the task list it
		// falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&& viewPager.getCurrentItem() != PAGE_APPLYMATERIALS){
			viewPager.setCurrentItem(PAGE_APPLYMATERIALS);
		}else{
			isHandle=super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	public String getPageName() {
		return "申请资料";
	}
	
	/**
	 * Builds the two pager pages and owns the list view, its adapter and the next button used by
	 * the activity.
	 */
	class ApplyAdapter extends PagerAdapter{
		private PinnedHeaderExpandableListView expandableListView;
		private ProcessExpandableListAdapter adapter;
		private LayoutInflater mLayoutInflater;
		public ApplyAdapter() {
			super();
			mLayoutInflater = LayoutInflater.from(ApplyMaterialsActivity.this);
		}
		private Button buttonNext;
		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild both pages. The contact
			// page is then rebuilt from the freshly read summery, and page 0 gets a new list,
			// adapter and next button.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// The object for each page is its root view.
			return v==(View)obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is built from the current data each time the pager instantiates it.
			View view = updateUi(position);
			container.addView(view);
			return view;
		}
		/**
		 * 刷新界面
		 * @param position
		 * @return
		 */
		private View updateUi(int position) {
			View view = null;
			switch (position) {
			case PAGE_APPLYMATERIALS:
				//初始化界面
				view = initApplyMeterialsView(position);
				break;
			case PAGE_WRITECONTACT:
				//初始化界面
				view = initWriteContactView(position);
				break;
			default:
				// Positions past the two known pages get an empty view.
				view = new View(ApplyMaterialsActivity.this);
				break;
			}
			return view;
		}
		
		/**
		 * 初始化申请资料界面
		 * @param positon
		 * @return
		 */
		private View initApplyMeterialsView(int positon){
			View view = mLayoutInflater.inflate(R.layout.apply_materials_item, null);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(
					getResources().getColor(R.color.fish_title_bar));
			Button btnTitle = (Button) view.findViewById(R.id.btn_title);
			btnTitle.setText(R.string.title_apply_materials);
			Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			// The right title button adds a relative: it opens the editing screen in add-person
			// mode, and the result arrives as TASK_REQUEST_ADD_CODE.
			next.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_add, 0);
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ApplyMaterialsActivity.this, TravelDocumentsActivity.class);
					intent.putExtra("task_name", "AddRelativeTask.plist");
					intent.putExtra("task_type_now_doing", TravelDocumentsActivity.TASK_ADD_PERSON);
					intent.putExtra("task_save_order_id", orderId);
					intent.putExtra("task_save_order_index_id", dictId);
					startActivityForResult(intent, TASK_REQUEST_ADD_CODE);
				}
			});
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Button phone = (Button) view.findViewById(R.id.btn_am_phone);
			// buttonNext must be assigned before setButtonNextCanGo runs below, because that
			// method styles this button.
			buttonNext = (Button) view.findViewById(R.id.btn_am_next);
			if(fromId==FROM_CHECK){
				//审核界面底部不显示
				view.findViewById(R.id.rly_am_bottom).setVisibility(View.GONE);
				view.findViewById(R.id.iv_am_bottom).setVisibility(View.GONE);
				next.setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.rly_am_bottom).setVisibility(View.VISIBLE);
				view.findViewById(R.id.iv_am_bottom).setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
			}
			setButtonNextCanGo();
			phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showQuestionPage();
				}
			});
			expandableListView =  (PinnedHeaderExpandableListView) view.findViewById(R.id.elv_am_expandablelist);
			expandableListView.setDividerHeight(0);
			adapter = new ProcessExpandableListAdapter(ApplyMaterialsActivity.this);
			expandableListView.setAdapter(adapter);
			expandableListView.setOnHeaderUpdateListener(ApplyMaterialsActivity.this);
			expandableListView.setOnChildClickListener(ApplyMaterialsActivity.this);
			expandableListView.setOnGroupClickListener(ApplyMaterialsActivity.this);
			// Groups are expanded once the adapter is set, because group taps are consumed and
			// cannot expand them.
			openListView();
			return view;
		}
		
		/**
		 * 初始化填写联系方式界面
		 * @param positon
		 * @return
		 */
		private View initWriteContactView(int positon){
			View view = mLayoutInflater.inflate(R.layout.write_contact, null);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(
					getResources().getColor(R.color.fish_title_bar));
			Button btnTitle = (Button) view.findViewById(R.id.btn_title);
			btnTitle.setText(R.string.title_goods);
			Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			next.setText(R.string.fish_next);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(PAGE_APPLYMATERIALS);
				}
			});
			final EditText editName,editEmail,editPhone,editMessage;
			final LinearLayout llyMessage;
			editName = (EditText) view.findViewById(R.id.edt_wc_input_name);
			editEmail = (EditText) view.findViewById(R.id.edt_wc_input_email);
			editPhone = (EditText) view.findViewById(R.id.edt_wc_input_phone);
			editMessage = (EditText) view.findViewById(R.id.edt_tvbgm_message);
			llyMessage = (LinearLayout) view.findViewById(R.id.lly_tvbgm_message);
			Button buttonContactNext = (Button) view.findViewById(R.id.btn_wc_next);
			String s;
			// The email field shows the saved summary email, or the logged-in customer's email
			// when none is saved.
			if(TextUtils.isEmpty(summery.Email)){
				s = GlobalData.getCustomer().getEmailAddress();
			}else{
				s = summery.Email;
			}
			editName.setText(summery.Name);
			editEmail.setText(s);
			editPhone.setText(summery.Telephone);
			editMessage.setText(dict.Memo);
			llyMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editMessage.requestFocus();
					ScreenUtils.showSoftKeyboard();
				}
			});
			// The bottom button and the title's next button both run the same validation and save.
			buttonContactNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToSubmitOrders(editName,editEmail,editPhone,editMessage);
				}
			});
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToSubmitOrders(editName,editEmail,editPhone,editMessage);				
				}
			});
			return view;
		}
		/**
		 * 校验并保存联系方式，成功后跳转到提交订单界面
		 * @param editName
		 * @param editEmail
		 * @param editPhone
		 * @param editMessage
		 */
		private void jumpToSubmitOrders(EditText editName,EditText editEmail,EditText editPhone,EditText editMessage){
			String name = editName.getText().toString();
			String email = editEmail.getText().toString();
			String phone = editPhone.getText().toString();
			String memo = editMessage.getText().toString();
			// Checks name, email and phone in that order, and shows a toast for the first one that
			// fails. Nothing is saved unless all three pass.
			if(!StringUtils.match(null, name)){
				AlertUtils.showToast(ApplyMaterialsActivity.this, "请输入正确的姓名！");
			}else if(!StringUtils.match("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$", email)){
				AlertUtils.showToast(ApplyMaterialsActivity.this, "请输入正确的邮箱地址！");
			}else if(!StringUtils.match("((\\d{11})|(\\d{12})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)", phone)){
				AlertUtils.showToast(ApplyMaterialsActivity.this, "请输入正确的电话号码！");
			}else{
				//保存联系方式和备注，改写plist文件
				summery.Name = name;
				summery.Email = email;
				summery.Telephone = phone;
				dict.Memo = memo;
				String orderId = "order-"+dict.TimeStamp;
				// The submit screen opens only if the summary file was written; the memo is stored
				// in the in-memory dict.
				boolean isSuccess = ParserPListUtils.writeOrdersSummery(summery,orderId);
				if(isSuccess){
					ApplyMaterialsActivity.this.jumpToSubmitOrders();
				}else{
					AlertUtils.showToast(ApplyMaterialsActivity.this, "收货人信息保存失败，请重试！");
				}
			}
		}
		/**
		 * 展开所有的listview
		 */
		private void openListView(){
			// Expands every group currently in groupList; groups added later need another call.
			for(int i=0;i<groupList.size();i++){
				expandableListView.expandGroup(i);
			}
		}
		
		/**
		 * 设置继续按钮是否可以点击
		 */
		private void setButtonNextCanGo(){
			// The button unlocks only when every task of every person is in that person's
			// CompletedTasks, and the loops stop at the first missing one. If the first group has
			// no tasks, the flag stays false and the button stays disabled.
			boolean isCanGoNext = false;
			for(int i=0;i<childList.size();i++){
				for(int j=0;j<childList.get(i).size();j++){
					if(dict.People.get(i).CompletedTasks.contains(childList.get(i).get(j).Task)){
						isCanGoNext = true;
					}else{
						isCanGoNext = false;
						break;
					}
				}
				if(!isCanGoNext){
					break;
				}
			}
			if(isCanGoNext){
				buttonNext.setEnabled(true);
				buttonNext.setBackgroundResource(R.drawable.btn_red);
				buttonNext.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reloads the summary before switching pages, and then
						// notifyDataSetChanged rebuilds the contact page so its fields show the
						// current saved values.
						summery = ParserPListUtils.getWriteOrdersSummery(orderId);
						viewPager.setCurrentItem(PAGE_WRITECONTACT);
						applyAdapter.notifyDataSetChanged();
					}
				});
			}else{
				// No listener is attached in this state; setEnabled(false) is what stops clicks.
				buttonNext.setEnabled(false);
				buttonNext.setBackgroundResource(R.drawable.btn_red_unpress);
			}
		}
	
	}
	
	/**
	 * Reads groupList and childList directly, so it must be notified after either changes.
	 * Positions serve as ids.
	 */
	class ProcessExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		public ProcessExpandableListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// On recycled rows the holder saved in the view's tag replaces the new one, so
			// findViewById runs only when a row is inflated.
			GroupHolder groupHolder = new GroupHolder();
			if(convertView == null){
				convertView = inflater.inflate(R.layout.group, null);		
				groupHolder.textView = (TextView) convertView.findViewById(R.id.tv_am_group);
				groupHolder.buttonI = (Button) convertView.findViewById(R.id.btn_am_i);
				groupHolder.button = (Button) convertView.findViewById(R.id.btn_am_delete);
				convertView.setTag(groupHolder);
			}else{
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.textView.setText(((Group)getGroup(groupPosition)).title);
			// Same delete and info rules as the pinned header: relatives can be deleted outside
			// check mode, and the info image is capped at the last guide.
			if(groupPosition>1&&fromId!=FROM_CHECK){
				groupHolder.button.setVisibility(View.VISIBLE);
				groupHolder.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteRelationPerson(groupPosition);
					}
				});
			}else{
				groupHolder.button.setVisibility(View.GONE);
			}
			groupHolder.buttonI.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					if(groupPosition>0){
						// 所有随同亲属共用最后一张引导图
						imageView.setImageResource(guide[Math.min(groupPosition+1, guide.length-1)]);
					}else{
						imageView.setImageResource(guide[groupPosition]);
					}
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = new ChildHolder();
			if(convertView == null){
				convertView = inflater.inflate(R.layout.child, null);
				childHolder.textName = (TextView) convertView.findViewById(R.id.tv_am_name);
				childHolder.textTask = (TextView) convertView.findViewById(R.id.tv_am_task);
				childHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_am_done);
				childHolder.imageLine = (ImageView) convertView.findViewById(R.id.iv_am_bottomline);
				childHolder.imageViewEdit = (ImageView) convertView.findViewById(R.id.iv_am_edit);
				convertView.setTag(childHolder);
			}else{
				childHolder = (ChildHolder) convertView.getTag();
			}
			// The done mark shows only for completed tasks. Its icon depends on whether the
			// order's Errors hold any entry for this task's fields.
			if(dict.People.get(groupPosition).CompletedTasks.contains(((ProcessTask)getChild(groupPosition, childPosition)).Task)){
				childHolder.imageView.setVisibility(View.VISIBLE);
				String attId;
				attId = dict.People.get(groupPosition).AttId;
				// Errors are keyed by the person's AttId, but the emergency contact at position 1
				// always uses the key "ec".
				if(groupPosition==1){
					attId="ec";
				}
				HashMap<String, String> map = dict.Errors.get(attId);
				if(map!=null&&map.size()>0){
					//检测是否有对应的错误，有，则显示带验证的icon；否，则不管
					ArrayList<String> list = ParserPListUtils.getDataKeyList(((ProcessTask)getChild(groupPosition, childPosition)).Task+".plist");
					@SuppressWarnings("rawtypes")
					Iterator iter = map.entrySet().iterator();
					boolean isErrors = false;
					while(iter.hasNext()){
						// isErrors is reset for each entry, but both loops stop at the first
						// match, so a true result means at least one key matched.
						isErrors = false;
						Map.Entry entry = (Map.Entry) iter.next();
						Object key = entry.getKey();
						for(String s:list){
							if(s.equals(key)){
								isErrors = true;
								break;
							}
						}
						if(isErrors){
							break;
						}
					}
					if(isErrors){
						childHolder.imageView.setImageResource(R.drawable.icon_grid_i);
					}else{
						childHolder.imageView.setImageResource(R.drawable.icon_done);
					}
					
					
				}else{
					childHolder.imageView.setImageResource(R.drawable.icon_done);
				}
			}else{
				childHolder.imageView.setVisibility(View.GONE);
			}
			
			childHolder.textTask.setText(((ProcessTask)getChild(groupPosition, childPosition)).Name);
			// The person's name is shown only on the first task row of each group, so it reads as
			// a heading for that person's tasks.
			if(childPosition == 0){
				childHolder.textName.setVisibility(View.VISIBLE);
				childHolder.textName.setText(dict.People.get(groupPosition).Name);
			}else{
				childHolder.textName.setText("");
				childHolder.textName.setVisibility(View.GONE);
			}
			// The task named "个人信息" gets the edit icon, and every other task gets the data icon.
			if("个人信息".equals(((ProcessTask)getChild(groupPosition, childPosition)).Name)){
				childHolder.imageViewEdit.setImageResource(R.drawable.icon_edit);
			}else{
				childHolder.imageViewEdit.setImageResource(R.drawable.icon_cinema_data);
			}
			
			// The separator line is hidden under the last task so groups don't end with a divider.
			if(isLastChild){
				childHolder.imageLine.setVisibility(View.GONE);
			}else{
				childHolder.imageLine.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

			
	}
	
	/**
	 * Cached views of a group row, stored as the row's tag.
	 */
	class GroupHolder{
		TextView textView;
		Button buttonI;
		Button button;
	}
	
	/**
	 * Cached views of a task row, stored as the row's tag.
	 */
	class ChildHolder{
		TextView textName;
		TextView textTask;
		ImageView imageView;
		ImageView imageViewEdit;
		ImageView imageLine;
	}

}
