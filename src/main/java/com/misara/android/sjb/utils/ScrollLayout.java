/*
 * Horizontal pager that lays its children side by side, each as wide as the layout. Once the
 * finger passes the touch slop, the content follows the drag. On release a page is picked from
 * fling velocity, or from which page shows more than half, and the layout animates to it. A
 * Runnable reposted every 16 ms steps a Scroller and reports the final page to doFinish. A release
 * without a drag reports doClick instead.
 */
package com.misara.android.sjb.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 焦点新闻轮播：横向排列的整屏页面，手指左右滑动翻页，松开后滚动到一页上停住；
 * 停住后回调 doFinish(页)，轻点回调 doClick(当前页)。
 */
public class ScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;// 快速滑动翻页的速度(像素/秒)

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private Handler mHandler = new Handler();
	private int mCurScreen;
	/**
	 * When positive it overrides the child count as the number of pages.
	 */
	private int mAllPage;
	private IScrollLayout mIScrollLayout;
	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	// 按 Scroller 推进滚动，停住后通知
	private Runnable mScrollRunnable = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				mHandler.postDelayed(this, 16);
			} else {
				scrollTo(mScroller.getFinalX(), 0);
				if (mIScrollLayout != null)
					mIScrollLayout.doFinish(mCurScreen);
			}
		}
	};

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		// Skipped during a drag or an animation, so a relayout does not make the scroll position
		// jump.
		if (!mDragging && mScroller.isFinished())
			scrollTo(mCurScreen * width, 0);
	}

	public void setAllPage(int allPage) {
		mAllPage = allPage;
	}

	/** 直接显示某页，不滚动 */
	public void setDefaultWindow(int page) {
		mScroller.abortAnimation();
		mHandler.removeCallbacks(mScrollRunnable);
		// Clamped to the page range: asking for page 7 with 5 pages shows page 4.
		mCurScreen = Math.max(0, Math.min(page, getPageCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/** 滚动到某页 */
	public void snapToScreen(int page) {
		mCurScreen = Math.max(0, Math.min(page, getPageCount() - 1));
		int delta = mCurScreen * getWidth() - getScrollX();
		mScroller.abortAnimation();
		// Duration is one millisecond per pixel, but at least 200: a 480-pixel move takes 480 ms,
		// a 50-pixel move 200 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.max(200, Math.abs(delta)));
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.post(mScrollRunnable);
	}

	private int getPageCount() {
		// With no page count set and no children this still returns 1, so clamping gives page 0.
		return mAllPage > 0 ? mAllPage : Math.max(1, getChildCount());
	}

	public void setIScrollLayout(IScrollLayout iScrollLayout) {
		mIScrollLayout = iScrollLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向滑动超过阈值时由本控件处理
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		// Once this returns true, the children get a cancel and the rest of the gesture comes to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				mScroller.abortAnimation();
				mHandler.removeCallbacks(mScrollRunnable);
			}
			if (mDragging) {
				// 不让列表抢走横向滑动
				getParent().requestDisallowInterceptTouchEvent(true);
				// Content moves against the finger: dragging right by 30 px scrolls left by 30.
				scrollBy((int) (mLastX - x), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				// Positive velocity means the finger moved right, towards the previous page.
				// Without a fling the nearest page wins: width 480 and scrollX 700 give (700 +
				// 240) / 480 = 1.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0)
					snapToScreen(mCurScreen - 1);
				else if (velocityX < -SNAP_VELOCITY && mCurScreen < getPageCount() - 1)
					snapToScreen(mCurScreen + 1);
				else
					snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			} else if (ev.getAction() == MotionEvent.ACTION_UP && mIScrollLayout != null) {
				// A touch that never passed the slop counts as a tap on the current page; a cancel
				// does not.
				mIScrollLayout.doClick(mCurScreen);
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	public interface IScrollLayout {
		void doFinish(int page);

		void doClick(int page);
	}
}
