package com.raldadex.permit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 无限循环 ViewPager 的圆点指示器：页数由 setCount 给出，画 position % count，
 * 转发给监听者的仍是原始 position。
 */
public class CirclePageIndicatorCycle extends CirclePageIndicator {

	private int mCount;

	public CirclePageIndicatorCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	@Override
	protected int getCount() {
		return mCount;
	}
}
