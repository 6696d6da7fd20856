/*
 * Runs a step-by-step questionnaire that fills in travel-permit applicant data, built from a task
 * plist and shown as pages of a ViewPager. TaskAdapter walks the task graph: each page is built
 * from an ActualTask according to its type, answers go into the main, emergency or additional
 * person record, and reaching "EndYes" calls editDone, which writes through ParserPListUtils and
 * the shared PListData.writeOrders. Image tasks are handed to a PhotoFragment overlay instead of
 * becoming pages. A custom step opens AddTaskAdapter in a front view to collect an emergency
 * contact or relatives, which are appended to the in-memory order and summary. The intent's mode
 * extra decides which records initData loads or creates and which save method editDone runs.
 */
package com.raldadex.permit.activity.process;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.raldadex.permit.ConstantMatch;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.activity.process.fragment.PhotoFragment;
import com.raldadex.permit.adapter.BaseSimpleGridAdapter;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.ActualTask;
import com.raldadex.permit.plist.structure.PListValue;
import com.raldadex.permit.plist.structure.TaskHead;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WriteOrdersSummery;
import com.raldadex.permit.plist.structure.WritePersonAdd;
import com.raldadex.permit.plist.structure.WritePersonEmergency;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.PhoneUtils;
import com.raldadex.permit.utils.ReflectionUtils;
import com.raldadex.permit.utils.StringUtils;
import com.raldadex.permit.view.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.LogUtils;

@SuppressLint("InflateParams")
public class TravelDocumentsActivity extends FishBaseActivity {
	/**
	 * Person kinds that select which record saveDataKey, haveDataKey, initFormView and
	 * saveWriteInfoData work on; the value comes from the TASK_SAVE_ORDER_PERSON_TYPE extra.
	 */
	public static final int PERSON_MAIN = 0;
	public static final int PERSON_EMERGENCY = 1;
	public static final int PERSON_ADD = 2;
	
	/**
	 * Flow modes read from the TASK_TYPE_NOW_DOING extra, defaulting to TASK_WRITE_INFO; they
	 * decide what initData prepares and which save editDone runs.
	 */
	public static final int TASK_WRITE_INFO = 0;
	public static final int TASK_CREATE_ORDERS = 1;
	public static final int TASK_ADD_PERSON = 2;
	
	/**
	 * Names the plist that TaskAdapter loads; on a finished write-info flow the name without
	 * ".plist" is recorded as a completed task of the person.
	 */
	public static final String TASK_PLIST_NAME = "task_name";
	public static final String TASK_TYPE_NOW_DOING = "task_type_now_doing";
	
	/**
	 * Extras that locate the data being edited: order id and index are handed to the
	 * ParserPListUtils read and write calls, the person extra is the index into the order's People
	 * and into summery.Applicants, and the index id is the position of the order in
	 * PListData.writeOrders.dict.
	 */
	public static final String TASK_SAVE_ORDER_ID = "task_save_order_id";
	public static final String TASK_SAVE_ORDER_INDEX = "task_save_order_index";
	public static final String TASK_SAVE_ORDER_PERSON_TYPE = "task_save_order_person_type";
	public static final String TASK_SAVE_ORDER_PERSON = "task_save_order_person";
	public static final String TASK_SAVE_ORDER_INDEX_ID = "task_save_order_index_id";
	
	public static final String MAIN_PERSON_NAME = "main_person_name";
	
	public static final String SAVE_IMAGE_PATH = "save_image_path";
	
	/**
	 * With CHECK_THE_DATA set, editDone persists nothing and saveForm leaves the name in PListData
	 * untouched; IS_MODIFY turns off the skipping of answered options steps and the automatic save
	 * when going back from a form.
	 */
	public static final String CHECK_THE_DATA = "check_the_data";
	public static final String IS_MODIFY = "is_modify";
	
	/**
	 * Overlay that takes over for Image tasks; it must exist before TaskAdapter is created because
	 * the adapter's constructor can call showPhotoFragment.
	 */
	private PhotoFragment fragment;
	
	private TaskAdapter adapter;
	
	/**
	 * Person records the pages write into; only those the mode needs are non-null. Write-info mode
	 * loads the one matching personType, create-order mode creates main, emergency and addList,
	 * and add-person mode creates add.
	 */
	private WritePersonMain main;
	private WritePersonEmergency emergency;
	private WritePersonAdd add;
	/**
	 * Relatives gathered in create-order mode; addList index i lines up with relation index i and
	 * with index i + 2 of dict.People and summery.Applicants, since 0 and 1 hold the main
	 * applicant and the emergency contact.
	 */
	private List<WritePersonAdd> addList;
	
	/**
	 * Summary entries for relatives shown by the custom "Add" step; each object is also added to
	 * summery.Applicants, and deleting through RelationAdapter removes it from both.
	 */
	private ArrayList<WriteOrdersSummery.Add> relation;
	
	/**
	 * Progress bar whose width updateUi sets to the share CurrentStep/TotalStep of the screen
	 * width.
	 */
	@FindViewById(id = R.id.iv_process)
	private ImageView imageViewProcess;
	
	/**
	 * Shows the current page's step as "current/total".
	 */
	@FindViewById(id = R.id.tv_process)
	private TextView textViewProcess;
	
	/**
	 * Container the PhotoFragment is committed into; it is visible only while an Image task chain
	 * is shown.
	 */
	@FindViewById(id = R.id.rly_process)
	private RelativeLayout photoView;
	
	@FindViewById(id = R.id.vp_process)
	private ViewPager viewPagerProcess;
	
	@FindViewById(id = R.id.iv_task_image_sample)
	private ImageView imageViewSample;
	
	/**
	 * Flow mode. Inside TaskAdapter.updateUi and TaskAdapter.initView a local taskId holding the
	 * task type shadows this field, while the options click listener and initFormView read this
	 * field.
	 */
	private int taskId = 0;
	private int personType = 0;
	
	private String mainPersonName = "";
	
	/**
	 * dict is the new order entry in create-order mode, whose People list is ordered main
	 * applicant, emergency contact, then relatives; dictId and personId locate an existing order
	 * and person in PListData.writeOrders.
	 */
	private WriteOrders.Dict dict;
	private WriteOrdersSummery summery;
	private int dictId;
	private int personId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The theme is chosen before super.onCreate so the views created afterwards are styled by
		// it.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			setTheme(R.style.FishDateTheme);
		}else{
			setTheme(R.style.FishTheme);
		}
		super.onCreate(savedInstanceState);
		hideTopView();
		setTopRightViewText("下一步");
		setTitleBarColor(R.color.fish_title_bar);
		setTitleTextColor(R.color.fish_color_white);
		addCenterView(R.layout.travel_documents, TravelDocumentsActivity.class);
		addFrontView(R.layout.travel_documents_front, TravelDocumentsActivity.class);
		// The mode and flag extras are read before initData and initView because both switch on
		// them.
		taskId = getIntent().getIntExtra(TASK_TYPE_NOW_DOING, TASK_WRITE_INFO);
		isCheckData = getIntent().getBooleanExtra(CHECK_THE_DATA, false);
		isModify = getIntent().getBooleanExtra(IS_MODIFY, false);
		switch(taskId){
		default:
			break;
		case TASK_WRITE_INFO:
			break;
		case TASK_CREATE_ORDERS:
			// In create-order mode the data and view setup also runs on a worker thread, with the
			// view part posted back to the UI thread; the direct calls below still run for every
			// mode.
			new Thread(new Runnable(){
				@Override
				public void run(){
					initData();
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							initView();
						}
					});
				}
			}).start();
			break;
		}
		// initData has to come before initView: the TaskAdapter built there reads the records and
		// ids initData sets.
		initData();
		initView();
	}
	
	/**
	 * The photo container starts hidden, INVISIBLE in write-info mode and GONE otherwise; the
	 * fragment is committed before initTask since the adapter's constructor may show it at once.
	 */
	private void initView() {
		switch(taskId){
		default:
			break;
		case TASK_WRITE_INFO:
			photoView.setVisibility(View.INVISIBLE);
			break;
		case TASK_CREATE_ORDERS:
		case TASK_ADD_PERSON:
			photoView.setVisibility(View.GONE);
			break;
		}
		fragment = new PhotoFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.rly_process, fragment).commit();
		initTask();
	}
	
	/**
	 * Write-info mode reads the order and person ids and loads the summary plus the single record
	 * for personType; create-order mode starts from empty objects; add-person mode loads the
	 * summary and starts a blank relative. personType keeps its initial PERSON_MAIN value outside
	 * write-info mode.
	 */
	private void initData() {
		switch(taskId){
		default:
			break;
		case TASK_WRITE_INFO:
			mainPersonName = getIntent().getStringExtra(MAIN_PERSON_NAME);
			orderId = getIntent().getStringExtra(TASK_SAVE_ORDER_ID);
			orderIndex = getIntent().getStringExtra(TASK_SAVE_ORDER_INDEX);
			personType = getIntent().getIntExtra(TASK_SAVE_ORDER_PERSON_TYPE, PERSON_MAIN);
			personId = getIntent().getIntExtra(TASK_SAVE_ORDER_PERSON, 0);
			dictId = getIntent().getIntExtra(TASK_SAVE_ORDER_INDEX_ID, 0);
			switch(personType){
			default:
				break;
			case PERSON_MAIN:
				summery = ParserPListUtils.getWriteOrdersSummery(orderId);
				main = ParserPListUtils.getWritePersonMain(orderId, orderIndex);
				break;
			case PERSON_EMERGENCY:
				summery = ParserPListUtils.getWriteOrdersSummery(orderId);
				emergency = ParserPListUtils.getWritePersonEmergency(orderId, orderIndex);
				break;
			case PERSON_ADD:
				summery = ParserPListUtils.getWriteOrdersSummery(orderId);
				add = ParserPListUtils.getWritePersonAdd(orderId, orderIndex);
				break;
			}
			break;
		case TASK_CREATE_ORDERS:
			dict = new WriteOrders.Dict();
			summery = new WriteOrdersSummery();
			main = new WritePersonMain();
			emergency = new WritePersonEmergency();
			addList = new ArrayList<WritePersonAdd>();
			relation = new ArrayList<WriteOrdersSummery.Add>();
			break;
		case TASK_ADD_PERSON:
			dictId = getIntent().getIntExtra(TASK_SAVE_ORDER_INDEX_ID, 0);
			orderId = getIntent().getStringExtra(TASK_SAVE_ORDER_ID);
			summery = ParserPListUtils.getWriteOrdersSummery(orderId);
			add = new WritePersonAdd();
			break;
		}
	}
	
	/**
	 * A new TaskAdapter reloads the plist and resets the page stack to the entry task.
	 */
	private void initTask(){
		adapter = new TaskAdapter();
		viewPagerProcess.setAdapter(adapter);
	}
	
	/**
	 * Does nothing unless the overlay is visible; with animation, GONE is set only in
	 * onAnimationEnd after clearAnimation, so the view slides out before it disappears.
	 */
	private void hidePhotoFragment(boolean isAnimation){
		if(photoView.getVisibility() == View.VISIBLE){
			if(isAnimation){
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation){
						// 动画开始
					}
					
					@Override
					public void onAnimationRepeat(Animation animation){
						// 动画重复播放
					}
					
					@Override
					public void onAnimationEnd(Animation animation){
						// 动画结束
						photoView.clearAnimation();
						photoView.setVisibility(View.GONE);
					}
				});
				photoView.startAnimation(animation);
			}else{
				photoView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * When pages sit behind the overlay, it is slid away to reveal them; a count of 0 means the
	 * flow began with an Image task, so there is nothing to go back to and the activity finishes.
	 */
	private void quitePhotoFragment(){
		if(adapter.getCount() > 0){
			hidePhotoFragment(true);
		}else{
			finish();
		}
	}
	
	/**
	 * Exit confirmation: the first button only closes the dialog, the second closes it and
	 * finishes the activity.
	 */
	protected void quit(){
		AlertUtils.showDialog(this, 0, "确定要退出资料的填写？", "取消", "确定", new AlertUtils.OnClickListenerDialog(){
			@Override
			public void onClick(Dialog dialog, View view, String info){
				dialog.dismiss();
			}
		}, new AlertUtils.OnClickListenerDialog(){
			@Override
			public void onClick(Dialog dialog, View view, String info){
				dialog.dismiss();
				finish();
			}
		}, false);
	}
	
	/**
	 * The first button dials ConstantMatch.phoneNumber; the second keeps the picked date as the
	 * start and clears the end, so the return date must be chosen again.
	 */
	protected void dateIsTooShort(final TextView start, final TextView end, final String date) {
		AlertUtils.showDialog(this, 0, "您的行程太紧张，建议您立即致电大鱼咨询旅行顾问，帮您确认办理时间", "电话咨询", "继续办理", new AlertUtils.OnClickListenerDialog(){
			@Override
			public void onClick(Dialog dialog, View view, String info){
				PhoneUtils.callPhone(TravelDocumentsActivity.this, ConstantMatch.phoneNumber);
				dialog.dismiss();
			}
		}, new AlertUtils.OnClickListenerDialog(){
			@Override
			public void onClick(Dialog dialog, View view, String info){
				start.setText(date);
				end.setText("");
				dialog.dismiss();
			}
		}, false);
	}
	
	/**
	 * Single-button notice, used by saveForm when an ID number shows an age under 18.
	 */
	private void ageMinorTips(String tips){
		AlertUtils.showDialogNo(this, 0, tips, "确定", new AlertUtils.OnClickListenerDialog(){
			@Override
			public void onClick(Dialog dialog, View view, String info){
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The activity closes even when saving throws, but only a save that went through reports
	 * RESULT_OK. In check-data mode nothing is saved.
	 */
	private void editDone(){
		try{
			if(!isCheckData){
				switch(taskId){
				default:
					break;
				case TASK_WRITE_INFO:
					saveWriteInfoData(true);
					break;
				case TASK_CREATE_ORDERS:
					saveCreateOrderData();
					break;
				case TASK_ADD_PERSON:
					saveAddPersonData();
					break;
				}
			}
			setResult(RESULT_OK);
		}catch(Exception e){
			LogUtils.defaultLog(e);
		}finally{
			finish();
		}
	}
	
	/**
	 * Appends the relative to order dictId under a millisecond-timestamp LocalId and marks the
	 * order unsubmitted, adds a matching summary applicant, then writes the order list, the
	 * summary and the person record. It relies on add.Name and the relationship set by earlier
	 * steps.
	 */
	private void saveAddPersonData(){
		WriteOrders.Dict.People people = new WriteOrders.Dict.People();
		people.Name = add.Name;
		people.LocalId = System.currentTimeMillis() + "";
		// The same LocalId keys the person record written below, which links the order entry to
		// that record.
		PListData.writeOrders.dict.get(dictId).People.add(people);
		PListData.writeOrders.dict.get(dictId).hasSubmitted = false;
		WriteOrdersSummery.Add addObject = new WriteOrdersSummery.Add();
		addObject.Name = add.Name;
		addObject.Relationship = add.RelationshipWithMainApplier;
		summery.Applicants.add(addObject);
		
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		ParserPListUtils.writeOrdersSummery(summery, orderId);
		ParserPListUtils.writePersonAdd(add, orderId, people.LocalId);
	}
	
	/**
	 * The order id is "order-" plus the current millis, so a time of 12345 gives "order-12345";
	 * the order is inserted at index 0 of the shared list, then the summary and each person record
	 * are written under that id.
	 */
	private void saveCreateOrderData(){
		long time = System.currentTimeMillis();
		String tOrderId = "order-" + time;
		dict.TimeStamp = time;
		PListData.writeOrders.dict.add(0, dict);
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		ParserPListUtils.writeOrdersSummery(summery, tOrderId);
		// People: index 0 is the main applicant, 1 the emergency contact, the rest are added relatives
		for(int i=0;i<dict.People.size();i++){
			// The default branch covers every index from 2 up and maps it to addList index i - 2,
			// so i = 3 reads addList index 1; this needs dict.People and addList kept in step.
			switch(i){
			default:
				ParserPListUtils.writePersonAdd(addList.get(i-2), tOrderId, dict.People.get(i).LocalId);
				break;
			case 0:
				ParserPListUtils.writePersonMain(main, tOrderId, dict.People.get(i).LocalId);
				break;
			case 1:
				ParserPListUtils.writePersonEmergency(emergency, tOrderId, dict.People.get(i).LocalId);
				break;
			}
		}
	}
	
	/**
	 * isOver is true only from editDone and then records the plist name as completed, so
	 * "abc.plist" adds "abc"; calls from back navigation only save progress. Both the person's and
	 * the order's submitted flags are cleared before the order list, summary and person record are
	 * written.
	 */
	private void saveWriteInfoData(boolean isOver){
		if(isOver){
			PListData.writeOrders.dict.get(dictId).People.get(personId).CompletedTasks.add(taskPListName.replace(".plist", ""));
		}
		PListData.writeOrders.dict.get(dictId).People.get(personId).HasSubmitted = false;
		PListData.writeOrders.dict.get(dictId).hasSubmitted = false;
		ParserPListUtils.writeOrdersPList(PListData.writeOrders);
		switch(personType){
		default:
			break;
		case PERSON_MAIN:
			ParserPListUtils.writeOrdersSummery(summery, orderId);
			ParserPListUtils.writePersonMain(main, orderId, orderIndex);
			break;
		case PERSON_EMERGENCY:
			ParserPListUtils.writeOrdersSummery(summery, orderId);
			ParserPListUtils.writePersonEmergency(emergency, orderId, orderIndex);
			break;
		case PERSON_ADD:
			ParserPListUtils.writeOrdersSummery(summery, orderId);
			ParserPListUtils.writePersonAdd(add, orderId, orderIndex);
			break;
		}
	}
	
	/**
	 * Sets the field named key on the record chosen by personType through reflection; the value
	 * may be a String or a Boolean.
	 */
	private void saveDataKey(String key, Object value){
		switch(personType){
		default:
			break;
		case PERSON_MAIN:
			ReflectionUtils.setFieldValue(main, key, value);
			break;
		case PERSON_EMERGENCY:
			ReflectionUtils.setFieldValue(emergency, key, value);
			break;
		case PERSON_ADD:
			ReflectionUtils.setFieldValue(add, key, value);
			break;
		}
	}
	
	/**
	 * Reads the named field of the current record and returns it as text, so Boolean true becomes
	 * "true"; a null field gives "". updateUi uses it to tell whether an options step was already
	 * answered.
	 */
	private String haveDataKey(String key){
		String value = "";
		Object object = null;
		switch(personType){
		default:
			break;
		case PERSON_MAIN:
			object = ReflectionUtils.getFieldValue(main, key);
			break;
		case PERSON_EMERGENCY:
			object = ReflectionUtils.getFieldValue(emergency, key);
			break;
		case PERSON_ADD:
			object = ReflectionUtils.getFieldValue(add, key);
			break;
		}
		if(object != null) value = object + "";
		return value;
	}
	
	/**
	 * mainPersonName is only set in write-info mode, so in the other modes the empty string is
	 * passed.
	 */
	private String changeName(String task){
		return ProcessUtils.changeName(mainPersonName, task);
	}
	
	/**
	 * taskPListName is set by the TaskAdapter constructor from the intent, and title from the
	 * plist head's NavTitle; each page's title bar shows that title.
	 */
	private String taskPListName = "";
	private String orderId = "";
	private String orderIndex = "";
	private String title = "";
	private boolean isCheckData = false;
	private boolean isModify = false;
	
	/**
	 * Pages form a growing stack: stepTaskMap lists task names by page position, taskStepMap maps
	 * each name to its position, and size is the number of pages shown. Moving forward puts the
	 * next name at position + 1 and sets size to position + 2; moving back drops the current
	 * page's entry and shrinks size.
	 */
	class TaskAdapter extends PagerAdapter{
		private int size = 0;
		private Map<String, Integer> taskStepMap = new HashMap<String, Integer>();
		private List<String> stepTaskMap = new ArrayList<String>();
		private LayoutInflater mLayoutInflater;
		private NSDictionary plist;
		
		/**
		 * The entry task goes to position 0. If it is an Image task, size stays 0 and the
		 * PhotoFragment covers the screen; otherwise the pager starts with one page.
		 */
		public TaskAdapter(){
			mLayoutInflater = LayoutInflater.from(TravelDocumentsActivity.this);
			taskPListName = getIntent().getStringExtra(TASK_PLIST_NAME);
			LogUtils.defaultLog("taskPListName = " + taskPListName);
			plist = ParserPListUtils.getNSDictionary(taskPListName);
			TaskHead head = ParserPListUtils.getTaskHead(plist);
			title = head.NavTitle;
			taskStepMap.put(head.Entry, 0);
			stepTaskMap.add(head.Entry);
			ActualTask actualTask = ParserPListUtils.getActualTask(plist, head.Entry);
			if("Image".equals(actualTask.Type)){
				size = 0;
				showPhotoFragment(actualTask, false);
			}else{
				hidePhotoFragment(false);
				size = 1;
			}
		}
		
		@Override
		public int getCount(){
			return size;
		}
		
		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager destroy and rebuild every page on
			// notifyDataSetChanged, so pages always show the current stack and the current record
			// values.
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1){
			return arg0 == ((View)arg1);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			View view = updateUi(position);
			container.addView(view);
			return view;
		}
		
		/**
		 * Builds the page for the task stored at this position; an empty name yields a blank View.
		 */
		private View updateUi(int position){
			LogUtils.print("position = " + position);
			View view;
			String taskName = stepTaskMap.get(position);
			LogUtils.defaultLog("taskName = " + taskName);
			if(TextUtils.isEmpty(taskName)){
				view = new View(TravelDocumentsActivity.this);
			}else{
				ActualTask actualTask = ParserPListUtils.getActualTask(plist, taskName);
				int taskId = ParserPListUtils.getTypeIdOfTask(actualTask.Type);
				// In modify mode the skip is turned off, so answered options steps are shown
				// again.
				if(!isModify){
					switch(taskId){
					default:
						break;
					case PListValue.Type.TYPE_OPTIONS:
						// An options step that already has an answer is skipped: jump to the matching option's next task,
						// or to the last option's next task if none matches
						String value = haveDataKey(actualTask.DataKey);
						if(!TextUtils.isEmpty(value) && actualTask.Options!=null){
							LogUtils.print("value = " + value);
							int size = actualTask.Options.size();
							for(int i=0;i<size;i++){
								ActualTask.Option option = actualTask.Options.get(i);
								// With option values "A", "B", "C" and a stored "D", the loop
								// reaches "C" without a match and follows C's Next.
								if(i == size - 1 && !value.equals(option.Value)){
									taskName = option.Next;
									break;
								}else if(value.equals(option.Value)){
									taskName = option.Next;
									break;
								}
							}
							// Only one level is skipped: the next task is shown even if it is an
							// answered options step itself. stepTaskMap still holds the options
							// task's name for this position.
							actualTask = ParserPListUtils.getActualTask(plist, taskName);
							taskId = ParserPListUtils.getTypeIdOfTask(actualTask.Type);
						}
						break;
					}
				}
				// Only the page at the pager's current item sets the progress bar; with steps "3"
				// and "12" on a 1080 pixel wide screen the width is 3 * 1080 / 12 = 270, and the
				// 1.0f keeps the division in floating point.
				if(position == viewPagerProcess.getCurrentItem()){
					textViewProcess.setText(actualTask.CurrentStep + "/" + actualTask.TotalStep);
					ViewGroup.LayoutParams lp = imageViewProcess.getLayoutParams();
					lp.width = (int) (1.0f * StringUtils.getInt(actualTask.CurrentStep) * ScreenUtils.getScreenWidth() / StringUtils.getInt(actualTask.TotalStep));
					imageViewProcess.setLayoutParams(lp);
				}
				view = initView(actualTask, position, taskId);
			}
			return view;
		}
		
		/**
		 * Maps the task type id to a page builder; an unknown type gives a blank View.
		 */
		private View initView(final ActualTask actualTask, final int position, int taskId){
			View view;
			switch(taskId){
			default:
				view = new View(TravelDocumentsActivity.this);
				break;
			case PListValue.Type.TYPE_INPUT:
				view = initInputView(actualTask, position);
				break;
			case PListValue.Type.TYPE_OPTIONS:
				view = initOptionsView(actualTask, position);
				break;
			case PListValue.Type.TYPE_BOOLEAN:
				view = initBooleanView(actualTask, position);
				break;
			case PListValue.Type.TYPE_NOTICE:
				view = initNoticeView(actualTask, position);
				break;
			case PListValue.Type.TYPE_CUSTOM:
				view = initCustomView(actualTask, position);
				break;
			case PListValue.Type.TYPE_FORM:
				view = initFormView(actualTask, position);
				break;
			}
			return view;
		}
		
		/**
		 * Single text step whose result always goes to add.Name, so it needs a mode in which add
		 * is not null.
		 */
		private View initInputView(final ActualTask actualTask, final int position) {
			View view = mLayoutInflater.inflate(R.layout.task_input, null);
			Button title = (Button) view.findViewById(R.id.btn_title);
			title.setText(TravelDocumentsActivity.this.title);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
			final Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					pushTaskStrak(position);
				}
			});
			// A Next of "EndYes" marks the last step, so the button reads done instead of next.
			if("EndYes".equals(actualTask.Next)){
				next.setText(R.string.fish_done);
			}else{
				next.setText(R.string.fish_next);
			}
			final EditText editText = (EditText) view.findViewById(R.id.edt_task_input_name);
			TextView textViewName = (TextView) view.findViewById(R.id.tv_task_input_question);
			TextView textViewTips = (TextView) view.findViewById(R.id.tv_task_input_tips);
			if(TextUtils.isEmpty(actualTask.Question)){
				textViewName.setVisibility(View.GONE);
			}else{
				textViewName.setVisibility(View.VISIBLE);
				textViewName.setText(changeName(actualTask.Question));
			}
			if(TextUtils.isEmpty(actualTask.Tip)){
				textViewTips.setVisibility(View.GONE);
			}else{
				textViewTips.setVisibility(View.VISIBLE);
				textViewTips.setText(actualTask.Tip);
			}
			next.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					String name = editText.getText().toString();
					// Validation with a null pattern is left to StringUtils.match; on a mismatch a
					// toast is shown and the page stays.
					if(!StringUtils.match(null, name)){
						AlertUtils.showToast(TravelDocumentsActivity.this, "请输入正确的姓名！");
						return;
					}
					add.Name = name;
					popTaskStrak(actualTask.Next, position);
				}
			});
			return view;
		}
		
		private View initOptionsView(final ActualTask actualTask, final int position) {
			View view = mLayoutInflater.inflate(R.layout.task_options, null);
			Button title = (Button) view.findViewById(R.id.btn_title);
			title.setText(TravelDocumentsActivity.this.title);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
			final Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					pushTaskStrak(position);
				}
			});
			if("EndYes".equals(actualTask.Next)){
				next.setText(R.string.fish_done);
			}else{
				next.setText(R.string.fish_next);
			}
			// The next button is hidden because tapping an option already moves on.
			next.setVisibility(View.GONE);
			TextView textViewName = (TextView) view.findViewById(R.id.tv_task_options_question);
			textViewName.setText(changeName(actualTask.Question));
			GridView gridView = (GridView) view.findViewById(R.id.gv_task_options);
			BaseSimpleGridAdapter<ActualTask.Option> adapter = new BaseSimpleGridAdapter<ActualTask.Option>(TravelDocumentsActivity.this, actualTask.Options, R.layout.task_options_item, new String[] { "Name" }, new int[] { R.id.btn_task_options_item });
			adapter.setDataBinderLocation(new BaseSimpleGridAdapter.DataBinderLocation(){
				@Override
				public Object getDataValue(View view, final Object data, final int opition){
					switch(view.getId()){
					default:
						return "";
					case R.id.btn_task_options_item:
						view.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Write-info mode stores the option's Value under DataKey,
								// add-person mode stores its Name as the relationship, and
								// create-order mode stores nothing here.
								switch(taskId){
								default:
									break;
								case TASK_WRITE_INFO:
									saveDataKey(actualTask.DataKey, actualTask.Options.get(opition).Value);
									break;
								case TASK_ADD_PERSON:
									add.RelationshipWithMainApplier = actualTask.Options.get(opition).Name;
									break;
								}
								// Each option carries its own Next, which is how the task graph
								// branches.
								popTaskStrak(actualTask.Options.get(opition).Next, position);
							}
						});
						// The returned text becomes the label of the option button bound to the
						// "Name" column.
						return data!=null?((ActualTask.Option)data).Name:"";
					}
				}
			});
			gridView.setAdapter(adapter);
			return view;
		}
		
		/**
		 * Yes and no save Boolean true or false under DataKey and branch to NextYes or NextNo;
		 * haveDataKey later reads them back as "true" or "false".
		 */
		private View initBooleanView(final ActualTask actualTask, final int position) {
			View view = mLayoutInflater.inflate(R.layout.task_boolean, null);
			Button title = (Button) view.findViewById(R.id.btn_title);
			title.setText(TravelDocumentsActivity.this.title);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
			final Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					pushTaskStrak(position);
				}
			});
			if("EndYes".equals(actualTask.Next)){
				next.setText(R.string.fish_done);
			}else{
				next.setText(R.string.fish_next);
			}
			next.setVisibility(View.GONE);
			TextView textViewName = (TextView) view.findViewById(R.id.tv_task_boolean_question);
			textViewName.setText(changeName(actualTask.Question));
			view.findViewById(R.id.btn_task_boolean_no).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveDataKey(actualTask.DataKey, false);
					popTaskStrak(actualTask.NextNo, position);
				}
			});
			view.findViewById(R.id.btn_task_boolean_yes).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveDataKey(actualTask.DataKey, true);
					popTaskStrak(actualTask.NextYes, position);
				}
			});
			return view;
		}
		
		/**
		 * The next button is hidden and no other control moves forward, so back is the only way
		 * off this page.
		 */
		private View initNoticeView(final ActualTask actualTask, final int position) {
			View view = mLayoutInflater.inflate(R.layout.task_notice, null);
			Button title = (Button) view.findViewById(R.id.btn_title);
			title.setText(TravelDocumentsActivity.this.title);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
			final Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					pushTaskStrak(position);
				}
			});
			if("EndYes".equals(actualTask.Next)){
				next.setText(R.string.fish_done);
			}else{
				next.setText(R.string.fish_next);
			}
			next.setVisibility(View.GONE);
			TextView textViewName = (TextView) view.findViewById(R.id.tv_task_notice_question);
			TextView textViewInfo = (TextView) view.findViewById(R.id.tv_task_notice_info);
			textViewName.setText(changeName(actualTask.Question));
			textViewInfo.setText(actualTask.Notice);
			return view;
		}
		
		/**
		 * Lists the emergency contact or the relatives gathered so far. For "Emergency" the list
		 * holds one entry built from emergency when it has a name, and the add button is hidden
		 * once it exists; for "Add" the list is the relation field itself, so deletions act on it
		 * directly. emergency is read here, so the mode must have created or loaded it.
		 */
		private View initCustomView(final ActualTask actualTask, final int position) {
			View view = mLayoutInflater.inflate(R.layout.task_add, null);
			Button title = (Button) view.findViewById(R.id.btn_title);
			title.setText(TravelDocumentsActivity.this.title);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
			final Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					pushTaskStrak(position);
				}
			});
			if("EndYes".equals(actualTask.Next)){
				next.setText(R.string.fish_done);
			}else{
				next.setText(R.string.fish_next);
			}
			TextView textViewQuestion = (TextView) view.findViewById(R.id.tv_task_add_question);
			TextView textViewTips = (TextView) view.findViewById(R.id.tv_task_add_tips);
			final Button buttonAdd = (Button) view.findViewById(R.id.btn_task_add_add);
			ArrayList<WriteOrdersSummery.Add> list = new ArrayList<WriteOrdersSummery.Add>();
			int type = RelationAdapter.RELATION;
			if("Emergency".equals(actualTask.TaskPerson)){
				type = RelationAdapter.EMERGENCY;
				if(!TextUtils.isEmpty(emergency.Name)){
					WriteOrdersSummery.Add e = new WriteOrdersSummery.Add();
					e.Name = emergency.Name;
					e.Relationship = emergency.RelationshipWithMainApplier;
					list.add(e);
					buttonAdd.setVisibility(View.GONE);
				}else{
					buttonAdd.setVisibility(View.VISIBLE);
				}
			}else if("Add".equals(actualTask.TaskPerson)){
				buttonAdd.setVisibility(View.VISIBLE);
				list = relation;
			}
			ListView listView = (ListView) view.findViewById(R.id.lsv_task_add);
			listView.setDividerHeight(0);
			listView.setAdapter(new RelationAdapter(list, type));
			if(TextUtils.isEmpty(actualTask.Question)){
				textViewQuestion.setVisibility(View.GONE);
			}else{
				textViewQuestion.setVisibility(View.VISIBLE);
				textViewQuestion.setText(changeName(actualTask.Question));
			}
			if(TextUtils.isEmpty(actualTask.Tip)){
				textViewTips.setVisibility(View.GONE);
			}else{
				textViewTips.setVisibility(View.VISIBLE);
				// Text matching "Tips：" followed by CJK letters or digits up to a full-width
				// question mark is drawn bold and black.
				ProcessUtils.setSpanText(actualTask.Tip, new String[]{"(Tips：)[[一-龥][a-zA-Z0-9]]+(\\？)"}, textViewTips, new ProcessUtils.MatchStringInterface[]{new ProcessUtils.MatchStringInterface(){
					@Override
					public void setOnClick(View widget, String text){}
					
					@Override
					public void setPaintStyle(Paint paint){
						paint.setColor(Color.BLACK);
						paint.setFakeBoldText(true);
					}
				}
				});
			}
			// The front layout holding the add pager is added each time this page is built; the
			// add button looks the pager up by id when clicked and gives it a fresh AddTaskAdapter
			// for the task's CustomId plist.
			addFrontView(R.layout.task_add_task, TravelDocumentsActivity.class);
			buttonAdd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ViewPager viewPager = (ViewPager) findViewById(R.id.vp_task_add_task);
					viewPager.setAdapter(new AddTaskAdapter(actualTask.CustomId, viewPager));
					showFrontView();
				}
			});
			// The emergency step only moves on once emergency has a name, otherwise a toast asks
			// for one; other person kinds always move on.
			next.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean isJump = false;
					String message = "";
					if("Emergency".equals(actualTask.TaskPerson)){
						if(!TextUtils.isEmpty(emergency.Name)){
							isJump = true;
						}else{
							message = "请添加紧急联系人！";
						}
					}else{
						isJump = true;
					}
					if(isJump){
						popTaskStrak(actualTask.Next, position);
					}else{
						AlertUtils.showToast(TravelDocumentsActivity.this, message);
					}
				}
			});
			return view;
		}
		
		/**
		 * Builds one row per field into llyInput in field order; saveForm pairs child i with field
		 * i, so that order is what ties each row to its field.
		 */
		private View initFormView(final ActualTask actualTask, final int position) {
			View view = mLayoutInflater.inflate(R.layout.task_form, null);
			Button title = (Button) view.findViewById(R.id.btn_title);
			title.setText(TravelDocumentsActivity.this.title);
			view.findViewById(R.id.rll_base_top).setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
			Button next = (Button) view.findViewById(R.id.btn_title_right);
			Button back = (Button) view.findViewById(R.id.btn_title_left);
			back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
			if("EndYes".equals(actualTask.Next)){
				next.setText(R.string.fish_done);
			}else{
				next.setText(R.string.fish_next);
			}
			TextView textViewName = (TextView) view.findViewById(R.id.tv_task_input_question);
			TextView textViewTips = (TextView) view.findViewById(R.id.tv_task_input_tips);
			final LinearLayout llyInput = (LinearLayout) view.findViewById(R.id.lly_task_input);
			if(TextUtils.isEmpty(actualTask.Tip)){
				textViewTips.setVisibility(View.GONE);
			}else{
				textViewTips.setVisibility(View.VISIBLE);
				// Two patterns: the tips sentence is drawn bold black, and the permit word is
				// drawn red and clickable, opening WebViewActivity with a title bar on a fixed
				// page.
				ProcessUtils.setSpanText(actualTask.Tip, new String[]{"(Tips：)[[一-龥][a-zA-Z0-9]]+(\\？)",  "通行证"}, 
						textViewTips, new ProcessUtils.MatchStringInterface[]{new ProcessUtils.MatchStringInterface(){
					@Override
					public void setOnClick(View widget, String text){}
					
					@Override
					public void setPaintStyle(Paint paint){
						paint.setColor(getResources().getColor(R.color.fish_color_black));
						paint.setFakeBoldText(true);
					}
				}
			, new ProcessUtils.MatchStringInterface(){
					@Override
					public void setOnClick(View widget, String text){
						Intent intent = new Intent(TravelDocumentsActivity.this, WebViewActivity.class);
						intent.putExtra("is_show_title", true);
						intent.putExtra("webview_init_url", "http://www.travel-info.example/mobile/pages/tw_permit");
						intent.putExtra("webview_title", "通行证");
						startActivity(intent);
					}
					
					@Override
					public void setPaintStyle(Paint paint){
						paint.setColor(getResources().getColor(R.color.fish_trip_red));
						paint.setFakeBoldText(true);
					}
				}
				});
			}
			// The question header is shown only for the main applicant.
			if(TextUtils.isEmpty(actualTask.Question) || personType!=PERSON_MAIN){
				textViewName.setVisibility(View.GONE);
			}else{
				textViewName.setVisibility(View.VISIBLE);
				textViewName.setText(actualTask.Question);
			}
			for(final ActualTask.Filed filed : actualTask.Fields){
				View viewFiled = null;
				if(filed.Type.equals( "Input")){
					viewFiled = View.inflate(TravelDocumentsActivity.this, R.layout.task_add_form_edit, null);
					EditText editTextName = (EditText) viewFiled.findViewById(R.id.edt_task_input_name);
					ImageView imageViewIcon = (ImageView) viewFiled.findViewById(R.id.iv_task_input_name);
					// The Keyboard attribute picks the input type; "IdNumber" gets the same type
					// as "Email", and anything unknown gets plain text.
					if("Number".equals(filed.Keyboard)){
						editTextName.setInputType(InputType.TYPE_CLASS_NUMBER);
					}else if("Email".equals(filed.Keyboard)){
						editTextName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}else if("IdNumber".equals(filed.Keyboard)){
						editTextName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}else{
						editTextName.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					editTextName.setHint(filed.Question);
					// The icon is chosen by a substring of the question text: Chinese name, mobile
					// number, ID card, email or address.
					if(filed.Question.contains("中文姓名")){
						imageViewIcon.setImageResource(R.drawable.icon_order_person);
					}else if(filed.Question.contains("手机号码")){
						imageViewIcon.setImageResource(R.drawable.icon_phonenum);
					}else if(filed.Question.contains("身份证")){
						imageViewIcon.setImageResource(R.drawable.icon_idnum);
					}else if(filed.Question.contains("邮箱")){
						imageViewIcon.setImageResource(R.drawable.icon_email);
					}else if(filed.Question.contains("地址")){
						imageViewIcon.setImageResource(R.drawable.icon_address);
					}
					// Write-info mode pre-fills from the record of the current person kind, with
					// the address only for the emergency contact; create-order mode pre-fills from
					// main.
					switch(taskId){
					default:
						break;
					case TASK_WRITE_INFO:
						if(filed.Question.contains("中文姓名")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								editTextName.setText(main.Name);
								break;
							case PERSON_EMERGENCY:
								editTextName.setText(emergency.Name);
								break;
							case PERSON_ADD:
								editTextName.setText(add.Name);
								break;
							}
						}else if(filed.Question.contains("手机号码")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								editTextName.setText(main.Telephone);
								break;
							case PERSON_EMERGENCY:
								editTextName.setText(emergency.Telephone);
								break;
							case PERSON_ADD:
								editTextName.setText(add.Telephone);
								break;
							}
						}else if(filed.Question.contains("身份证")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								editTextName.setText(main.IdNumber);
								break;
							case PERSON_EMERGENCY:
								editTextName.setText(emergency.IdNumber);
								break;
							case PERSON_ADD:
								editTextName.setText(add.IdNumber);
								break;
							}
						}else if(filed.Question.contains("邮箱")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								editTextName.setText(main.Email);
								break;
							case PERSON_EMERGENCY:
								editTextName.setText(emergency.Email);
								break;
							case PERSON_ADD:
								editTextName.setText(add.Email);
								break;
							}
						}else if(filed.Question.contains("地址")){
							switch(personType){
							default:
								break;
							case PERSON_EMERGENCY:
								editTextName.setText(emergency.LivingAddress);
								break;
							}
						}
						break;
					case TASK_CREATE_ORDERS:
						if(filed.Question.contains("中文姓名")){
							editTextName.setText(main.Name);
						}else if(filed.Question.contains("手机号码")){
							editTextName.setText(main.Telephone);
						}else if(filed.Question.contains("身份证")){
							editTextName.setText(main.IdNumber);
						}else if(filed.Question.contains("邮箱")){
							editTextName.setText(main.Email);
						}
						break;
					}
				}else if(filed.Type.equals( "DatePair")){
					// Start and end date pair; both modes pre-fill it from the summary's travel
					// dates as yyyy-MM-dd.
					viewFiled = View.inflate(TravelDocumentsActivity.this, R.layout.task_add_form_date, null);
					final TextView textViewStart = (TextView) viewFiled.findViewById(R.id.tv_task_input_date_start);
					final TextView textViewEnd = (TextView) viewFiled.findViewById(R.id.tv_task_input_date_end);
					ImageView imageViewIcon = (ImageView) viewFiled.findViewById(R.id.iv_task_input_date);
					imageViewIcon.setImageResource(R.drawable.icon_datetime);
					switch(taskId){
					default:
						break;
					case TASK_WRITE_INFO:
						textViewStart.setText(StringUtils.getDateString(summery.TravelBeginDate, "yyyy-MM-dd"));
						textViewEnd.setText(StringUtils.getDateString(summery.TravelEndDate, "yyyy-MM-dd"));
						break;
					case TASK_CREATE_ORDERS:
						textViewStart.setText(StringUtils.getDateString(summery.TravelBeginDate, "yyyy-MM-dd"));
						textViewEnd.setText(StringUtils.getDateString(summery.TravelEndDate, "yyyy-MM-dd"));
						break;
					}
					textViewStart.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The start picker's earliest date is today plus ConstantMatch.day
							// days; its callbacks return false on OK, close and return true on
							// cancel, and give 14 from initDate.
							Calendar c = Calendar.getInstance();
							c.add(Calendar.DAY_OF_YEAR, ConstantMatch.day);
							ProcessUtils.showDateDialog(TravelDocumentsActivity.this, textViewStart, textViewEnd, c, null, true, false, new ProcessUtils.ChoiceDateInterface(){
								@Override
								public boolean onOkClickLister(DatePicker datePicker, DialogInterface dialog) {
									return false;
								}
								
								@Override
								public boolean onCancleClickLister(DatePicker datePicker, DialogInterface dialog) {
									dialog.dismiss();
									return true;
								}
								
								@Override
								public int initDate() {
									return 14;
								}
							});
						}
					});
					textViewEnd.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The end picker needs a start date that StringUtils.getDate can
							// parse, and offers the range from that start to start plus
							// ConstantMatch.mostDay days; otherwise a toast asks for the entry
							// date first.
							String start = textViewStart.getText().toString();
							LogUtils.print("start = " + start);
							Date date = StringUtils.getDate(start);
							if(date != null){
								Calendar calendarStart = new GregorianCalendar();
								calendarStart.setTime(date);
								Calendar calendarEnd = new GregorianCalendar();
								calendarEnd.setTime(date);
								calendarEnd.add(Calendar.DATE, ConstantMatch.mostDay);
								ProcessUtils.showDateDialog(TravelDocumentsActivity.this, textViewEnd, null, calendarStart, calendarEnd, true, true, new ProcessUtils.ChoiceDateInterface(){
									@Override
									public boolean onOkClickLister(DatePicker datePicker, DialogInterface dialog) {
										return false;
									}
									
									@Override
									public boolean onCancleClickLister(DatePicker datePicker, DialogInterface dialog) {
										return false;
									}
									
									@Override
									public int initDate() {
										return 14;
									}
								});
							}else{
								AlertUtils.showToast(TravelDocumentsActivity.this, "请先选择入台时间！");
							}
						}
					});
				}
				llyInput.addView(viewFiled);
			}
			// Keeps the most recently built form page in activity fields so onKeyDown can save it
			// when the hardware back key is pressed.
			TravelDocumentsActivity.this.mActualTask = actualTask;
			TravelDocumentsActivity.this.mLlyInput = llyInput;
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// In write-info mode, leaving a form backwards saves it without validation as
					// unfinished progress and reports RESULT_OK, unless modifying or only checking
					// data.
					if(taskId == TASK_WRITE_INFO && !isModify && !isCheckData){
						saveForm(actualTask, llyInput, false);
						saveWriteInfoData(false);
						setResult(RESULT_OK);
					}
					pushTaskStrak(position);
				}
			});
			next.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Next validates and stores every field, and moves on only if all pass.
					if(saveForm(actualTask, llyInput, true)){
						popTaskStrak(actualTask.Next, position);
					}
				}
			});
			return view;
		}
		
		/**
		 * Walks fields and rows together and writes each value into the records for the current
		 * mode. With isMatch set, each Input must match its Pattern and an ID field must give an
		 * age of at least 18; the first failure shows a message and returns false, leaving earlier
		 * fields already written.
		 */
		public boolean saveForm(final ActualTask actualTask, final LinearLayout llyInput, boolean isMatch){
			int size = actualTask.Fields.size();
			for(int i=0;i<size;i++){
				ActualTask.Filed filed = actualTask.Fields.get(i);
				View viewFiled = llyInput.getChildAt(i);
				if(filed.Type.equals( "Input")){
					EditText editTextName = (EditText) viewFiled.findViewById(R.id.edt_task_input_name);
					String name = editTextName.getText().toString();
					if(isMatch){
						if(!StringUtils.match(filed.Pattern, name)){
							AlertUtils.showToast(TravelDocumentsActivity.this, "请输入正确的" + filed.Question);
							return false;
						}
						String message = "";
						boolean isTips = false;
						// The default branch covers write-info and add-person modes and picks the
						// message by personType, so add-person mode, where personType stays
						// PERSON_MAIN, gets the main-applicant text; create-order mode always
						// does. Other person kinds get no age check.
						switch(taskId){
						default:
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								message = "不能做为主申请人，不好意思，您还未满18岁，只能作为随同亲属同父母前往台湾。";
								isTips =true;
								break;
							case PERSON_EMERGENCY:
								message = "不能做为紧急联络人，不好意思，您还未满18岁。";
								isTips =true;
								break;
							}
							break;
						case TASK_CREATE_ORDERS:
							message = "不能做为主申请人，不好意思，您还未满18岁，只能作为随同亲属同父母前往台湾。";
							isTips =true;
							break;
						}
						// Age is checked only on fields whose question mentions the ID card, and
						// an age under 18 stops the save.
						if(isTips && filed.Question.contains("身份证")){
							long age = StringUtils.getAgeFromIdNum(name);
							LogUtils.print("age = " + age);
							if(age < 18){
								ageMinorTips(message);
								return false;
							}
						}
					}
					switch(taskId){
					default:
						break;
					case TASK_WRITE_INFO:
						// Write-info mode: a name updates the applicant at personId, the order's
						// People entry unless only checking, and the summary name for the main
						// applicant; phone and email reach the summary only for the main
						// applicant. Every value is also stored under the field's DataKey.
						if(filed.Question.contains("中文姓名")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								summery.Name = name;
								break;
							}
							summery.Applicants.get(personId).Name = name;
							if(!isCheckData) PListData.writeOrders.dict.get(dictId).People.get(personId).Name = name;
						}else if(filed.Question.contains("手机号码")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								summery.Telephone = name;
								break;
							}
						}else if(filed.Question.contains("邮箱")){
							switch(personType){
							default:
								break;
							case PERSON_MAIN:
								summery.Email = name;
								break;
							}
						}
						saveDataKey(filed.DataKey, name);
						break;
					case TASK_CREATE_ORDERS:
						// Create-order mode: a name replaces slot 0 of Applicants and People, the
						// main applicant's place, with a fresh LocalId each time, so saving twice
						// replaces the entry rather than adding another.
						if(filed.Question.contains("中文姓名")){
							summery.Name = name;
							WriteOrdersSummery.Add applicants = new WriteOrdersSummery.Add();
							applicants.Name = name;
							if(summery.Applicants.size() > 0) summery.Applicants.remove(0);
							summery.Applicants.add(0, applicants);
							main.Name = name;
							WriteOrders.Dict.People people = new WriteOrders.Dict.People();
							people.Name = name;
							people.LocalId = System.currentTimeMillis() + "";
							if(dict.People.size() > 0) dict.People.remove(0);
							dict.People.add(0, people);
						}else if(filed.Question.contains("手机号码")){
							summery.Telephone = name;
							main.Telephone = name;
						}else if(filed.Question.contains("身份证")){
							main.IdNumber = name;
						}else if(filed.Question.contains("邮箱")){
							summery.Email = name;
							main.Email = name;
						}
						break;
					// Add-person mode writes every Input value to add.Name, so with several inputs
					// the last one wins.
					case TASK_ADD_PERSON:
						add.Name = name;
						break;
					}
				}else if(filed.Type.equals( "DatePair")){
					TextView textViewStart = (TextView) viewFiled.findViewById(R.id.tv_task_input_date_start);
					TextView textViewEnd = (TextView) viewFiled.findViewById(R.id.tv_task_input_date_end);
					Date start = StringUtils.getDate(textViewStart.getText().toString());
					Date end = StringUtils.getDate(textViewEnd.getText().toString());
					// Both dates are required only when validating; an unvalidated save can store
					// null dates.
					if(isMatch){
						if(start == null) {
							AlertUtils.showToast(TravelDocumentsActivity.this, "请选择出发日期！");
							return false;
						}
						if(end == null) {
							AlertUtils.showToast(TravelDocumentsActivity.this, "请选择返回日期！");
							return false;
						}
					}
					switch(taskId){
					default:
						break;
					case TASK_WRITE_INFO:
						// Write-info mode takes the dates only from a field whose question
						// contains the word for date; create-order mode takes them only for the
						// main applicant.
						if(filed.Question.contains("日期")){
							summery.TravelBeginDate = start;
							summery.TravelEndDate = end;
						}
						break;
					case TASK_CREATE_ORDERS:
						if(personType == PERSON_MAIN){
							summery.TravelBeginDate = start;
							summery.TravelEndDate = end;
						}
						break;
					}
				}
			}
			return true;
		}
		
		/**
		 * Hides the keyboard and ends the flow on "EndYes". An Image task opens the overlay
		 * instead of a page; otherwise the next name is registered at position + 1 unless a name
		 * already sits there, and size becomes position + 2, so at position 2 with stack [a, b,
		 * c], going to X gives [a, b, c, X] and size 4.
		 */
		private void popTaskStrak(String next, int position){
			LogUtils.print("<1>position = " + position);
			LogUtils.print("Next = " + next);
			ScreenUtils.hideSoftKeyboard(TravelDocumentsActivity.this);
			if(!"EndYes".equals(next)){
				ActualTask actualTask = ParserPListUtils.getActualTask(plist, next);
				if("Image".equals(actualTask.Type)){
					showPhotoFragment(actualTask, true);
				}else{
					hidePhotoFragment(false);
					if(!taskStepMap.containsValue(position + 1)){
						taskStepMap.put(next, position + 1);
						stepTaskMap.add(position + 1, next);
					}
					size = position + 2;
					// The new step is made current before the pages are rebuilt, so it is the
					// page that sets the progress bar.
					viewPagerProcess.setCurrentItem(position + 1);
					// Rebuilds every page, since getItemPosition returns POSITION_NONE.
					notifyDataSetChanged();
				}
			}else{
				editDone();
			}
		}
		
		/**
		 * At the first page, going back finishes the activity. Otherwise the current page's entry
		 * is removed from both maps, the pager moves to the previous page, and size drops to
		 * position.
		 */
		protected void pushTaskStrak(int position){
			if(position > 0){
				// The step being left is forgotten, so a different answer can lead to another one.
				if(taskStepMap.containsValue(position)){
					taskStepMap.remove(stepTaskMap.get(position));
					stepTaskMap.remove(position);
				}
				viewPagerProcess.setCurrentItem(position - 1);
				size = position;
				notifyDataSetChanged();
			}else{
				finish();
			}
		}
		
		/**
		 * Gives the fragment the image task and every task reached through Next until "EndYes", so
		 * the chain must end there. Its next callback goes to editDone, which means an image chain
		 * finishes the whole flow, and update removes the matching item from this person's
		 * UploadedTaskItems.
		 */
		private void showPhotoFragment(final ActualTask actualTask, boolean isAnimation){
			fragment.clearActualTask();
			String next = actualTask.Next;
			fragment.addActualTask(actualTask);
			// Hand every task of the image chain to the photo fragment
			while(!"EndYes".equals(next)){
				ActualTask task = ParserPListUtils.getActualTask(plist, next);
				fragment.addActualTask(task);
				next = task.Next;
			}
			fragment.setSaveAddressId(orderId, orderIndex, mainPersonName);
			fragment.initTaskData();
			fragment.setPhotoInterface(new PhotoFragment.PhotoInterface(){
				@Override
				public void back() {
					quitePhotoFragment();
				}
				
				@Override
				public void next() {
					editDone();
				}
				
				@Override
				public void update(String key) {
					PListData.writeOrders.dict.get(dictId).People.get(personId).UploadedTaskItems.remove(StringUtils.getEndString(key));
				}
			});
			photoView.setVisibility(View.VISIBLE);
			if(isAnimation){
				photoView.startAnimation(AnimationUtils.loadAnimation(TravelDocumentsActivity.this, R.anim.in_from_right));
			}
		}
	}
	
	/**
	 * Sub-flow shown in the front view that collects one emergency contact or one relative from
	 * its own plist. Answers go straight into emergency or into a lazily created taskAdd, and
	 * people gets its name and LocalId; on "EndYes" the person is added to the in-memory order and
	 * the front view is hidden.
	 */
	class AddTaskAdapter extends PagerAdapter{
		private int size = 1;
		private Map<String, Integer> taskStepMap = new HashMap<String, Integer>();
		private List<String> stepTaskMap = new ArrayList<String>();
		private LayoutInflater mLayoutInflater;
		private NSDictionary plist;
		private ViewPager viewPager;
		private WritePersonAdd taskAdd;
		private WriteOrders.Dict.People people = new WriteOrders.Dict.People();
		
		public AddTaskAdapter(String addTaskPListName, ViewPager viewPager){
			this.viewPager = viewPager;
			mLayoutInflater = LayoutInflater.from(TravelDocumentsActivity.this);
			LogUtils.defaultLog("addTaskPListName = " + addTaskPListName);
			// ".plist" is appended here because the CustomId holds a bare name, while
			// TaskAdapter's name comes from the intent with its extension.
			plist = ParserPListUtils.getNSDictionary(addTaskPListName + ".plist");
			TaskHead head = ParserPListUtils.getTaskHead(plist);
			setTitleString(head.NavTitle);
			taskStepMap.put(head.Entry, 0);
			stepTaskMap.add(head.Entry);
		}
		
		@Override
		public int getCount(){
			return size;
		}
		
		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1){
			return arg0 == ((View)arg1);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position){
			View view = updateUi(position);
			container.addView(view);
			return view;
		}
		
		/**
		 * Only input and options tasks are supported here; other types, or an empty name, give a
		 * blank View.
		 */
		private View updateUi(final int position){
			LogUtils.print("addPosition = " + position);
			View view = null;
			String action = stepTaskMap.get(position);
			LogUtils.defaultLog("addTaskName = " + action);
			if(TextUtils.isEmpty(action)){
				view = new View(TravelDocumentsActivity.this);
			}else{
				ActualTask actualTask = ParserPListUtils.getActualTask(plist, action);
				view = initView(actualTask, position);
			}
			return view;
		}
		
		private View initView(final ActualTask actualTask, final int position){
			View view;
			int taskId = ParserPListUtils.getTypeIdOfTask(actualTask.Type);
			switch(taskId){
			case PListValue.Type.TYPE_INPUT:
				view = initEditView(actualTask, position);
				break;
			case PListValue.Type.TYPE_OPTIONS:
				view = initOptionsView(actualTask, position);
				break;
			default:
				view = new View(TravelDocumentsActivity.this);
				break;
			}
			return view;
		}
		
		/**
		 * The keyboard is shown and the field focused as soon as the page is built.
		 */
		private View initEditView(final ActualTask actualTask, final int position){
			ScreenUtils.showSoftKeyboard();
			View view = mLayoutInflater.inflate(R.layout.task_add_edit, null);
			Button back = (Button) view.findViewById(R.id.btn_task_add_edit_back);
			final EditText editText = (EditText) view.findViewById(R.id.edt_task_add_edit_e);
			Button sure = (Button) view.findViewById(R.id.btn_task_add_edit_sure);
			editText.setHint(actualTask.Hint);
			editText.requestFocus();
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ScreenUtils.hideSoftKeyboard(TravelDocumentsActivity.this);
					pushTaskStrak(position);
				}
			});
			sure.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ScreenUtils.hideSoftKeyboard(TravelDocumentsActivity.this);
					String name = editText.getText().toString();
					// Blank or whitespace-only input is refused with a toast.
					if(name == null || TextUtils.isEmpty(name.trim())){
						AlertUtils.showToast(TravelDocumentsActivity.this, "输入的内容不能为空");
						return;
					}
					// The field named by DataKey is set on emergency or on taskAdd; a Name step
					// also fills the pending People entry with a new LocalId.
					if("Emergency".equals(actualTask.TaskPerson)){
						ReflectionUtils.setFieldValue(emergency, actualTask.DataKey, name);
						if("Name".equals(actualTask.DataKey) ){
							people.Name = name;
							people.LocalId = System.currentTimeMillis() + "";
						}
					}else if("Add".equals(actualTask.TaskPerson)){
						initAddObject();
						ReflectionUtils.setFieldValue(taskAdd, actualTask.DataKey, name);
						if("Name".equals(actualTask.DataKey)){
							people.Name = name;
							people.LocalId = System.currentTimeMillis() + "";
							if(emergency != null){
								// Only a warning: the flow still continues when a relative has the
								// emergency contact's name.
								if(name.equals(emergency.Name))tipsSameName();
							}
						}
					}
					popTaskStrak(actualTask.Next, position);
				}
			});
			return view;
		}
		
		/**
		 * Unlike TaskAdapter's options page, this one has no title bar and stores the option's
		 * Name, not its Value, under DataKey.
		 */
		private View initOptionsView(final ActualTask actualTask, final int position){
			View view = mLayoutInflater.inflate(R.layout.task_add_options, null);
			view.findViewById(R.id.include).setVisibility(View.GONE);
			TextView textViewName = (TextView) view.findViewById(R.id.tv_task_options_question);
			textViewName.setText(actualTask.Question);
			GridView gridView = (GridView) view.findViewById(R.id.gv_task_options);
			BaseSimpleGridAdapter<ActualTask.Option> adapter = new BaseSimpleGridAdapter<ActualTask.Option>(TravelDocumentsActivity.this, actualTask.Options, R.layout.task_options_item, new String[] { "Name" }, new int[] { R.id.btn_task_options_item });
			adapter.setDataBinderLocation(new BaseSimpleGridAdapter.DataBinderLocation(){
				@Override
				public Object getDataValue(View view, final Object data, final int opition){
					switch(view.getId()){
					default:
						return "";
					case R.id.btn_task_options_item:
						view.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								String name = actualTask.Options.get(opition).Name;
								if("Emergency".equals(actualTask.TaskPerson)){
									ReflectionUtils.setFieldValue(emergency, actualTask.DataKey, name);
								}else if("Add".equals(actualTask.TaskPerson)){
									initAddObject();
									ReflectionUtils.setFieldValue(taskAdd, actualTask.DataKey, name);
								}
								popTaskStrak(actualTask.Options.get(opition).Next, position);
							}
						});
						return data!=null?((ActualTask.Option)data).Name:"";
					}
				}
			});
			gridView.setAdapter(adapter);
			return view;
		}
		
		/**
		 * Creating taskAdd here is what marks the sub-flow as a relative rather than an emergency
		 * contact when popTaskStrak reaches "EndYes".
		 */
		private void initAddObject(){
			if(taskAdd == null) taskAdd = new WritePersonAdd();
		}
		
		private void tipsSameName(){
			AlertUtils.showDialogNo(TravelDocumentsActivity.this, 0, "随同亲属不能做为紧急联系人，紧急联系人必须是您在大陆的其它亲属。", "好", new AlertUtils.OnClickListenerDialog(){
				@Override
				public void onClick(Dialog dialog, View view, String info){
					dialog.dismiss();
				}
			});
		}
		
		/**
		 * Moves forward like TaskAdapter but always inserts without checking what is already at
		 * position + 1.
		 */
		private void popTaskStrak(String next, int position) {
			LogUtils.print("<1>position = " + position);
			LogUtils.print("Next = " + next);
			if(!"EndYes".equals(next)){
				taskStepMap.put(next, position + 1);
				stepTaskMap.add(position + 1, next);
				size = position + 2;
				notifyDataSetChanged();
				viewPager.setCurrentItem(position + 1);
			}else{
				// For a relative, the same summary entry goes to relation and Applicants and the
				// record to addList, with People appended last, keeping the offset of 2; e.g. with
				// main, emergency and one relative, the next relative lands at People index 3 and
				// addList index 1. Otherwise the emergency contact is inserted at index 1 of
				// Applicants and People.
				if(taskAdd != null){
					addList.add(taskAdd);
					WriteOrdersSummery.Add addObject = new WriteOrdersSummery.Add();
					addObject.Name = taskAdd.Name;
					addObject.Relationship = taskAdd.RelationshipWithMainApplier;
					relation.add(addObject);
					summery.Applicants.add(addObject);
					dict.People.add(people);
				}else if(emergency != null){
					WriteOrdersSummery.Add emergencyAdd = new WriteOrdersSummery.Add();
					emergencyAdd.Name = emergency.Name;
					emergencyAdd.Relationship = emergency.RelationshipWithMainApplier;
					summery.Applicants.add(1, emergencyAdd);
					dict.People.add(1, people);
				}
				// The main pager is refreshed so the custom step's list and add button reflect the
				// new person.
				adapter.notifyDataSetChanged();
				hideFrontView();
			}
		}
		
		/**
		 * At the first page this does nothing. Entries past the new size stay in the lists, and a
		 * later popTaskStrak inserts in front of them.
		 */
		private void pushTaskStrak(int position){
			if(position > 0){
				viewPager.setCurrentItem(position - 1);
				size = position;
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Lists added people with a delete button that keeps the shared structures in step: a relative
	 * at position p is removed from relation and addList at p and from Applicants and People at p
	 * + 2, e.g. p = 1 removes People index 3. Removing the emergency contact replaces emergency
	 * with a blank record and drops index 1.
	 */
	public class RelationAdapter extends BaseAdapter {
		public static final int EMERGENCY = 0;
		public static final int RELATION = 1;
		private ArrayList<WriteOrdersSummery.Add> relation;
		private int type;
		
		public RelationAdapter(ArrayList<WriteOrdersSummery.Add> relation, int type) {
			this.relation = relation;
			this.type = type;
		}
		
		@Override
		public int getCount() {
			return relation.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView,
			ViewGroup parent) {
			Button relationView;
			Button delete;
			TextView name;
			// A recycled row keeps its child views as tags keyed by their ids, so they are looked
			// up only once.
			if (convertView == null) {
				convertView = View.inflate(TravelDocumentsActivity.this,
						R.layout.task_add_item, null);
				relationView = (Button) convertView.findViewById(R.id.btn_task_add_re);
				delete = (Button) convertView.findViewById(R.id.btn_task_add_delete);
				name = (TextView) convertView.findViewById(R.id.tv_task_add_name);
				convertView.setTag(R.id.btn_task_add_re, relationView);
				convertView.setTag(R.id.btn_task_add_delete, delete);
				convertView.setTag(R.id.tv_task_add_name, name);
			} else {
				relationView = (Button) convertView
						.getTag(R.id.btn_task_add_re);
				delete = (Button) convertView.getTag(R.id.btn_task_add_delete);
				name = (TextView) convertView.getTag(R.id.tv_task_add_name);
			}
			relationView.setText(relation.get(position).Relationship);
			name.setText(relation.get(position).Name);
			// The listener is set on every bind so it holds the row's current position.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (type) {
					default:
						break;
					case RELATION:
						relation.remove(position);
						addList.remove(position);
						summery.Applicants.remove(position + 2);
						dict.People.remove(position + 2);
						break;
					case EMERGENCY:
						relation.remove(position);
						emergency = new WritePersonEmergency();
						summery.Applicants.remove(1);
						dict.People.remove(1);
						break;
					}
					// The main pager is refreshed as well, so the custom page is rebuilt and shows
					// the add button again when needed.
					notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Both fields are set by initFormView and read by onKeyDown.
	 */
	private ActualTask mActualTask;
	
	private LinearLayout mLlyInput;
	
	/**
	 * Results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
	/**
	 * Back is handled in order: inside the photo overlay its front layer closes first, then its
	 * pager returns to the first item, then the overlay itself is left; next the add front view
	 * closes; in write-info mode the current form is saved unvalidated and the activity finishes.
	 * Each of these returns without calling super, so the default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(photoView.getVisibility() == View.VISIBLE){
				if(fragment.getLayoutFront().getVisibility() == View.VISIBLE){
					fragment.hideTheFrontView(false);
				}else{
					if(fragment.getViewPager().getCurrentItem() > 0){
						fragment.setCurrentItem(0);
					}else{
						quitePhotoFragment();
					}
				}
				return false;
			}
			if(layoutFront.getVisibility() == View.VISIBLE){
				hideFrontView();
				return false;
			}
			// Each check guards a value that may not exist yet, such as when no form page has been
			// built; when any fails, super handles the key.
			if(taskId == TASK_WRITE_INFO && adapter!=null && mActualTask!=null && mLlyInput!=null && !isModify && !isCheckData){
				adapter.saveForm(mActualTask, mLlyInput, false);
				saveWriteInfoData(false);
				setResult(RESULT_OK);
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fixed page name handed to the base activity.
	 */
	@Override
	public String getPageName(){
		return "填写资料";
	}
}
