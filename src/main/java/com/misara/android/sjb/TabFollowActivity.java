/*
 * Shows the subscription news tab, whose categories are stored locally under group 4. initViews
 * reads those categories from the database, splits their names into pages of five for a swipeable
 * menu, and binds the news list to the first category. A background task then fetches the category
 * list for group 4. When the fetched count differs from the local one, it replaces the stored rows
 * and rebuilds the menu pages. Returning from the sort screen, which uses request code 1, runs
 * initViews again so the screen reflects the reordered rows.
 */
package com.misara.android.sjb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normelor.netease.domain.NewsType;
import com.normelor.netease.service.DBOpenHelper;
import com.normelor.netease.service.PullJsonService;
import com.quarania.menu.SlideMenuLayout;
import com.seltavel.pulldown.BindListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：订阅 Activity
 * 类名：TabFollowActivity.java
 */
public class TabFollowActivity extends BaseActivity {

	private static final String TAG = "TabFollowActivity";
	/**
	 * One row per menu page, each holding exactly five names, with empty strings padding the last
	 * page.
	 */
	private String[][] menus;
	public BindListView bindListView;
	private DBOpenHelper mDb;
	/**
	 * Shared by initViews and the fetch task; the task compares sizes against it and then refills
	 * it in place.
	 */
	private List<NewsType> list = null;
	private SlideMenuAdapter slideMenuAdapter ;
	private int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_follow);
		ExitApplication.getInstance().addActivity(this);
		mDb = new DBOpenHelper(this);
		mDb.openread();
		// 初始化控件
		initViews();
		// Started after initViews so that list already holds the local rows when doInBackground
		// compares counts with it.
		new NewsTypeAsnyc().execute();
	}

	private void initViews() {
		try {
			list = mDb.getnews_gz(4);
			int menusize;
			// Ceiling division by five: 12 types gives 12/5+1 = 3 pages, 10 gives 2, and 0 gives 0
			// pages.
			if(list.size()%5==0){
				menusize = list.size()/5;
			}else{
				menusize = list.size()/5+1;
			}
			menus = new String[menusize][5];
			for(int j=0;j<menusize;j++) {
				for(int i=0;i<5;i++){
					// Slots past the end become empty strings: with 12 types, page 2 covers
					// indexes 10 to 14, so slots 2 to 4 are blank.
					if(j*5+i>=list.size()){
						menus[j][i] = "";
					}else{
						menus[j][i] = list.get(j*5+i).getTypeName();
					}
				}
			}
		
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			
			LayoutInflater mLi = this.getLayoutInflater();
			
			menuViews = new ArrayList<View>();
			SlideMenuLayout slidemenu = new SlideMenuLayout(TabFollowActivity.this,
					TabFollowActivity.this,list);
			for (int i = 0; i < menus.length; i++) {
				menuViews
						.add(slidemenu.getSlideMenuLinerLayout(menus[i], screenWidth));
			}

			// The layout is inflated again and set as the content view, so every call, including
			// the one after sorting, builds the whole screen afresh.
			main = (ViewGroup) mLi.inflate(R.layout.layout_follow, null);
			setContentView(main);
			imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
			imageNext = (ImageView) findViewById(R.id.ivNextButton);
			imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
			imageNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 新建一个Intent对象
					Intent intent = new Intent(TabFollowActivity.this, NewsTypeSortActivity.class);
					// 通过Intent启动新建的Activity
					intent.putExtra("newstypeID", "4");
					// Request code 1 is the one onActivityResult checks before rebuilding.
					startActivityForResult(intent, 1);
				}
			});
	
			// The next arrow is shown only when there is more than one menu page.
			if (menuViews.size() > 1) {
				imageNext.setVisibility(View.VISIBLE);
			}
	
			viewPager = (ViewPager) main.findViewById(R.id.slideMenu);
			
			slideMenuAdapter = new SlideMenuAdapter();
			viewPager.setAdapter(slideMenuAdapter);
			viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
			
			bindListView = new BindListView(TabFollowActivity.this,TabFollowActivity.this);
	        
			Log.e(TAG, "正常启动bingdlist()!!---1");
			
			// The list starts on the first stored category; with no categories, get(0) throws and
			// the catch below logs it, leaving the list unbound.
			bindListView.BindListView_bindByType("http://news-service.example/NewsData/NewsList/" + list.get(0).getTypeID() + "/" + SjbConstants.PAGESIZE + "/",list.get(0).getTypeID());
		}catch (Exception e) {
			Log.e(TAG, "异常  bingdlist()!!---2"+e.getMessage());
			e.printStackTrace();
		}
		
		

	}
	@Override
	public void newData(String url,String typeId) {
		// The current items are cleared before binding the chosen type, so entries from two
		// categories never mix.
		bindListView.dellist(TabFollowActivity.this);
		bindListView.BindListView_bindByType(url,typeId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers the rebuild, since only the request code is checked.
		if(requestCode==1){
			initViews();
		}
	}

	public class NewsTypeAsnyc extends AsyncTask<Void, Void, Boolean> {
		private List<NewsType> newlist;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				PullJsonService service = new PullJsonService();
				newlist = service.getNewsType("http://news-service.example/NewsData/NewsType/1/4");
				// Rows are replaced only for a non-empty result whose size differs from the local
				// list. Eight local and eight fetched types write nothing and return false, even
				// if names changed.
				if (newlist != null && newlist.size() > 0 && newlist.size()!=list.size()) {
					// All group-4 rows are deleted, then each fetched type is inserted with group
					// 4, keeping the fetched order.
					mDb.delAll(4);
					for(NewsType newType : newlist){
						mDb.insertnews(newType.getTypeName(), newType.getParentId(),
								newType.getIcon(), newType.getDescription(), newType
										.getTypeID(),4);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on an exception or when nothing changed, so onPostExecute leaves the screen
			// as it is.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On the UI thread the list is filled in place, so the same list object stays in use,
			// and the menus array is computed again from it before the pages are rebuilt.
			if(result){
				list.clear();
				list.addAll(newlist);
				menus = pageMenus(list);
				// menuViews can still be null if initViews threw before creating it.
				if (menuViews != null) {
					menuViews.clear();
				} else {
					menuViews = new ArrayList<View>();
				}
				SlideMenuLayout slidemenu = new SlideMenuLayout(TabFollowActivity.this,
						TabFollowActivity.this,list);
				for (int i = 0; i < menus.length; i++) {
					menuViews
							.add(slidemenu.getSlideMenuLinerLayout(menus[i], screenWidth));
				}
				// The adapter is null only when initViews failed before creating it; the pages are
				// then rebuilt but nothing is refreshed.
				if(slideMenuAdapter != null){
					slideMenuAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each analytics resume is paired with the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
