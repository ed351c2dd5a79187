/*
 * Stand-in for an old pull-to-refresh library release that no registry serves in the API this app
 * calls. Written from the app's callers: a view holding a refreshable view under a header; pulling it
 * down at its top and releasing calls OnRefreshListener.onRefresh(), and onRefreshComplete() hides
 * the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mRefreshDistance;
	private OnRefreshListener mOnRefreshListener;
	private float mDownY;
	private boolean mBeingDragged;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// In this stub the header is a plain TextView that is only shown or hidden, and it carries
		// fixed Chinese labels. The library's own header instead slides in by the distance pulled,
		// with an arrow and a progress indicator, and scrolls back when onRefreshComplete() is
		// called.
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.BLACK);
		mHeader.setBackgroundColor(Color.LTGRAY);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	/** 内容已在最顶端时才可下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			startDragIfPulled(event);
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (startDragIfPulled(event)) {
				mHeader.setText(event.getY() - mDownY >= mRefreshDistance ? "松开刷新" : "下拉刷新");
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - mDownY >= mRefreshDistance) {
				mRefreshing = true;
				mHeader.setText("正在加载...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mHeader.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

	private boolean startDragIfPulled(MotionEvent event) {
		if (!mBeingDragged && !mRefreshing && event.getY() - mDownY > mTouchSlop && isReadyForPull()) {
			mBeingDragged = true;
			mHeader.setVisibility(View.VISIBLE);
		}
		return mBeingDragged;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
