/*
 * Inner ViewPager that keeps its own horizontal drags. On DOWN it stops the outer ScrollViewPager
 * from intercepting for the whole gesture. Once a MOVE has gone farther sideways than vertically,
 * and past the touch slop, it also asks its parent to stop intercepting.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 首页评论轮播（在 ScrollListView 的 footer 里）。自己的横向拖动不让外层
 * ScrollViewPager 和列表抢走。
 */
public class UpViewPager extends ViewPager {

	private ScrollViewPager scrollViewPager;
	private final int touchSlop;
	/**
	 * Start point of the current gesture, set at each DOWN and measured from on every MOVE.
	 */
	private float downX, downY;

	public UpViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 外层 ViewPager，可以为 null */
	public void setScrollViewPagerOnInterceptTouchEvent(ScrollViewPager parent) {
		scrollViewPager = parent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The outer pager judges each MOVE before this view sees it, so it is told at DOWN.
			if (scrollViewPager != null) {
				scrollViewPager.setOnInterceptTouchEvent(true);
			}
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向拖动：列表在本次手势中不再拦截
			float dx = Math.abs(ev.getX() - downX);
			// For example, with a slop of 16 px, dx 20 and dy 10 claims the gesture, but dx 20 and
			// dy 25 leaves it to the list.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
