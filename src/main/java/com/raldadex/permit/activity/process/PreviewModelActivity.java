/*
 * Shows a read-only preview of one person's saved travel-document data for an order, and lets the
 * user open the editor or the photo checker from it. initData reads the ids from the Intent.
 * initUiData then walks the task plist from its entry to "EndYes", reading each answer by
 * reflection from the person record chosen by personType, and collects text rows, yes/no rows and
 * photo cells. initTextView and initGridView render those lists, so they must run after
 * initUiData, and the whole chain runs again when an edit comes back with RESULT_OK. Image tasks
 * are also copied into the static PhotoCheckActivity.listTaskData. isNeedUpdate makes finish
 * report RESULT_OK once either child activity has returned.
 */
package com.raldadex.permit.activity.process;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.adapter.BaseSimpleGridAdapter;
import com.raldadex.permit.bean.ActualPhoto;
import com.raldadex.permit.bean.ActualText;
import com.raldadex.permit.bean.PhotoCheck;
import com.raldadex.permit.imageloader.SDImageLoader;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.ActualTask;
import com.raldadex.permit.plist.structure.PListValue;
import com.raldadex.permit.plist.structure.TaskHead;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.plist.structure.WritePersonAdd;
import com.raldadex.permit.plist.structure.WritePersonEmergency;
import com.raldadex.permit.plist.structure.WritePersonMain;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.ReflectionUtils;
import com.raldadex.permit.utils.StringUtils;
import com.raldadex.permit.view.ScreenUtils;
import com.raldadex.permit.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.LogUtils;

/**
 * 预览模式
 */
public class PreviewModelActivity extends FishBaseActivity {
	// 传过来的类型，写资料还是自检
	public static final String CHECK_ORDER_FROM = "check_order_from";
	/**
	 * Values for CHECK_ORDER_FROM; any value other than FROM_CHECK lets the text rows open the
	 * edit prompt.
	 */
	public static final int FROM_WRITE = 1;
	public static final int FROM_CHECK = 2;

	@FindViewById(id = R.id.gv_pm_options)
	private GridView gridView;
	@FindViewById(id = R.id.lly_pm_include)
	private LinearLayout llyInclude;

	/**
	 * Chooses which one of main, emergency or add is loaded and read; the other two stay null.
	 */
	private int personType = 0;
	public static final int PERSON_MAIN = 0;
	public static final int PERSON_EMERGENCY = 1;
	public static final int PERSON_ADD = 2;
	public static final String TASK_ORDER_ID = "task_order_id";
	public static final String MAIN_PERSON_NAME = "main_person_name";
	public static final String TASK_ORDER_ID_INDEX = "task_order_id_index";
	public static final String TASK_PLIST_NAME = "task_name";
	public static final String TASK_SAVE_ORDER_ID = "task_save_order_id";
	public static final String TASK_SAVE_ORDER_INDEX = "task_save_order_index";
	public static final String TASK_SAVE_ORDER_PERSON_TYPE = "task_save_order_person_type";

	/**
	 * Kept distinct from TASK_REQUEST_WRITE_CODE so onActivityResult can tell the photo checker's
	 * return from the editor's.
	 */
	private static final int PHOTOCHECKACTIVITY = 1;
	public static final int TASK_REQUEST_WRITE_CODE = 2;

	private String mainPersonName = "";
	private String taskPListName = "";
	private String orderId = "";
	private String orderIndex = "";

	private BaseSimpleGridAdapter<ActualPhoto> adapter;
	/**
	 * Filled by initUiData; listImage is the grid adapter's backing list, so grid positions index
	 * straight into it.
	 */
	private List<ActualPhoto> listImage = new ArrayList<ActualPhoto>();
	private List<ActualText> listText = new ArrayList<ActualText>();
	private ArrayList<ActualTask> listTaskData = new ArrayList<ActualTask>();
	private NSDictionary plist;
	private WriteOrders.Dict dict;
	private WritePersonMain main;
	private WritePersonEmergency emergency;
	private WritePersonAdd add;
	/**
	 * Not used here except to be passed on unchanged to PhotoCheckActivity.
	 */
	private boolean isUploadNow = false;
	private int fromId = FROM_CHECK;
	private boolean isNeedUpdate = false;

	/**
	 * dictId selects an entry of PListData.writeOrders.dict and dictIndex selects a person in that
	 * entry's People list.
	 */
	public int dictId;
	public int dictIndex;
	/**
	 * Maps a photo key, with StringUtils.deleteEnd applied, to its error message; it can be null
	 * when nothing is stored for the attId.
	 */
	private HashMap<String, String> errorMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopLeftView(R.drawable.btn_back);
		setTitleBarColor(R.color.fish_title_bar);
		addCenterView(R.layout.preview_model, PreviewModelActivity.class);
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		isUploadNow = getIntent().getBooleanExtra("is_upload_now", false);
		// Order matters: the ids from initData feed initUiData, whose lists the two renderers
		// read.
		initData();
		initUiData();
		initTextView();
		initGridView();
	}

	/**
	 * Only the confirm button opens the editor; cancel just closes the dialog.
	 */
	private void selectDataTips() {
		AlertUtils.showDialog(this, 0,
				"修改后之前保存的资料将被覆盖，确定要修改资料吗？", "取消", "确定",
				new AlertUtils.OnClickListenerDialog() {
					@Override
					public void onClick(Dialog a, View v, String editText) {
						a.dismiss();
					}
				}, new AlertUtils.OnClickListenerDialog() {
					@Override
					public void onClick(Dialog a, View v, String editText) {
						// 跳转到资料填写页面
						jumpToTravlDoct();
						a.dismiss();
					}
				}, false);
	}

	// 初始化数据
	private void initData() {
		// Missing extras fall back to FROM_CHECK (editing blocked), index 0 and PERSON_MAIN;
		// missing string extras become null.
		fromId = getIntent().getIntExtra(CHECK_ORDER_FROM, FROM_CHECK);
		dictId = getIntent().getIntExtra(TASK_ORDER_ID, 0);
		dictIndex = getIntent().getIntExtra(TASK_ORDER_ID_INDEX, 0);
		mainPersonName = getIntent().getStringExtra(MAIN_PERSON_NAME);
		orderId = getIntent().getStringExtra(TASK_SAVE_ORDER_ID);
		orderIndex = getIntent().getStringExtra(TASK_SAVE_ORDER_INDEX);
		personType = getIntent().getIntExtra(TASK_SAVE_ORDER_PERSON_TYPE, PERSON_MAIN);
		taskPListName = getIntent().getStringExtra(TASK_PLIST_NAME);
	}

	private void initUiData() {
		// 获取当前的写资料的数据
		dict = PListData.writeOrders.dict.get(dictId);

		String attId = dict.People.get(dictIndex).AttId;
		// The person at index 1 takes its errors from the "ec" key instead of its own AttId.
		if (dictIndex == 1) {
			attId = "ec";
		}
		errorMap = dict.Errors.get(attId);

		// A personType outside 0 to 2 loads no record, and every field read below then works on
		// null.
		switch (personType) {
		case PERSON_MAIN:
			main = ParserPListUtils.getWritePersonMain(orderId, orderIndex);
			break;
		case PERSON_EMERGENCY:
			emergency = ParserPListUtils.getWritePersonEmergency(orderId,
					orderIndex);
			break;
		case PERSON_ADD:
			add = ParserPListUtils.getWritePersonAdd(orderId, orderIndex);
			break;
		}

		LogUtils.defaultLog("taskPListName = " + taskPListName);
		// 获取任务plist的数据
		plist = ParserPListUtils.getNSDictionary(taskPListName);
		// 解析头数据
		TaskHead taskHead = ParserPListUtils.getTaskHead(plist);
		// 修改标题
		setTitleString(taskHead.NavTitle);
		// 解析入口
		String nextTask = taskHead.Entry;
		// Both the shared static list and the local lists are cleared, so a rebuild after editing
		// replaces the rows instead of appending to them.
		PhotoCheckActivity.listTaskData.clear();
		// 解析任务的数据
		listTaskData.clear();
		listImage.clear();
		listText.clear();
		// 遍历任务，不停循环
		while (!"EndYes".equals(nextTask)) {
			LogUtils.print("next = " + nextTask);
			// 获取单个任务
			ActualTask task = ParserPListUtils.getActualTask(plist, nextTask);
			listTaskData.add(task);
			// Default successor; the option and boolean cases overwrite it.
			nextTask = task.Next;

			switch (ParserPListUtils.getTypeIdOfTask(task.Type)) {
			case PListValue.Type.TYPE_FORM:
				for (ActualTask.Filed f : task.Fields) {
					getFormValue(f.DataKey);
					listText.add(new ActualText(f.Question,
							getFormValue(f.DataKey), null));
				}

				break;
			case PListValue.Type.TYPE_OPTIONS:

				// Returns {display text, next key}; the fallback {"", "EndYes"} ends the walk
				// after this question.
				String[] titleAndName = getOptionTitle(task);
				listText.add(new ActualText(changeName(task.Question),
						titleAndName[0], null));
				nextTask = titleAndName[1];
				break;

			case PListValue.Type.TYPE_BOOLEAN:

				Boolean bool = getBooleanValue(task);
				listText.add(new ActualText(changeName(task.Question), null,
						bool));
				// An unanswered question follows the No branch.
				if (bool != null && bool) {
					nextTask = task.NextYes;
				} else {
					nextTask = task.NextNo;
				}
				break;
			case PListValue.Type.TYPE_IMAGE:
				// The state comes from the order's progress. States 3 and 4 are drawn as failed,
				// but only when a message exists for this photo: for example, progress state 3
				// with an empty message becomes 2, and 4 becomes 5, so the cell shows as passed.
				int state = ProcessUtils.getPhotoState(dict.Progress);
				String message = "";
				if (errorMap != null) {
					// The key may be missing from the map; TextUtils.isEmpty treats the resulting
					// null as empty.
					message = errorMap.get(StringUtils.deleteEnd(task.DataKey));
				}
				LogUtils.print("state = " + state + ", message = " + message);
				switch (state) {
				case 3:
					if (TextUtils.isEmpty(message)) {
						state = 2;
					}
					break;
				case 4:
					if (TextUtils.isEmpty(message)) {
						state = 5;
					}
					break;
				default:
					break;
				}

				// The file path is the person's order folder with the task's DataKey appended.
				ActualPhoto photo = new ActualPhoto(
						ProcessUtils.getOrdersPersonPath(orderId, orderIndex)
								+ task.DataKey,
						changeName(task.Question), state, message);
				listImage.add(photo);
				// The same ActualPhoto object goes into both lists, in the same order, so grid
				// positions line up with the shared list.
				PhotoCheckActivity.listTaskData.add(new PhotoCheck(task, photo));
				break;
			}// end switch
		}// while

	}

	private void initTextView() {
		// Cleared so that a rebuild does not duplicate rows.
		llyInclude.removeAllViews();
		for (ActualText t : listText) {
			View view;
			// fact is null for form and option rows, and also for an unanswered boolean, which is
			// therefore drawn as a text row with no info.
			if (t.fact == null) {
				// 文字
				view = View.inflate(this, R.layout.perview_model_infoitem, null);
				TextView name = (TextView) view
						.findViewById(R.id.tv_pm_infoname);
				TextView info = (TextView) view.findViewById(R.id.tv_pm_info);
				name.setText(t.title);
				info.setText(t.info);
			} else {
				// 布尔值
				view = View.inflate(this, R.layout.perview_model_booleanitem,
						null);
				TextView name = (TextView) view
						.findViewById(R.id.tv_pm_booleanname);
				ImageView info = (ImageView) view
						.findViewById(R.id.iv_pm_booleanicon);
				name.setText(t.title);
				if (t.fact) {
					info.setImageResource(R.drawable.icon_yes);
				} else {
					info.setImageResource(R.drawable.icon_no);
				}
			}

			// Every row, whatever its kind, leads to the same edit prompt.
			view.findViewById(R.id.rly_pm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (fromId != PreviewModelActivity.FROM_CHECK) {
								selectDataTips();
							} else {
								AlertUtils.showToast(PreviewModelActivity.this,
										"资料审核中，暂时无法修改！");
							}
						}
					});

			llyInclude.addView(view);
		}
	}

	private void initGridView() {
		// Keys and view ids pair up by position; the location binder below draws each view itself.
		adapter = new BaseSimpleGridAdapter<ActualPhoto>(this, listImage,
				R.layout.preview_model_item, new String[] { "path", "name",
						"line", "state", "failed", "perant" }, new int[] {
						R.id.iv_pm_thumb, R.id.tv_pm_name, R.id.iv_pm_line,
						R.id.iv_pm_tick, R.id.tv_pm_failed, R.id.rly_pm_image });
		adapter.setDataBinderLocation(new BaseSimpleGridAdapter.DataBinderLocation() {
			@Override
			public Object getDataValue(View view, Object data, int opition) {

				switch (view.getId()) {
				case R.id.rly_pm_image:
					// Square cells a third of the screen wide minus 2 px; on a 1080 px screen that
					// is 358 × 358.
					view.setLayoutParams(new RelativeLayout.LayoutParams(
							ScreenUtils.getScreenWidth() / 3 - 2,
							ScreenUtils.getScreenWidth() / 3 - 2));
					break;
				case R.id.iv_pm_line:
					// opition is the cell position and indexes listImage directly.
					switch (listImage.get(opition).state) {
					case 3:
					case 4:
						view.setBackgroundColor(getResources().getColor(
								R.color.fish_trip_red));
						break;
					default:
						view.setBackgroundColor(getResources().getColor(
								R.color.fish_trip_blue));
						break;
					}
					break;
				case R.id.iv_pm_thumb:
					String path = listImage.get(opition).path;
					// Images whose path ends in "Signature" are loaded with the extra
					// Constant.TaskName.SpecialTask.showDegree argument.
					if ("Signature".equals(StringUtils.getEndString(path))) {
						SDImageLoader.getInstance().displayImageUpdate(path,
								(ImageView) view, Constant.defaultBitmapSize, Constant.TaskName.SpecialTask.showDegree);
					} else {
						SDImageLoader.getInstance().displayImageUpdate(path,
								(ImageView) view, Constant.defaultBitmapSize);
					}
					break;
				case R.id.iv_pm_tick:
					switch (listImage.get(opition).state) {
					case 3:
					case 4:
						((ImageView) view).setImageResource(R.drawable.icon_grid_i);
						break;
					default:
						((ImageView) view).setImageResource(R.drawable.icon_grid_yes);
						break;
					}
					break;
				case R.id.tv_pm_failed:
					switch (listImage.get(opition).state) {
					case 3:
					case 4:
						view.setVisibility(View.VISIBLE);
						break;
					default:
						view.setVisibility(View.GONE);
						break;
					}
					break;
				case R.id.tv_pm_name:
					((TextView) view).setText(listImage.get(opition).name);
					break;
				}
				return "";
			}
		});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returning true tells SimpleAdapter the view is handled, which skips its default
				// text and image binding.
				return true;
			}
		});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PreviewModelActivity.this,
						PhotoCheckActivity.class);
				intent.putExtra("the_person_name", mainPersonName);
				intent.putExtra("is_upload_now", isUploadNow);
				intent.putExtra(TASK_ORDER_ID, dictId);
				intent.putExtra(TASK_ORDER_ID_INDEX, dictIndex);
				// The position is valid for PhotoCheckActivity.listTaskData as well, because both
				// lists were filled in step.
				intent.putExtra("task_picture_index", position);
				startActivityForResult(intent, PHOTOCHECKACTIVITY);
			}
		});
	}

	private String[] getOptionTitle(ActualTask task) {
		// This default is returned when there is no record, no options, an empty value or an
		// exception.
		String[] t = new String[] { "", "EndYes" };
		try {
			Object object = null;
			switch (personType) {
			case PERSON_MAIN:
				object = ReflectionUtils.getFieldValue(main, task.DataKey);
				break;
			case PERSON_EMERGENCY:
				object = ReflectionUtils.getFieldValue(emergency, task.DataKey);
				break;
			case PERSON_ADD:
				object = ReflectionUtils.getFieldValue(add, task.DataKey);
				break;
			}

			if (object != null && task.Options != null) {
				String value = object + "";
				LogUtils.print("value = " + value);
				if (!TextUtils.isEmpty(value)) {
					int size = task.Options.size();
					for (int i = 0; i < size; i++) {
						ActualTask.Option o = task.Options.get(i);
						// The last option is a catch-all. With options A, B, Other and a stored
						// value "X", the result is {"X", Other.Next}. A value equal to the last
						// option's Value falls through to the match below and shows that option's
						// Name.
						if (i == size - 1) {
							if (!value.equals(o.Value)) {
								t[0] = value;
								t[1] = o.Next;
								return t;
							}
						}
						if (value.equals(o.Value)) {
							t[0] = o.Name;
							t[1] = o.Next;
							return t;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}

		return t;
	}

	private Boolean getBooleanValue(ActualTask task) {
		// Stays null when no record is loaded, when the field is null, or when the cast fails and
		// the exception is logged.
		Boolean bool = null;
		try {
			switch (personType) {
			case PERSON_MAIN:
				bool = (Boolean) ReflectionUtils.getFieldValue(main,
						task.DataKey);
				break;
			case PERSON_EMERGENCY:
				bool = (Boolean) ReflectionUtils.getFieldValue(emergency,
						task.DataKey);
				break;
			case PERSON_ADD:
				bool = (Boolean) ReflectionUtils.getFieldValue(add,
						task.DataKey);
				break;
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}

		return bool;
	}

	/**
	 * Nothing is caught here, so every form field must be non-null; a null makes toString throw
	 * into initUiData.
	 */
	private String getFormValue(String key) {
		String value = "";
		switch (personType) {
		case PERSON_MAIN:
			value = ReflectionUtils.getFieldValue(main, key).toString();
			break;
		case PERSON_EMERGENCY:
			value = ReflectionUtils.getFieldValue(emergency, key).toString();
			break;
		case PERSON_ADD:
			value = ReflectionUtils.getFieldValue(add, key).toString();
			break;
		}
		return value;
	}

	private String changeName(String str) {
		return ProcessUtils.changeName(mainPersonName, str);
	}

	@Override
	public String getPageName() {
		return "预览模式";
	}

	private void jumpToTravlDoct() {
		// dictIndex 0 maps to the main person, 1 to the emergency contact and any other index to
		// an added person.
		int index = PERSON_ADD;
		switch (dictIndex) {
		case 0:
			index = PERSON_MAIN;
			break;
		case 1:
			index = PERSON_EMERGENCY;
			break;
		}
		Intent intent = new Intent(PreviewModelActivity.this,
				TravelDocumentsActivity.class);
		intent.putExtra(TASK_PLIST_NAME, taskPListName);
		intent.putExtra("task_type_now_doing", TravelDocumentsActivity.TASK_WRITE_INFO);
		intent.putExtra(TASK_SAVE_ORDER_ID, orderId);
		intent.putExtra(TASK_SAVE_ORDER_INDEX, orderIndex);

		// The name sent is the one from the order's People entry, not mainPersonName.
		intent.putExtra(PreviewModelActivity.MAIN_PERSON_NAME,
				dict.People.get(dictIndex).Name);

		intent.putExtra("task_save_order_index_id", dictId);
		intent.putExtra("task_save_order_person", dictIndex);
		intent.putExtra(TASK_SAVE_ORDER_PERSON_TYPE, index);

		intent.putExtra(TASK_SAVE_ORDER_PERSON_TYPE, index);
		intent.putExtra("check_the_data", fromId == FROM_CHECK);
		intent.putExtra("is_modify", true);
		startActivityForResult(intent, TASK_REQUEST_WRITE_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only a saved edit triggers a full rebuild; failures are just logged.
		case TASK_REQUEST_WRITE_CODE:
			switch (resultCode) {
			case RESULT_OK:
				try {
					isNeedUpdate = true;
					initUiData();
					initTextView();
					initGridView();
				} catch (Exception e) {
					LogUtils.defaultLog(e);
				}
				break;
			}

			break;
		// Whatever the result code, the grid is redrawn from the existing listImage objects.
		case PHOTOCHECKACTIVITY:
			try {
				isNeedUpdate = true;
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
			break;
		}
	}

	@Override
	public void finish() {
		// When no child activity has returned, the caller receives the default result.
		if (isNeedUpdate) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
