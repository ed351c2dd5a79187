/*
 * Shows the news categories cached under category 2 as a paged sliding title menu, five titles per
 * page, and loads the first category into a single list below it. initViews builds everything from
 * the database cache. NewsTypeAsnyc then fetches the category list on a worker thread, replaces
 * the cached rows when the fetch is non-empty, and rebuilds the menu pages from the refreshed list
 * on the UI thread. Names are shown as stored and there is no grid container, so newData only
 * rebinds the one list.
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

//话题
public class TabTopicActivity extends BaseActivity 
{
	private static final String TAG = "TabTopicActivity";
	public BindListView bindListView;//事件列表
	private DBOpenHelper mDb;
	private List<NewsType> list=null;
	private String[][] menus;
	//滑动菜单
	private int screenWidth;
	private SlideMenuAdapter slideMenuAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_topic);
		ExitApplication.getInstance().addActivity(this);
		Log.d(TAG, "layout_topic");
		mDb=new DBOpenHelper(this);
		mDb.openread();
		// initViews runs before the category fetch starts, so list is already assigned when the
		// fetch's result clears and refills it on the UI thread.
		initViews();
		new NewsTypeAsnyc().execute();
	}
	 /**
	  * Also rerun when the sort screen returns, each time inflating a new layout and replacing the
	  * content view. Any exception is printed and skips the remaining steps; list.get(0) on an
	  * empty cache is one such case.
	  */
	 private void initViews()
	{
		 try 
		 {
			 ///获取缓存数据			
				list=mDb.getnews_gz(2);
				// Ceiling division: 12 categories give 12/5+1 = 3 pages, the last holding items 10
				// and 11 and three empty strings.
				int n;
				if(list.size()%5==0)
					n=list.size()/5;
				else
					n=list.size()/5+1;
				menus=new String[n][5];
				for(int i=0;i<n;i++)
				{
					for(int j=0;j<5;j++)
					{
						if(i*5+j>=list.size())
						{
							menus[i][j]="";
						}
						else
						{
							menus[i][j]=list.get(i*5+j).getTypeName();
						}
					}
				}
				//在不同的分辨率时，自适应菜单的宽度
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				LayoutInflater inflater = getLayoutInflater();
				menuViews = new ArrayList<View>();
				//自定义的动态加载菜单
				SlideMenuLayout menu = new SlideMenuLayout(TabTopicActivity.this,this,list);
				for (int i = 0; i < menus.length; i++)
				{
					menuViews.add(menu.getSlideMenuLinerLayout(menus[i],screenWidth));
				}
				// Once the content view is replaced with this freshly inflated tree, the lookups
				// that follow resolve against it, not against the layout from onCreate.
				main = (ViewGroup) inflater.inflate(R.layout.layout_topic, null);
				setContentView(main);
				//菜单左右滑动,需要加载两个图片ImageBtu				
				imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
				imageNext = (ImageView) findViewById(R.id.ivNextButton);
				imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
				// Request code 1 ties the sort screen to the rebuild in onActivityResult, and the
				// extra 2 is the same value that selects this tab's cached rows.
				imageNext.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(TabTopicActivity.this,NewsTypeSortActivity.class);
						intent.putExtra("newstypeID", "2");
						startActivityForResult(intent, 1);
					}
				});
				//菜单上标题的显示区域
				if (menuViews.size() > 1)
					imageNext.setVisibility(View.VISIBLE);
				viewPager = (ViewPager) main.findViewById(R.id.slideMenu);//标题和视图控件
				slideMenuAdapter = new SlideMenuAdapter();
				viewPager.setAdapter(slideMenuAdapter);
				viewPager.setOnPageChangeListener(new SlideMenuChangeListener());//viewPager切换点击标题事件
				
				//加载新闻列表-默认加载第一项新闻,初始化bindListView ，提取接口数据
				bindListView = new BindListView(TabTopicActivity.this ,this);
				bindListView.BindListView_bindByType("http://news-service.example/NewsData/NewsList/"+list.get(0).getTypeID()+"/20/",list.get(0).getTypeID());
		} 
		 catch (Exception e) 
		 {
			 e.printStackTrace();
		 }
	}
	 
	//重新加载数据
	@Override
	public void newData(String url,String typeId)
	{
		bindListView.dellist(this);//移除列表数据
		bindListView.BindListView_bindByType(url,typeId);//加载数据
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		// Any return from the sort screen rebuilds the menu, whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
		//从NewsTypeSortActivity跳转过来的,执行重新布局
		if(requestCode==1)
		{
			initViews();
		}
	}
	
	public class NewsTypeAsnyc extends AsyncTask<Void, Void, Boolean>
	{
		private List<NewsType> tempList;
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			Log.i("TabTopicActivity", "运行doInBackground（）！");
			try 
			{
				///网络更新地址
				PullJsonService xmlService = new PullJsonService();
				// A null or empty response returns false without touching the cache. Only a
				// non-empty one deletes the category 2 rows and inserts each fetched category.
				tempList = xmlService.getNewsType("http://news-service.example/NewsData/NewsType/1/2");
				//如果从网络更新成功
				if(tempList!=null&&tempList.size()>0)
				{
					//清空表数据
					mDb.delAll(2);
					for (NewsType newsType : tempList) 
					{
						//更新数据库
						mDb.insertnews(newsType.getTypeName(),
								newsType.getParentId(),
								newsType.getIcon(),
								newsType.getDescription(),
								newsType.getTypeID(),
								2);
						Log.i("TabTopicActivity", "TypeName::"+newsType.getTypeName());
					}
					return true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// On false, the menu built from the cache is kept. The list is cleared and refilled in
			// place, so the field keeps the object that initViews assigned.
			if(result)
			{
				//更新list，在UI线程里
				list.clear();
				list.addAll(tempList);
				menus=pageMenus(list);
				if(menuViews!=null)
				{
					menuViews.clear();
				}
				else 
				{
					menuViews = new ArrayList<View>();
				}
				//自定义的动态加载菜单
				SlideMenuLayout menu = new SlideMenuLayout(TabTopicActivity.this,TabTopicActivity.this,list);
				// Page titles come from menus, computed again above from the refreshed list.
				for (int i = 0; i < menus.length; i++) 
				{
					menuViews.add(menu.getSlideMenuLinerLayout(menus[i],screenWidth));
				}
				//刷新页面
				if(slideMenuAdapter!=null)
					slideMenuAdapter.notifyDataSetChanged();
				return;
			}
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
