/*
 * Stand-in for an old pull-to-refresh library release (see PullToRefreshBase): a GridView that is
 * refreshed by pulling it down while its first row is at the top.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		if (grid.getCount() == 0) {
			return true;
		}
		View first = grid.getChildAt(0);
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}
}
