/*
 * Tracks one press at a time through onTouchEvent. The down event records the row under the finger
 * and whether it landed on the grabber. Move events shift that row's view vertically when dragging
 * and horizontally otherwise. On release the offset is reset and the outcome is chosen: a drop
 * when dragging, a removal for a wide swipe, otherwise normal ListView handling.
 */
package com.normelor.netease.draglistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misara.android.sjb.R;

/**
 * 可拖动排序的列表：按住一行的把手（R.id.icon）上下拖动，松开后 DropListener.drop(from, to)；
 * 在一行上左右滑动超过列表一半宽度，松开后 RemoveListener.remove(which)。
 */
public class DraggableListView extends ListView {
	private DropListener dropListener;
	private RemoveListener removeListener;
	private int from = INVALID_POSITION;// 按下的那一行
	private boolean dragging;
	private int downX, downY;
	private View row;// 按下的那一行的视图

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按在把手上时由列表自己处理，不交给行
		if (ev.getAction() == MotionEvent.ACTION_DOWN && onGrabber((int) ev.getX(), (int) ev.getY())) {
			// Intercepting this down sends the whole gesture to onTouchEvent, so the row's own
			// views never see it.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			from = pointToPosition(x, y);
			// getChildAt takes an index among the visible children, hence the subtraction of the
			// first visible position.
			row = from == INVALID_POSITION ? null : getChildAt(from - getFirstVisiblePosition());
			dragging = onGrabber(x, y);
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (row != null) {
				// 拖动时行跟着手指上下移动，滑动时左右移动
				if (dragging) {
					row.setTranslationY(y - downY);
				} else {
					row.setTranslationX(x - downX);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// State is copied and reset first, so every exit path below leaves the list ready for
			// the next press.
			int which = from;
			boolean drag = dragging;
			from = INVALID_POSITION;
			dragging = false;
			if (row != null) {
				row.setTranslationX(0);
				row.setTranslationY(0);
				row = null;
			}
			if (which == INVALID_POSITION || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				break;
			}
			if (drag) {
				int to = positionAt(y);
				if (to != which && dropListener != null) {
					dropListener.drop(which, to);
				}
				// A finished drag is consumed even when it ends on the row where it started.
				return true;
			}
			if (Math.abs(x - downX) > getWidth() / 2 && removeListener != null) {
				// 不让列表再把这次松开当作点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				removeListener.remove(which);
				return true;
			}
			break;
		}
		// While dragging, the ListView's own scrolling and click handling get no events.
		return dragging || super.onTouchEvent(ev);
	}

	// 按下的点是否在某一行的把手上
	private boolean onGrabber(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View grabber = row.findViewById(R.id.icon);
		if (grabber == null) {
			return false;
		}
		Rect rect = new Rect();
		grabber.getHitRect(rect);
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains(x, y);
	}

	// 松开处所在的行：在第一行之上算第一行，在最后一行之下算最后一行
	private int positionAt(int y) {
		int i = 0;
		// Visible rows with bottoms 100, 200 and 300 and y = 150 give visible index 1.
		while (i < getChildCount() - 1 && getChildAt(i).getBottom() < y) {
			i++;
		}
		return getFirstVisiblePosition() + i;
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
