/*
 * List view with a hidden header that the user can pull down from the top of the list; pulling far
 * enough arms an action that opens the linked RecommendView's URL on release. setRecommendView
 * must be called before any touch: it measures the header and hides it with a negative top padding
 * equal to its height, and onTouchEvent then moves that padding with the finger. On release or
 * cancel, a ScrollRunnable posted on the view's queue animates the padding back to hidden.
 * onInterceptTouchEvent declines to take gestures that are more horizontal than vertical, or when
 * a caller has set the one-shot isOnInterceptTouchEvent flag.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.permit.R;

public class ScrollListView extends ListView {

    // view
    private View mHeadView;
    private RecommendView mRecommendView;

    // record
    private int mLastY;
    /**
     * Measured header height. The hidden state is top padding -mHeadHeight, and the fully shown
     * state is padding 0.
     */
    private int mHeadHeight;

    // static
    private static final int PULL_DOWN = 0;
    private static final int PULL_UP = 1;
    private static final int CROLL_DURATION_MS = 600;

    /**
     * One-shot flag: while it is set, the next move seen by onInterceptTouchEvent is not
     * intercepted, and the flag is then cleared.
     */
    private boolean isOnInterceptTouchEvent = false;
    private boolean mIsRefresh = false;

    /**
     * Absolute x and y travel accumulated since the last down event, used to tell horizontal drags
     * from vertical ones before the list intercepts.
     */
    private float xDistance, yDistance, lastX, lastY;

    public ScrollListView(Context context) {
        super(context);
        init(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnInterceptTouchEvent(boolean isOnInterceptTouchEvent) {
        this.isOnInterceptTouchEvent = isOnInterceptTouchEvent;
    }

    public void init(Context context) {
        mLastY = 0;
    }

    public void setRecommendView(RecommendView recommendView, View headView) {
        mRecommendView = recommendView;
        // 可以自己添加其他的headerview
        mHeadView = headView;
        // 计算高度
        measureView(mHeadView);
        mHeadHeight = mHeadView.getMeasuredHeight();
        // A negative top padding equal to the height pushes the whole header out of view; for
        // example, a 180 px header gets padding -180.
        mHeadView.setPadding(0, -1 * mHeadHeight, 0, 0);
    }

    /**
     * Forces a measure before layout so that getMeasuredHeight is valid. The height spec is
     * EXACTLY when the layout params give a positive pixel height, and UNSPECIFIED otherwise so
     * the content sets its own height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0
                + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int nowY = (int) ev.getRawY();
        int deltaY = nowY - mLastY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastY = nowY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // An mLastY of 0 means no gesture is being tracked, since up and cancel reset it.
                // Once the list has scrolled past its first row, the header is out of reach. In
                // either case the code only records the position.
                if (mLastY == 0 || getFirstVisiblePosition() > 0) {
                    mLastY = nowY;
                } else {
                    // The padding follows the finger, clamped between -mHeadHeight (hidden) and 0
                    // (fully shown). For example, padding -50 with deltaY 80 clamps to 0, and on a
                    // 180 px header, padding -150 with deltaY -100 clamps to -180.
                    if (deltaY > 0) {
                        updateHeadView(Math.min(0, mHeadView.getPaddingTop() + deltaY));
                    } else {
                        updateHeadView(Math.max(-1 * mHeadHeight, mHeadView
                                .getPaddingTop() + deltaY));
                    }
                    // The action is armed once the header is within 100 px of fully shown; on a
                    // 180 px header, padding -90 arms it and padding -120 disarms it.
                    if (mHeadView.getPaddingTop() >= -100) {
                        // 完全显示了.
                        changeRefreshViewState(PULL_DOWN);
                        mIsRefresh = true;
                    } else {
                        changeRefreshViewState(PULL_UP);
                        mIsRefresh = false;
                    }
                    mLastY = nowY;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                mLastY = 0;
                // The header always animates back to hidden, whether or not the pull armed the
                // action.
                delayScrollTo(-1 * mHeadHeight, CROLL_DURATION_MS);

                // startWebView only forwards the URL, so nothing opens unless the RecommendView
                // has a callback.
                if (mIsRefresh) {
                    if (mRecommendView != null) {
                        mRecommendView.startWebView();
                    }
                    // 需要刷新
                    mIsRefresh = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A parent took the gesture: hide the header and disarm without opening.
                mLastY = 0;
                delayScrollTo(-1 * mHeadHeight, CROLL_DURATION_MS);
                mIsRefresh = false;
                break;
            }
            default:
                break;
        }
        // The super call runs for every event, so the list keeps its normal scrolling and click
        // handling alongside the header logic.
        return super.onTouchEvent(ev);
    }

    private void updateHeadView(int targetPadding) {
        mHeadView.setPadding(0, targetPadding, 0, 0);
    }

    /**
     * Cancels any running animation, then animates the header padding from its current value to
     * scrollTo. The skip check compares the view's own scroll offset, not the padding.
     */
    protected final void delayScrollTo(int scrollTo, long duration) {
        if (scrollRunnable != null) {
            scrollRunnable.stop();
        }
        if (getScrollY() != scrollTo) {
            // Created lazily and shared by every later ScrollRunnable.
            if (scrollAnimationInterpolator == null) {
                scrollAnimationInterpolator = new DecelerateInterpolator();
            }
            scrollRunnable = new ScrollRunnable(mHeadView.getPaddingTop(),
                    scrollTo, duration);
            post(scrollRunnable);
        }
    }

    private ScrollRunnable scrollRunnable;
    private Interpolator scrollAnimationInterpolator;

    /**
     * Frame loop for the padding animation. The first run only records the start time. Each later
     * run turns elapsed time into a 0..1000 fraction, applies the interpolator and sets the
     * padding, then reposts every 10 ms until the target is reached or stop is called.
     */
    final class ScrollRunnable implements Runnable {

        private final Interpolator mInterpolator;
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;

        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentY = -1;

        public ScrollRunnable(int fromY, int toY, long duration) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mInterpolator = scrollAnimationInterpolator;
            mDuration = duration;
        }

        @Override
        public void run() {
            // When first run, the startTime will be assigned to
            // System.currentTimeMillis()
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Progress is computed in integer thousandths and clamped to 0..1000. For example,
                // 300 ms into a 600 ms run gives 500; the decelerate curve 1-(1-t)^2 turns 0.5
                // into 0.75, so a move from 0 to -180 sits at -135.
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                int deltaY = Math
                        .round((mScrollFromY - mScrollToY)
                                * mInterpolator.getInterpolation(normalizedTime / 1000f));
                // At full progress the interpolation is exactly 1, so mCurrentY equals mScrollToY
                // and the loop stops reposting.
                mCurrentY = mScrollFromY - deltaY;
                updateHeadView(mCurrentY);
            }
            // If we're not at the target Y, keep going...
            if (mContinueRunning && mScrollToY != mCurrentY) {
                postDelayed(this, ANIMATION_DELAY);
            }
        }

        static final int ANIMATION_DELAY = 10; // ms

        /**
         * Clearing the flag and removing pending posts means a frame already running finishes but
         * does not schedule another.
         */
        public void stop() {
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }

    /**
     * PULL_DOWN is the armed state, showing the up arrow with the title_pull_up text; PULL_UP
     * shows the down arrow with title_pull_down. Both views are looked up again on every move.
     */
    private void changeRefreshViewState(int showPartialImg) {
        ImageView ori = (ImageView) mHeadView.findViewById(R.id.pull_refresh_ori);
        TextView tips = (TextView) mHeadView.findViewById(R.id.pull_refresh_tips);
        switch (showPartialImg) {
            case PULL_DOWN: {
                ori.setImageResource(R.drawable.recommend_up);
                tips.setText(R.string.title_pull_up);
                break;
            }
            case PULL_UP: {
                ori.setImageResource(R.drawable.recommend_down);
                tips.setText(R.string.title_pull_down);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returning false on a move leaves the gesture with the children; this happens when horizontal
     * travel exceeds vertical travel, or when the one-shot flag is set, which is then cleared. In
     * all other cases ListView's own logic decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (xDistance > yDistance || isOnInterceptTouchEvent) {
                    isOnInterceptTouchEvent = false;
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
