/*
 * Shows a pull-down list of NewsM items fetched page by page, where each request URL is the stored
 * prefix followed by a page number. The first load runs on a worker thread after a connectivity
 * check. It appends page one to the shared list, builds the adapter, and signals handler to
 * install it. Pull-to-refresh and load-more each wait two seconds on a worker thread and then
 * message mUIHandler, which either reloads page one or appends the latest page. The fields list,
 * list2 and ID are shared by these threads and handlers. Clicking an item sends a login request
 * with the stored name, then either opens the item's content as a video or opens the login screen.
 */
package com.handmark.pulltorefresh.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.normelor.netease.domain.NewsInfo;
import com.normelor.netease.domain.NewsM;
import com.normelor.netease.service.PullJsonService;
import com.normelor.netease.utils.ConnectionDetector;
import com.normelor.netease.utils.ResultMessage;
import com.seltavel.pulldown.ImageAndTextListAdapter;
import com.seltavel.pulldown.PullDownView;
import com.misara.android.sjb.LoginPhoneActivity;
import com.misara.android.sjb.R;

import java.util.ArrayList;
import java.util.List;

public class BindListView_SP implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {

	private static final String TAG = "BindListView_SP";
	/**
	 * Message codes read by both handlers; handler acts only on WHAT_DID_REFRESH.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private PullDownView mPullDownView;
	private ListView mListView;
	private Context context;
	private Activity activity;
	private ArrayAdapter<NewsM> mAdapter;

	private LinearLayout progressBar;
	private LinearLayout progressBar_list;

	/**
	 * Page prefix; for example, when ID is 3 the request URL is this prefix followed by "3".
	 */
	private String URL;

	/**
	 * Looks up the loading panels and pull view now so dellist and showLoading work before bind
	 * runs; bind looks them up again.
	 */
	public BindListView_SP(Activity activity, Context context) {

		this.activity = activity;
		this.context = context;
		progressBar = (LinearLayout) activity.findViewById(R.id.loading_listview);
		progressBar_list = (LinearLayout) activity.findViewById(R.id.loading_grid);
		mPullDownView = (PullDownView) activity.findViewById(R.id.pull_down_view);
	}

	// 根据传递过来 URL 读取对应的数据显示
	public void BindListView_bindByType(final String url) {
		ConnectionDetector cd = new ConnectionDetector(activity);
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// Without a connection only a toast is shown and nothing is loaded.
		if (isInternetPresent) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Set on the worker before bind, which reads it.
					URL = url;
					bind();
				}
			}).start();
		} else {
			Toast.makeText(activity, "网络连接没有打开或者没有网络连接", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Current page number: starts at 1, onMore increments it and a refresh resets it to 1.
	 */
	private int ID = 1;
	/**
	 * list backs the adapter; list2 holds the most recently fetched page.
	 */
	private List<NewsM> list = new ArrayList<NewsM>();
	private List<NewsM> list2 = new ArrayList<NewsM>();

	public void bind() {
		try {
			Log.d(TAG, "URL:" + URL);
			list2 = new PullJsonService().getNewsM(URL + ID);

			// An empty first page posts a timeout toast through handler instead of showing it from
			// this worker thread, and returns before any listener or adapter is set up.
			if (list2.size() <= 0) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
			list.addAll(list2);
			Log.d(TAG, "" + list2.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressBar = (LinearLayout) activity.findViewById(R.id.loading_grid);
		progressBar_list = (LinearLayout) activity.findViewById(R.id.loading_listview);
		mPullDownView = (PullDownView) activity.findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(BindListView_SP.this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);

		// The adapter wraps list itself, so later in-place changes plus notifyDataSetChanged
		// update the rows.
		mAdapter = new ImageAndTextListAdapter(activity, list, mPullDownView);
		// Installing the adapter is left to handler rather than done on this worker thread.
		Message msg = new Message();
		msg.what = WHAT_DID_REFRESH;
		handler.sendMessage(msg);
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_DID_REFRESH) {
				mListView.removeAllViewsInLayout();
				showLoading(false);
				mListView.setAdapter(mAdapter);
				mListView.setDividerHeight(0);
				mPullDownView.enableAutoFetchMore(true, 1);
				mPullDownView.setHideFooter();
				mPullDownView.setShowFooter();

				mPullDownView.setHideHeader();
				mPullDownView.setShowHeader();
				// A first page shorter than 20 items, for example 12, keeps the footer hidden.
				if (list2.size() < 20) {
					mPullDownView.setHideFooter();

				}
			}
			// Drops any queued duplicate refresh messages.
			handler.removeMessages(WHAT_DID_REFRESH);
		}
	};

	/**
	 * Each panel may be null if its id is not in the layout, in which case it is only logged.
	 */
	private void showLoading(boolean bShow) {
		if (progressBar == null) {
			Log.d(TAG, "progressBar = true");
		} else {
			progressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
		if (progressBar_list == null) {
			Log.d(TAG, "progressBar_list = true");
		} else {
			progressBar_list.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * 加载更多
	 */
	public void onMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Tells the pull view that load-more finished before the next page is fetched.
				mPullDownView.notifyDidMore();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);

				// Moves to the next page. If the fetch throws, ID is stepped back so the same page
				// is tried again, and list2 stays empty after the removeAll, so msg.obj ends up
				// null.
				ID++;
				try {
					list2.removeAll(list2);
					list2 = new PullJsonService().getNewsM(URL + ID);
					Log.d(TAG, "list2.size:" + list2.size());
				} catch (Exception e) {
					e.printStackTrace();
					ID--;
				}
				if (list2.size() > 0) {
					// obj acts only as a non-null flag meaning the page has items to append.
					msg.obj = "" + list2.size();
				} else {
					msg.obj = null;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 刷新
	 */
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
				// A non-null obj makes mUIHandler reload page one.
				msg.obj = 1;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * Shows both loading panels, looked up from the given activity.
	 */
	public void dellist(Activity activity) {
		Log.d(TAG, "dellist()  = ture   ");
		progressBar = (LinearLayout) activity.findViewById(R.id.loading_grid);
		progressBar_list = (LinearLayout) activity.findViewById(R.id.loading_listview);
		showLoading(true);
		Log.d(TAG, "dellist()  = ture1   ");
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					// Nothing in the code shown sends WHAT_DID_LOAD_DATA.
					mAdapter.notifyDataSetChanged();
					Toast.makeText(context, "已经加载完毕", Toast.LENGTH_LONG).show();
				}
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					list2.removeAll(list2);
					try {
						// Fetches page one again inside the handler. On failure ID, list and the
						// footer stay as they were, and only a toast is shown.
						list2 = new PullJsonService().getNewsM(URL + "1");
						ID = 1;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "网络连接超时！", Toast.LENGTH_SHORT).show();
						break;
					}
					// Clears and refills list in place so the adapter keeps the same backing list.
					list.removeAll(list);
					mAdapter.notifyDataSetChanged();
					list.addAll(list2);
					mAdapter.notifyDataSetChanged();
					if (list2.size() < 20) {
						mPullDownView.setHideFooter();
					} else {
						mPullDownView.setShowFooter();
					}
					Toast.makeText(context, "已经加载完毕", Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_DID_MORE:
				// A page under 20 items hides the footer; rows are appended only when the fetched
				// page was non-empty.
				if (list2.size() < 20) {
					mPullDownView.setHideFooter();
				}
				if (msg.obj != null) {
					list.addAll(list2);
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// Removes queued messages with the same code so repeated pulls are not handled twice.
			mUIHandler.removeMessages(msg.what);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsM news = (NewsM) mPullDownView.getListView().getItemAtPosition(position);
		try {
			SharedPreferences sp = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// Reads the "name" value from the "user_info" preferences, with an empty default, and
			// builds the login URL from the trimmed name.
			if (sp.getString("name", "").toString() != null) {
				String URLLogin = "http://news-service.example/NewsData/Login/" + sp.getString("name", "").toString().trim() + "/123";
				try {
					ResultMessage loginResult = new PullJsonService().setLogin(URLLogin);
					if (loginResult.isResult()) {
						Log.d(TAG, "打开图片");
						List<NewsInfo> datainfo = new PullJsonService().getNewsInfo("http://news-service.example/NewsData/NewsInfo/" + news.getID());
						String videoPath = datainfo.get(0).getContent();
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri url = Uri.parse(videoPath);
						it.setDataAndType(url, "video/*");
						activity.startActivity(Intent.createChooser(it, "请选择播放视频的软件"));
					} else {
						Toast.makeText(activity, "您的电话号码不是会员、不能查看详细、请开通会员后登录查看!", Toast.LENGTH_LONG).show();
						Log.d(TAG, "打开登录0");
						Intent intent = new Intent(activity, LoginPhoneActivity.class);
						// Opens the login screen for a result with request code 0, passing the
						// "activity" extra.
						intent.putExtra("activity", "BindGridView");
						activity.startActivityForResult(intent, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "打开登录1");
				Intent intent = new Intent(activity, LoginPhoneActivity.class);
				intent.putExtra("activity", "BindGridView");
				activity.startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
