/*
 * Outer ViewPager whose paging can be switched off for one gesture. While the flag is set,
 * onInterceptTouchEvent returns false, so every event of that gesture reaches the children.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页外层 ViewPager。内层 UpViewPager 被按下时通过 setOnInterceptTouchEvent(true)
 * 让本控件在这次手势中不拦截，横向拖动留给内层。
 */
public class ScrollViewPager extends ViewPager {

	private boolean isOnInterceptTouchEvent = false;

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds for the current gesture. The next DOWN clears it before the children see that DOWN.
	 */
	public void setOnInterceptTouchEvent(boolean isOnInterceptTouchEvent) {
		this.isOnInterceptTouchEvent = isOnInterceptTouchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isOnInterceptTouchEvent = false;
		}
		if (isOnInterceptTouchEvent) {
			return false;
		}
		// The DOWN always reaches the superclass, so it records the start point even when a child
		// sets the flag afterwards.
		return super.onInterceptTouchEvent(ev);
	}
}
