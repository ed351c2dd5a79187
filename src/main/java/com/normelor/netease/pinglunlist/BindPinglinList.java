/*
 * Loads a news item's comments from a URL and shows them in a pull-down list.
 * BindListView_bindByType starts a worker thread that, when online, stores the URL and calls bind.
 * bind fetches the comments through PullJsonService, looks up the views, then sends
 * WHAT_DID_REFRESH to handler, which attaches the adapter. A pull-down or pull-up waits two
 * seconds on a new thread, then messages mUIHandler, which swaps in the latest fetch of the same
 * URL. list backs the adapter and list2 holds the latest fetch; both are shared by the worker
 * threads and the handlers.
 */
package com.normelor.netease.pinglunlist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.normelor.netease.domain.NewsComment;
import com.normelor.netease.service.PullJsonService;
import com.normelor.netease.utils.ConnectionDetector;
import com.seltavel.pulldown.PullDownView;
import com.misara.android.sjb.R;

import java.util.ArrayList;
import java.util.List;

public class BindPinglinList implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {

	private static final String TAG = "BindPinglinList";

	private PullDownView mPullDownView;
	private LinearLayout progressBar;
	private ListView mListView;

	private Activity activity;
	private Context context;

	private String URL;
	/**
	 * Page counter: it is set to 1 after a successful refresh and raised by one on each pull-up.
	 */
	private int ID = 1;
	private ArrayAdapter<NewsComment> mAdapter;

	public BindPinglinList(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * 
	 * @param url
	 *            评论列表地址
	 */
	public void BindListView_bindByType(final String url) {
		ConnectionDetector cd = new ConnectionDetector(activity);
		// Connectivity is checked here and again inside the thread. When offline at this point, no
		// thread starts and nothing is shown.
		if (cd.isConnectingToInternet()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ConnectionDetector cd = new ConnectionDetector(activity);
					if (cd.isConnectingToInternet()) {
						URL = url;
						bind();
					} else {
						Toast.makeText(activity, "网络连接没有打开或者没有网络连接", Toast.LENGTH_SHORT).show();
					}
				}
			}).start();
		}
	}

	/**
	 * list holds the rows shown. list2 is replaced by each fetch, and its size decides whether the
	 * footer is hidden.
	 */
	private List<NewsComment> list = new ArrayList<NewsComment>();
	private List<NewsComment> list2 = new ArrayList<NewsComment>();

	/**
	 * 默认绑定
	 */
	public void bind() {
		try {
			Log.d(TAG, "URL:" + URL);
			// An exception from the fetch is only printed. list2 then keeps its old contents and
			// binding continues.
			list2 = new PullJsonService().getNewsComment(URL);
			Log.d(TAG, list2.size() + "");
			// An empty fetch is reported through handler, and bind returns before any view is
			// wired. In that case no adapter gets attached.
			if (list2.size() <= 0) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
			// Rows are appended to what list already holds, so a second bind without clearing adds
			// the new rows after the old ones.
			list.addAll(list2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressBar = (LinearLayout) activity
				.findViewById(R.id.loading_listview);

		mPullDownView = (PullDownView) activity
				.findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);// 添加事件监听器

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mAdapter = new PinglunAdapter(activity, list);

		mListView.removeAllViewsInLayout();
		Message msg = new Message();
		msg.what = WHAT_DID_REFRESH;
		handler.sendMessage(msg);
	}

	/**
	 * 消息
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object. That
	 * thread must have a looper, normally the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_DID_REFRESH) {
				showLoading(false);
				mListView.setAdapter(mAdapter);
				mListView.setDividerHeight(0);
				mPullDownView.enableAutoFetchMore(true, 1);
				mPullDownView.setHideFooter();
				mPullDownView.setShowFooter();
				mPullDownView.setHideHeader();
				mPullDownView.setShowHeader();
				// Twenty or fewer fetched comments hide the footer. For example, 15 hides it,
				// while 25 leaves it shown by the calls above.
				if (list2.size() <= 20) {
					mPullDownView.setHideFooter();
				}
			}
			// Drops any queued refresh messages, so several in a row lead to one adapter attach.
			handler.removeMessages(WHAT_DID_REFRESH);
		}
	};

	private void showLoading(boolean bShow) {
		if (progressBar != null) {
			progressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * UI的handler
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:

				if (msg.obj != null) {
					mAdapter.notifyDataSetChanged();
					Toast.makeText(context, "已经加载完毕", Toast.LENGTH_SHORT).show();
				}
				break;

			case WHAT_DID_REFRESH:
				// onRefresh always sets obj to 1, so this branch runs on every pull-down.
				if (msg.obj != null) {
					// The rows are replaced only after a successful fetch; a failed one keeps them
					// and says so. ID resets to 1 only on success.
					list2.removeAll(list2);
					try {
						list2 = new PullJsonService().getNewsComment(URL);
						ID = 1;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "网络连接超时！", Toast.LENGTH_SHORT).show();
						break;
					}
					list.removeAll(list);
					mAdapter.notifyDataSetChanged();
					// Afterwards list holds exactly the new fetch. For example, 30 old rows and 25
					// fetched leave 25.
					list.addAll(list2);
					mAdapter.notifyDataSetChanged();
					if (list2.size() <= 20) {
						mPullDownView.setHideFooter();
					} else {
						mPullDownView.setShowFooter();
					}
					Toast.makeText(context, "已经加载完毕", Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_DID_MORE:
				// This check uses the size of the last fetch even when obj is null.
				if (list2.size() <= 20)
					mPullDownView.setHideFooter();
				// The comment URL is not paged: the fetched list replaces the rows.
				if (msg.obj != null) {
					list.clear();
					list.addAll(list2);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

			mUIHandler.removeMessages(msg.what);
		}
	};

	/**
	 * 下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.RefreshComplete();

				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// The handler only tests obj against null, so the value 1 is never read.
				msg.obj = 1;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 上拉加载事件
	 */
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();

				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				ID++;
				try {
					list2.removeAll(list2);
					// On failure list2 stays the list emptied above, so its size is 0 and obj
					// becomes null.
					list2 = new PullJsonService().getNewsComment(URL);
					Log.d(TAG, "list2.size:" + list2.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// obj carries the page size as text, or null so the handler keeps the rows shown.
				if (list2.size() > 0) {
					msg.obj = "" + list2.size();
				} else {
					msg.obj = null;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * ListView 置空
	 */
	public void dellist(Activity activity) {
		Log.d(TAG, "dellist()  = ture   " + list.size());
		// A non-empty list is cleared and the adapter is notified. An empty one is replaced, and
		// the views are looked up again with the footer hidden and the loading bar shown.
		if (list.size() > 0) {
			list.clear();
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "dellist()  = ture1");
		} else {
			list = new ArrayList<NewsComment>();
			Log.d(TAG, "dellist()  = ture   " + list.size());
			progressBar = (LinearLayout) activity
					.findViewById(R.id.loading_listview);
			mPullDownView = (PullDownView) activity
					.findViewById(R.id.pull_down_view);

			mPullDownView.setHideFooter();
			mListView = mPullDownView.getListView();
			mListView.setAdapter(mAdapter);
			mListView.setDividerHeight(0);
			// The loading bar stays visible until a WHAT_DID_REFRESH reaches handler and hides it.
			showLoading(true);
		}
	}
}
