package com.raldadex.permit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 顶部悬浮当前分组头的 ExpandableListView。悬浮头不在视图树里，由本控件测量、绘制，
 * 落在其按钮上的点击由本控件转给按钮。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;
	/** 悬浮头当前显示的分组，-1 表示不显示 */
	private int mGroup = -1;
	/** 按下时落在悬浮头某个按钮上，则整个手势交给它 */
	private View mTouchTarget;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener.getPinnedHeader();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 数据变化后也会重新布局，分组可能已被删除，所以这里总是刷新
		refreshHeader(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void refreshHeader(boolean force) {
		if (mHeaderView == null || getExpandableListAdapter() == null) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0) {
			mGroup = -1;
			invalidate();
			return;
		}
		if (force || group != mGroup) {
			mGroup = group;
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		}
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeaderView.getMeasuredHeight();
		// 下一个分组行顶上来时把悬浮头推上去
		int offset = 0;
		View next = getChildAt(1);
		if (next != null && getPackedPositionType(getExpandableListPosition(first + 1)) == PACKED_POSITION_TYPE_GROUP
				&& next.getTop() < height) {
			offset = next.getTop() - height;
		}
		mHeaderView.layout(0, offset, getWidth(), offset + height);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mGroup >= 0 && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTarget = findHeaderButton(ev);
		}
		if (mTouchTarget == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && findHeaderButton(ev) == mTouchTarget) {
			mTouchTarget.performClick();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mTouchTarget = null;
		}
		return true;
	}

	/** 悬浮头上位于触点的可点击控件，没有则 null */
	private View findHeaderButton(MotionEvent ev) {
		if (mGroup < 0 || mHeaderView == null) {
			return null;
		}
		int x = (int) ev.getX() - mHeaderView.getLeft();
		int y = (int) ev.getY() - mHeaderView.getTop();
		for (View v : mHeaderView.getTouchables()) {
			Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
			if (v != mHeaderView) {
				((ViewGroup) mHeaderView).offsetDescendantRectToMyCoords(v, rect);
			}
			if (rect.contains(x, y)) {
				return v;
			}
		}
		return null;
	}
}
