/*
 * Base activity that binds annotated view fields by reflection each time content is set. It also
 * implements click, long-click, item and network listener interfaces with empty handlers for
 * subclasses to override. After any setContentView overload, it finds the class directly below
 * BaseActivity in the hierarchy. For each field on that class marked with FindViewById, it looks
 * up the view by id, stores it in the field and registers this activity as the listener the
 * annotation asks for. Only fields declared on that one class are bound this way; fields of deeper
 * subclasses are not scanned.
 */
package quabelia.architecture.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.network.NetworkRequestListener;
import quabelia.architecture.utils.LogUtils;

public class BaseActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener,
		NetworkRequestListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initBaseView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initBaseView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initBaseView();
	}

	private void initBaseView() {
		Class<?> c = getSuperClassDirectBase();
		initFindViewById(c);
	}

	/**
	 * Walks up from the runtime class until the next superclass is BaseActivity. For example,
	 * HomeActivity extends AppActivity extends BaseActivity yields AppActivity, which requires the
	 * runtime class to be a proper subclass.
	 */
	private Class<?> getSuperClassDirectBase() {
		Class<?> c = getClass();
		Class<?> base = BaseActivity.class;
		while (base != c.getSuperclass()) {
			c = c.getSuperclass();
		}
		return c;
	}

	// 注解方式调用
	public void initFindViewById(Class<?> c) {
		ArrayList<Field> listFields = getFieldFindViewByIdByClass(c);
		if (listFields == null || listFields.size() == 0) {
			return;
		}
		for (Field field : listFields) {
			FindViewById findViewById = field
					.getAnnotation(FindViewById.class);
			if (findViewById == null) {
				continue;
			}
			// Lets private fields be read and written.
			field.setAccessible(true);
			try {
				View view = findViewById(findViewById.id());
				if (view != null) {
					// A view that is not found leaves the field untouched, yet setClickable still
					// runs on whatever the field already holds.
					field.set(this, view);
				}
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
			// 点击事件等设置
			setClickable(field, findViewById);
		}
	}

	/**
	 * Returns null for a null class or one with no declared fields, and a possibly empty list
	 * otherwise. Only the class's own declared fields of any access level are included, not
	 * inherited ones.
	 */
	private ArrayList<Field> getFieldFindViewByIdByClass(Class<?> c) {
		ArrayList<Field> listField = null;
		if (c == null) {
			return listField;
		}
		Field[] fields = c.getDeclaredFields();
		if (fields == null || fields.length == 0) {
			return listField;
		}
		listField = new ArrayList<Field>();
		for (Field field : fields) {
			FindViewById findViewById = field
					.getAnnotation(FindViewById.class);
			// 是否被注释
			if (findViewById == null) {
				continue;
			}
			listField.add(field);
		}
		return listField;
	}

	/**
	 * Same binding, but it searches inside the given view group and scans the class passed in.
	 * Values are written to this activity, so c must be a class this activity is an instance of;
	 * otherwise set throws, and the exception is only logged.
	 */
	public void initFindViewById(ViewGroup viewGroup, Class<?> c) {
		if (viewGroup == null || c == null) {
			return;
		}
		ArrayList<Field> listFields = getFieldFindViewByIdByClass(c);
		if (listFields == null) {
			return;
		}
		for (Field field : listFields) {
			FindViewById findViewById = field
					.getAnnotation(FindViewById.class);
			if (findViewById == null) {
				continue;
			}
			field.setAccessible(true);
			try {
				View view = viewGroup.findViewById(findViewById.id());
				if (view != null) {
					field.set(this, view);
				}
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
			setClickable(field, findViewById);
		}
	}

	/**
	 * Reads the field back so that listeners attach to the value it now holds. Each annotation
	 * flag is checked on its own: click and long click need any View, while item click, item long
	 * click and selection need an AbsListView, and any other value is ignored.
	 */
	private void setClickable(Field field, FindViewById findViewById) {
		Object obj = null;
		try {
			obj = field.get(this);
		} catch (IllegalArgumentException e) {
			LogUtils.defaultLog(e);
		} catch (IllegalAccessException e) {
			LogUtils.defaultLog(e);
		}
		if (findViewById.click()) {
			if (obj instanceof View) {
				((View) obj).setOnClickListener(this);
			}
		}
		if (findViewById.longClick()) {
			if (obj instanceof View) {
				((View) obj).setOnLongClickListener(this);
			}
		}
		if (findViewById.itemClick()) {
			if (obj instanceof AbsListView) {
				((AbsListView) obj).setOnItemClickListener(this);
			}
		}
		if (findViewById.itemLongClick()) {
			if (obj instanceof AbsListView) {
				((AbsListView) obj).setOnItemLongClickListener(this);
			}
		}
		if (findViewById.select()) {
			if (obj instanceof AbsListView) {
				((AbsListView) obj).setOnItemSelectedListener(this);
			}
		}
	}

	@Override
	public void onNetRequestSuccess(int TAG, String resultStr) {

	}

	@Override
	public void onNetRequestError(int TAG, int errorNo) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * These are no-op defaults; the long-click handlers return false so the event is not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}
}
