package com.raldadex.permit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个圆点，当前页为实心。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final float mRadius;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mSnapPage;
	private float mPageOffset;
	private int mScrollState;
	private int mAlpha = 255;
	private boolean mSnap;
	private boolean mCentered;
	private int mTypeId;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mPaintStroke.setStrokeWidth(density);
	}

	/** 页数 */
	protected int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	/** 透明度 0..255，作用于两种颜色 */
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidate();
	}

	/** true 时只在选中新页后移动实心点，不跟随滑动 */
	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	/** 1：其他页画空心圆；其他值：画实心圆 */
	public void setTypeId(int typeId) {
		mTypeId = typeId;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * mRadius - mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// 圆心间距 3 倍半径
		float spacing = 3 * mRadius;
		float left = getPaddingLeft() + mRadius;
		if (mCentered) {
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - (count * spacing - mRadius)) / 2f;
		}
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mPaintStroke.setStyle(mTypeId == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
		mPaintStroke.setAlpha(mAlpha);
		mPaintFill.setAlpha(mAlpha);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintStroke);
		}
		// 无限循环的页码按页数取余
		float page = mSnap ? mSnapPage % count : mCurrentPage % count + mPageOffset;
		canvas.drawCircle(left + page * spacing, cy, mRadius, mPaintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mSnapPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSnapPage = position;
		// 未滑动时（代码切页）没有 onPageScrolled 带来的位置
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
