/*
 * Loads paged news items as JSON into a pull-down list view and opens a tapped item in
 * BrowseViewActivity. BindListView_bindByType stores the base URL and calls bind on a worker
 * thread. bind fetches page ID, adds it to list, wires the views and posts WHAT_DID_REFRESH to
 * handler, which attaches the adapter. Pull-to-refresh and pull-for-more work on worker threads
 * and then message mUIHandler, which reloads page 1 or appends the next page. list backs the
 * adapter, list2 holds the last fetched page and ID is the last page number requested.
 */
package com.normelor.netease.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.normelor.netease.domain.NewsM;
import com.normelor.netease.service.PullJsonService;
import com.normelor.netease.utils.ConnectionDetector;
import com.seltavel.pulldown.ImageAndTextListAdapter;
import com.seltavel.pulldown.PullDownView;
import com.misara.android.sjb.BrowseViewActivity;
import com.misara.android.sjb.R;

import java.util.ArrayList;
import java.util.List;

public class BindListView_search implements AdapterView.OnItemClickListener,PullDownView.OnPullDownListener{

	private static final String TAG ="BindListView";
	
	/**
	 * Message codes. WHAT_DID_REFRESH goes to both handlers: handler attaches the adapter after
	 * bind, and mUIHandler reloads page 1 after a pull-to-refresh.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Recreated in bind and dellist, each time over the current list object, so list must be
	 * changed in place for the adapter to see the change.
	 */
	private ArrayAdapter<NewsM> mAdapter;
	private  List<NewsM> list =new ArrayList<NewsM>(); ;
	/**
	 * Replaced by each fetch and read by both handlers for the under-20 "last page" test;
	 * list.addAll copies its elements, so emptying it later leaves the shown rows intact.
	 */
	private List<NewsM> list2 =new ArrayList<NewsM>();
	
	private Activity activity;
	private Context  context;
	private  LinearLayout progressBar; 
	/**
	 * Base address; the page number is appended as text, so with ID 2 the request goes to URL
	 * followed by "2".
	 */
	private String URL;
	/**
	 * 初始化数据
	 */
	private String[] mStringArray = { "Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam", "Abondance", "Ackawi",
			"Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu", "Airag", "Airedale", "Aisy Cendre",
			"Allgauer Emmentaler", "Alverca", "Ambert", "American Cheese",};
	
	/**
	 * activity is used for view lookups, toasts and starting activities, and context is used for
	 * the toasts in mUIHandler.
	 */
	public  BindListView_search(Activity activity,Context context) {
		this.activity =activity;	
		this.context = context;
	}
	
	/**
	 * Connectivity is checked before the thread starts and again inside it; if the first check
	 * fails nothing happens at all.
	 */
	public void BindListView_bindByType(final String url){		
		ConnectionDetector  connDetector =new ConnectionDetector(activity);
		if (connDetector.isConnectingToInternet()) {
			//调用下载线程，下载分类数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					ConnectionDetector  connDetector =new ConnectionDetector(activity);
					if (connDetector.isConnectingToInternet()) {
						URL=url;
						bind();
					}else{
						Toast.makeText(activity, "网络连接没有打开或者没有网络连接", Toast.LENGTH_SHORT).show();
					}
				}
			}).start();
		  }
		}
	
	public void bind(){
		try {
			Log.d(TAG, "URL:" + URL);
			// If this throws, the catch below logs it and bind still looks up the views and posts
			// the refresh, showing whatever list already holds.
			list2 = new PullJsonService().getNewsM(URL+this.ID);
			// An empty page returns before any view is looked up, so WHAT_DID_REFRESH is never sent
			// and the list stays unbound; the toast is shown on the UI thread.
			if (list2.size() > 0) {
				list.addAll(list2);
				Log.d(TAG, list2.size() + "");
			} else {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
					}
				});
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The views are looked up and the listeners set on every bind, so calling bind again
		// rebinds the same views.
		progressBar = (LinearLayout) activity.findViewById(R.id.loading_listview);
		mPullDownView = (PullDownView)activity.findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mAdapter = new ImageAndTextListAdapter(activity,list,mPullDownView);
		Message msg =new Message();
		msg.what = WHAT_DID_REFRESH;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds this object, which is where handleMessage touches the views.
	 */
	public Handler  handler = new Handler(){
		
		public void handleMessage(Message message){
			switch (message.what) {
			case WHAT_DID_REFRESH:{
				
				// Drops the list's current child views before the new adapter is attached.
				mListView.removeAllViewsInLayout();
				
				showLoading(false);
				
				mListView.setAdapter(mAdapter);
				mListView.setDividerHeight(2);
				mListView.setDivider(activity.getResources().getDrawable(R.drawable.list_divider_line));
				
				
				mPullDownView.enableAutoFetchMore(true, 1);
				mPullDownView.setHideFooter();
				mPullDownView.setShowFooter();
				mPullDownView.setHideHeader();
				mPullDownView.setShowHeader();
				// list2 holds only the last fetched page. A page of fewer than 20 items is treated
				// as the last one and hides the footer.
				if (list2.size() < 20) {
					mPullDownView.setHideFooter();
				}
				
			}
			}
			
			// Clears any further queued WHAT_DID_REFRESH, so several binds queued close together
			// are shown only once.
			handler.removeMessages(WHAT_DID_REFRESH);
		}
		
	};
	
	/**
	 * A null obj makes WHAT_DID_LOAD_DATA and WHAT_DID_REFRESH do nothing; WHAT_DID_MORE still
	 * runs its footer check.
	 */
	private Handler mUIHandler = new Handler(){
		
		public void handleMessage(Message message){
			switch (message.what) {
			case WHAT_DID_LOAD_DATA:{
				
				if (message.obj != null) {
					mAdapter.notifyDataSetChanged();
					Toast.makeText(context, "已经加载完毕", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case WHAT_DID_REFRESH:{
				if (message.obj != null) {
					// Reloads page 1 and, once it arrived, replaces the rows, then resets ID so the
					// next onMore fetches page 2. A failed fetch keeps the rows and says so.
					list2.removeAll(list2);
					try {
						list2 = new PullJsonService().getNewsM(URL+1);
						ID = 1;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "网络连接超时！", Toast.LENGTH_SHORT).show();
						break;
					}
					// removeAll(list) empties the list in place, so the adapter keeps the same
					// backing object it was built with.
					list.removeAll(list);
					mAdapter.notifyDataSetChanged();
					list.addAll(list2);
					mAdapter.notifyDataSetChanged();				
					if (list2.size() < 20 ) {
						mPullDownView.setHideFooter();
					}else{
						mPullDownView.setShowFooter();
					}
				
					Toast.makeText(context, "已经加载完毕", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case WHAT_DID_MORE:{
				// After a failed fetch, list2 was emptied before the exception, so its size 0 also
				// hides the footer; a page of 12 items hides it too.
				if (list2.size() < 20 ) {
					mPullDownView.setHideFooter();
				}
				if (message.obj != null) {
					list.addAll(list2);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
			default:
				break;
			}
			// Drops any queued message with the same code, so several pulls that finish close
			// together are handled once.
			mUIHandler.removeMessages(message.what);
		}
	};
	
	/**
	 * progressBar stays null until bind or dellist has looked it up; before that the call does
	 * nothing.
	 */
	private void showLoading(boolean bShow){
		
		if (progressBar != null) {
			progressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
		
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 模拟加载网络数据需要耗费2秒
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = 1;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * Page number of the last request; it starts at 1 and is set back to 1 when a refresh reloads
	 * page 1.
	 */
	private int ID=1;
	@Override
	public void onMore() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 模拟加载网络数据需要耗费2秒
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.notifyDidMore();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// After page 1, ID becomes 2 and URL+"2" is fetched; on an exception ID goes back
				// to 1, so the next pull asks for page 2 again.
				ID=ID+1;
				try {
					list2.removeAll(list2);
					list2 = new PullJsonService().getNewsM(URL+ID);
					Log.d(TAG, "list2.size:"+list2.size());
				} catch (Exception e) {
					e.printStackTrace();
					ID=ID-1;
				}
				// A null obj makes WHAT_DID_MORE skip appending the page when it came back empty;
				// the page is appended there, on the UI thread.
				if (list2.size() > 0 ) {
					msg.obj = list2.size() + "";
				} else {
					msg.obj = null;
				}
				msg.sendToTarget();
			}
		}).start();
		
	}

	/**
	 * If rows are shown, they are cleared in place and the adapter is notified. Otherwise a fresh
	 * list is made and the views are rebound with no divider and the loading bar shown, until the
	 * next bind sets the divider to 2 and hides the bar.
	 */
	public void dellist(Activity activity){
		Log.d(TAG, "dellist()  = ture   "+list.size());
		if (list.size()>0) {
			list.clear();
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "dellist()  = ture1");
		}else{
			 list =new ArrayList<NewsM>();
			Log.d(TAG, "dellist()  = ture   "+list.size());
		progressBar = (LinearLayout) activity.findViewById(R.id.loading_listview);
	    mPullDownView = (PullDownView)activity.findViewById(R.id.pull_down_view);
		mPullDownView.setHideFooter();
		mListView = mPullDownView.getListView();	
	    mAdapter = new ImageAndTextListAdapter(activity,list,mPullDownView);
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(0);
		showLoading(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row is read back from the list view by position, so it is the NewsM the adapter
		// placed there.
		NewsM newsM = (NewsM) mPullDownView.getListView().getItemAtPosition(
				position);
		
		// The page URL, title and ID travel as extras, and the result comes back to the activity
		// under request code 1.
		Intent intent = new Intent(activity,BrowseViewActivity.class);
		intent.putExtra("msgIdsName", newsM.getPageUrl());
		intent.putExtra("msgTitle", newsM.getTitle());
		intent.putExtra("newsMID", newsM.getID());
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * 后台线程模拟耗时操作
	 */
	private void loadData() {

		// Copies mStringArray into a list and sends it as the non-null obj of WHAT_DID_LOAD_DATA,
		// which makes mUIHandler notify the adapter and show a toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				List<String> strings = new ArrayList<String>();
				for (String str : mStringArray) {
					strings.add(str);
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}
}
