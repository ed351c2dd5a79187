/*
 * Shows the news categories cached in the local database under category 3 as a paged sliding title
 * menu, five titles per page, and loads the first category's items below it. initViews builds the
 * menu pages and the content view from the cache. NewsTypeAsnyc then fetches the category list on
 * a worker thread, replaces the cached rows and rebuilds the menu pages on the UI thread. Both
 * paths share the list field. The first category goes into the grid container when its renamed
 * title is 投票 and into the list container otherwise; newData switches containers on its type
 * argument.
 */
package com.misara.android.sjb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.handmark.pulltorefresh.sample.BindGridView;
import com.seltavel.pulldown.BindListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//图片
public class TabPicActivity extends BaseActivity
{
	private static final String TAG = "TabPicActivity";

	public BindListView bindListView;//事件列表
	public BindGridView bindGridView;
	private DBOpenHelper mDb;
	private List<NewsType> list=null;
	private String[][] menus;
	private int screenWidth;//屏幕的宽
	private View rl_lv;//事件列表容器
	private View rl_gv;//投票容器
	private SlideMenuAdapter slideMenuAdapter;//菜单适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picture);
		ExitApplication.getInstance().addActivity(this);		
		Log.d(TAG, "layout_picture");
		mDb=new DBOpenHelper(this);
		mDb.openread();
		// The category fetch starts after initViews and runs on a worker thread. Its result refills,
		// on the UI thread, the list that initViews assigns, and any exception there makes it
		// return false, so the cached menu stays.
		initViews();
		new NewsTypeAsnyc().execute();
	}
	
	/**
	 * Called from onCreate and again when the sort screen returns, so each run rebuilds the menu
	 * pages, inflates a fresh copy of the layout and replaces the content view. Any exception is
	 * printed and the remaining steps are skipped; an empty cache, for example, stops at
	 * list.get(0).
	 */
	private void initViews()
	{
		try 
		{
			///获取缓存数据			
			list=mDb.getnews_gz(3);
			//图片比较特殊，需要对名字进行转换
			for(int i=0;i<list.size();i++)
			{
				if(list.get(i).getTypeName().equals("图片"))
				{
					list.get(i).setTypeName("投票");
				}
				else if(list.get(i).getTypeName().equals("视频"))
				{
					list.get(i).setTypeName("中奖");
				}
			}
			// Page count is the ceiling of size over five: 7 categories give 7/5+1 = 2 pages, 10
			// give exactly 2, and an empty list gives 0.
			int n;
			if(list.size()%5==0)
			{
				n=list.size()/5;
			}
			else
			{
				n=list.size()/5+1;
			}
			menus=new String[n][5];
			for(int i=0;i<n;i++)
			{
				for(int j=0;j<5;j++)
				{
					// Slots past the end of the list are padded with empty strings, so with 7
					// categories the second page holds items 5 and 6 followed by three blanks.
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
			SlideMenuLayout menu = new SlideMenuLayout(TabPicActivity.this,this,list);
			for (int i = 0; i < menus.length; i++)
			{
				menuViews.add(menu.getSlideMenuLinerLayout(menus[i],screenWidth));
			}
			// This replaces the layout set in onCreate, so the view lookups below resolve against
			// this new tree.
			main = (ViewGroup) inflater.inflate(R.layout.layout_picture, null);
			setContentView(main);
			rl_lv = main.findViewById(R.id.rl_lv);//事件列表容器
			rl_gv = main.findViewById(R.id.rl_gv);//投票容器
			//菜单左右滑动,需要加载两个图片ImageBtu			
			imagePrevious = (ImageView) findViewById(R.id.ivPreviousButton);
			imageNext = (ImageView) findViewById(R.id.ivNextButton);
			imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
			// Request code 1 is what onActivityResult matches to rebuild the menu, and the extra
			// carries the same 3 that selects this tab's cached rows.
			imageNext.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{					
					Intent intent = new Intent(TabPicActivity.this,NewsTypeSortActivity.class);
					intent.putExtra("newstypeID", "3");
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
			Log.i("TabPicActivity", "TypeName::"+list.get(0).getTypeName());
			//加载新闻列表-默认加载第一项新闻,提取接口数据
			if(list.get(0).getTypeName().toString().trim().equals("投票"))
			{
				bindGridView=new BindGridView(this,this,true);
				bindGridView.BindGridView_bind("http://news-service.example/NewsData/NewsList/"+list.get(0).getTypeID()+"/6/");
				
				rl_lv.setVisibility(View.GONE);
				rl_gv.setVisibility(View.VISIBLE);
			}
			else
			{
				bindListView = new BindListView(TabPicActivity.this,this,true,true);
				bindListView.BindListView_bindByType("http://news-service.example/NewsData/NewsList/"+list.get(0).getTypeID()+"/20/",list.get(0).getTypeID());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//重新加载数据
	public void newData(int type,String url,String typeId)
	{
		if(type==0)
		{
			Handler hendler = new Handler();
			hendler.post(new Runnable() 
			{
				public void run() 
				{
					rl_lv.setVisibility(View.GONE);
					rl_gv.setVisibility(View.VISIBLE);
					if(bindGridView==null)
					{
						bindGridView=new BindGridView(TabPicActivity.this ,TabPicActivity.this,true);
					}
					if(bindListView!=null)
					{
						bindListView.dellist(TabPicActivity.this);//移除列表数据
					}
					bindGridView.dellist(TabPicActivity.this);//移除列表数据
					bindGridView.BindGridView_bind(url);//加载数据
				}
			});
		}
		else
		{
			Handler hendler = new Handler();
			hendler.post(new Runnable() 
			{
				public void run() 
				{
					rl_lv.setVisibility(View.VISIBLE);
					rl_gv.setVisibility(View.GONE);
					if(bindListView==null)
					{
						bindListView = new BindListView(TabPicActivity.this,TabPicActivity.this ,true,true);
					}
					if(bindGridView!=null)
					{
						bindGridView.dellist(TabPicActivity.this);//移除列表数据
					}
					bindListView.dellist(TabPicActivity.this);//移除列表数据
					bindListView.BindListView_bindByType(url,typeId);//加载数据
				}
			});
		}
	}
	
	/**
	 * Request code 1 is the one sent when the sort screen is opened. The result code and data are
	 * not checked, so the menu is rebuilt whenever that screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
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
			try 
			{
				///网络更新地址
				PullJsonService xmlService = new PullJsonService();
				// Runs on a worker thread. A null or empty response returns false and leaves the
				// category 3 rows untouched; any exception is printed and also returns false.
				tempList = xmlService.getNewsType("http://news-service.example/NewsData/NewsType/1/3");
				//如果从网络更新成功
				if(tempList!=null&&tempList.size()>0)
				{
					//清空表数据
					mDb.delAll(3);
					for (NewsType newsType : tempList) 
					{
						//更新数据库
						mDb.insertnews(newsType.getTypeName(),
								newsType.getParentId(),
								newsType.getIcon(),
								newsType.getDescription(),
								newsType.getTypeID(),
								3);
						Log.i("TabPicActivity", "getTypeName::"+newsType.getTypeName());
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
			if(result)
			{
				// Page titles come from menus, computed again below from the refreshed list.
				//更新list，在UI线程里
				TabPicActivity.this.list.clear();
				TabPicActivity.this.list.addAll(tempList);
				if(menuViews!=null)
				{
					menuViews.clear();
				}
				else 
				{
					menuViews = new ArrayList<View>();
				}
				//菜单按名字找分类，刷新后的图片、视频也要转换名字
				for (NewsType newsType : list)
				{
					if (newsType.getTypeName().equals("图片"))
						newsType.setTypeName("投票");
					else if (newsType.getTypeName().equals("视频"))
						newsType.setTypeName("中奖");
				}
				menus=pageMenus(list);
				//自定义的动态加载菜单
				SlideMenuLayout menu = new SlideMenuLayout(TabPicActivity.this,TabPicActivity.this,list);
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
