/*
 * Shows the headline news tab, whose categories are stored locally under group 1. initViews reads
 * them from the database, splits their names into pages of five for a swipeable menu, and loads
 * news for the first category. A background task fetches the group-1 category list. When the
 * fetched count differs from the local one, it rewrites the stored rows and rebuilds the menu
 * pages on the UI thread. The sort screen, started with request code 1, triggers a full rebuild
 * from the database when it returns.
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
import android.widget.RelativeLayout;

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
 * 功能：新闻 Activity
 * 类名：TabNewsActivity.java
 */
public class TabNewsActivity extends BaseActivity {
	private static final String TAG = "TabNewsActivity";
	/**
	 * Each row is one menu page of five names; unused slots on the last page hold empty strings.
	 */
	private String[][] menus;
	public BindListView bindListView;
	private DBOpenHelper mDb;
	/**
	 * Read by the fetch task for its size check and refilled in place after a successful fetch.
	 */
	private List<NewsType> list = null;
	private RelativeLayout changetianqi;
	private SlideMenuAdapter slideMenuAdapter ;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_to_main);
		ExitApplication.getInstance().addActivity(this);
		mDb = new DBOpenHelper(this);
		mDb.openread();
		
		initViews();
		// Runs after initViews, because doInBackground compares the fetched count with the list
		// that initViews just loaded.
		new NewsTypeAsnyc().execute();
	}

	private void initViews() {
		try {
			list = mDb.getnews_gz(1);
			Log.i("TabNewsActivity","initViews  list.size:"+list.size());
			int menusize;
			// Pages are the count divided by five, rounded up: 7 types give 7/5+1 = 2 pages, and 5
			// give exactly 1.
			if(list.size()%5==0){
				menusize = list.size()/5;
			}else{
				menusize = list.size()/5+1;
			}
			menus = new String[menusize][5];
			for(int j=0;j<menusize;j++) {
				for(int i=0;i<5;i++){
					// Indexes past the end are blanked: with 7 types, page 1 covers indexes 5 to
					// 9, so slots 2 to 4 are empty.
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
			SlideMenuLayout slidemenu = new SlideMenuLayout(TabNewsActivity.this,
					TabNewsActivity.this,list);
			for (int i = 0; i < menus.length; i++) {
				menuViews
						.add(slidemenu.getSlideMenuLinerLayout(menus[i], screenWidth));
			}
	
			// A fresh copy of the layout replaces the content view set in onCreate, so a rebuild
			// after sorting starts from a clean view tree.
			main = (ViewGroup) mLi.inflate(R.layout.layout_to_main, null);
			setContentView(main);
			imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
			imageNext = (ImageView) findViewById(R.id.ivNextButton);
			imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
			imageNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 新建一个Intent对象
					Intent intent = new Intent(TabNewsActivity.this, NewsTypeSortActivity.class);
					// 通过Intent启动新建的Activity
					intent.putExtra("newstypeID", "1");
					startActivityForResult(intent, 1);
				}
			});
	
			// The next arrow is made visible only when the names fill more than one page.
			if (menuViews.size() > 1) {
				imageNext.setVisibility(View.VISIBLE);
			}
	
			viewPager = (ViewPager) main.findViewById(R.id.slideMenu);
			
			slideMenuAdapter = new SlideMenuAdapter();
			viewPager.setAdapter(slideMenuAdapter);
			viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
			
			bindListView = new BindListView(TabNewsActivity.this,TabNewsActivity.this);
			// News for the first stored category loads first; if no category is stored, get(0)
			// throws, the catch prints the trace, and no list is bound.
			bindListView.BindListView_bindByType("http://news-service.example/NewsData/NewsList/" + list.get(0).getTypeID() + "/" + SjbConstants.PAGESIZE + "/",list.get(0).getTypeID());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void newData(String url,String typeId) {
		// Existing items are removed before the new type is bound, so the list shows one category
		// at a time.
		bindListView.dellist(TabNewsActivity.this);
		bindListView.BindListView_bindByType(url,typeId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so the sort screen's result code does not matter.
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
				newlist = service.getNewsType("http://news-service.example/NewsData/NewsType/1/1");
				// toString on the array gives its type and identity hash, not the category names.
				Log.i("TabNewsActivity", newlist.toArray().toString());
				// Stored rows change only when the fetch returns entries and their count differs
				// from the local count; a matching count leaves the database and screen as they
				// are.
				if (newlist != null && newlist.size() > 0 && newlist.size()!=list.size()) {
					// The whole group is cleared first, then each fetched type is inserted under
					// group 1 in the order received.
					mDb.delAll(1);
					for(NewsType newType : newlist){
						mDb.insertnews(newType.getTypeName(), newType.getParentId(),newType.getIcon(), newType.getDescription(), newType.getTypeID(),1);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// False covers both an exception and an unchanged count, and onPostExecute acts only
			// on true.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On the UI thread the list is updated in place instead of being reassigned, the menus
			// array is computed again from it, the pages are rebuilt, then the adapter is notified.
			if(result){
				list.clear();
				list.addAll(newlist);
				menus = pageMenus(list);
				// menuViews is null only when initViews failed before it was created.
				if (menuViews != null) {
					menuViews.clear();
				} else {
					menuViews = new ArrayList<View>();
				}
				
				SlideMenuLayout slidemenu = new SlideMenuLayout(TabNewsActivity.this,
						TabNewsActivity.this,list);
				for (int i = 0; i < menus.length; i++) {
					menuViews
							.add(slidemenu.getSlideMenuLinerLayout(menus[i], screenWidth));
				}
				// The adapter is missing if initViews failed early; otherwise it is told to redraw
				// with the rebuilt pages.
				if(slideMenuAdapter != null){
					slideMenuAdapter.notifyDataSetChanged();
				}
				
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps analytics session tracking paired with the pause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
