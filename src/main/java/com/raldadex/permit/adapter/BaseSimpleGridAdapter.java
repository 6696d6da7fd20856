package com.raldadex.permit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter over the caller's own list (kept by reference, so clear/addAll plus
 * notifyDataSetChanged refreshes it). Each value in "to" comes from the DataBinderLocation, then is
 * bound as SimpleAdapter does: the ViewBinder first, otherwise Checkable, TextView or ImageView.
 */
public class BaseSimpleGridAdapter<T> extends SimpleAdapter {

	public interface DataBinderLocation {
		/**
		 * @param view     the view of one id in "to"
		 * @param data     the row item
		 * @param position the row
		 * @return the value for the default binding
		 */
		Object getDataValue(View view, Object data, int position);
	}

	private final List<T> list;
	private final int resource;
	private final int[] to;
	private final LayoutInflater inflater;
	private DataBinderLocation dataBinderLocation;

	public BaseSimpleGridAdapter(Context context, List<T> data, int resource, String[] from,
			int[] to) {
		super(context, new ArrayList<Map<String, Object>>(), resource, from, to);
		this.list = data;
		this.resource = resource;
		this.to = to;
		this.inflater = LayoutInflater.from(context);
	}

	public void setDataBinderLocation(DataBinderLocation dataBinderLocation) {
		this.dataBinderLocation = dataBinderLocation;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		for (int id : to) {
			View v = view.findViewById(id);
			if (v == null) {
				continue;
			}
			Object data = dataBinderLocation == null ? null
					: dataBinderLocation.getDataValue(v, list.get(position), position);
			String text = data == null ? "" : data.toString();
			if (getViewBinder() != null && getViewBinder().setViewValue(v, data, text)) {
				continue;
			}
			if (v instanceof Checkable && data instanceof Boolean) {
				((Checkable) v).setChecked((Boolean) data);
			} else if (v instanceof TextView) {
				setViewText((TextView) v, text);
			} else if (v instanceof ImageView) {
				if (data instanceof Integer) {
					setViewImage((ImageView) v, (Integer) data);
				} else {
					setViewImage((ImageView) v, text);
				}
			} else {
				throw new IllegalStateException(v.getClass().getName()
						+ " is not a view that can be bound by this SimpleAdapter");
			}
		}
		return view;
	}
}
