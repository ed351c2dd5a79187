/*
 * Loads pages of NewsM items from a JSON service into a pull-to-refresh grid and opens a gallery
 * screen when a cell is tapped. BindGridView_bind checks connectivity, shows the loading bar and
 * runs bind() off the main thread; bind fetches page URL+ID, appends it to the shared list, builds
 * the adapter and posts message 1 to the handler, or message 2 when the page is empty or the fetch
 * fails. The handler then hides the loading bar and attaches the adapter and click listener.
 * Pulling the grid runs GetDataTask, which fetches the next page into the same list, while dellist
 * resets paging to page 1.
 */
package com.handmark.pulltorefresh.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.netease.domain.NewsM;
import com.normelor.netease.service.PullJsonService;
import com.normelor.netease.utils.ConnectionDetector;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.homer.gridgallery.GalleryActivity;
import com.misara.android.sjb.BMapApiDemoApp;
import com.misara.android.sjb.LoginPhoneActivity;
import com.misara.android.sjb.R;
import com.seltavel.pulldown.AsyncImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BindGridView {
	protected static final String TAG = "BindGridView";
	private PullToRefreshGridView mPullRefreshGridView = null;
	private GridView mGridView = null;
	private ArrayAdapter<NewsM> mAdapter;
	private Context context = null;
	private Activity activity = null;
	/**
	 * Screen width in pixels, read by every constructor and used by the adapter to size each cell.
	 */
	public static int width;
	private String URL;
	/**
	 * Next page number appended to URL; it starts at 1 and grows after every fetch attempt,
	 * including empty ones.
	 */
	private int ID = 1;
	/**
	 * Every page fetched so far; the adapter is built over this same list, so addAll followed by
	 * notifyDataSetChanged shows new cells.
	 */
	private List<NewsM> list = new ArrayList<NewsM>();
	/**
	 * Holds only the most recently fetched page.
	 */
	private List<NewsM> list2 = new ArrayList<NewsM>();
	/**
	 * When false, taps on grid cells do nothing.
	 */
	private boolean isOnClick=true;
	
	/**
	 * Both constructors look up the loading bar and grid in the activity's current layout, so that
	 * layout must already be set.
	 */
	public BindGridView(Activity a, Context c) {
		this.activity = a;
		this.context = c;
		progressBar_list = (LinearLayout) activity.findViewById(R.id.loading_grid);
		mPullRefreshGridView = (PullToRefreshGridView) activity.findViewById(R.id.myGridView_grid);
		mPullRefreshGridView.setVisibility(View.VISIBLE);
		width = a.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public BindGridView(Activity a, Context c,boolean isOnclick) {
		this.activity = a;
		this.context = c;
		progressBar_list = (LinearLayout) activity.findViewById(R.id.loading_grid);
		mPullRefreshGridView = (PullToRefreshGridView) activity.findViewById(R.id.myGridView_grid);
		mPullRefreshGridView.setVisibility(View.VISIBLE);
		width = a.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		this.isOnClick=isOnclick;
	}

	/**
	 * URL is assigned on the worker thread just before bind() reads it; when offline, the loading
	 * bar is hidden again and nothing is fetched.
	 */
	public void BindGridView_bind(final String url) {
		showLoading(true);
		ConnectionDetector connDetector = new ConnectionDetector(activity);
		if (connDetector.isConnectingToInternet()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							URL=url;
							bind();
						}
					}).start();
				}
			}).start();
			
		}else{
			showLoading(false);
			Toast.makeText(activity, "网络连接没有打开或者没有网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	public void bind() {
		PullJsonService pjs = null;
		try {
			Log.d(TAG, "URL:"+URL);
			pjs = new PullJsonService();
			// With ID 3 the request goes to URL followed by "3".
			list2 = pjs.getNewsM(URL+ID);
			// Incremented before the emptiness check, so an empty page still moves paging forward.
			ID++;
			// An empty page posts message 2 and returns before any adapter is built.
			if (list2.size() <= 0) {
				Message msg=new Message();
				msg.what=2;
				handler.sendMessage(msg);
				return;
			}
			else {
				list.addAll(list2);
			}
			Log.d(TAG, list2.size()+"");
		} catch (Exception e) {
			e.printStackTrace();
			Message msg=new Message();
			msg.what=2;
			handler.sendMessage(msg);
		}

		mGridView = mPullRefreshGridView.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});

		// Sharing list with the adapter lets later appends show up without building a new adapter.
		mAdapter = new ImageArrayAdapter(activity, R.layout.grid_item, list);
		Message msg=new Message();
		msg.what=1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Built when BindGridView is constructed, so messages are handled on the constructing thread's
	 * looper; message 1 needs mGridView and mAdapter set by bind().
	 */
	public Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
			if(msg.what==1){
				showLoading(false);
				mGridView.setAdapter(mAdapter);
				mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				mGridView.setOnItemClickListener(listener);
			}
			if(msg.what==2){
				showLoading(false);
				Toast.makeText(activity, "获取数据失败！", Toast.LENGTH_LONG).show();
			}
		} 
	};
	/**
	 * Empties the list the adapter shows and restarts paging, so the next bind() shows page 1 again.
	 * It needs bind() to have created mAdapter first.
	 */
	public void dellist(Activity a) {
		Log.d(TAG, "dellist()  = ture   "+list2.size());
		ID = 1;
		if (list.size()>0) {
			list.clear();
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "dellist()  = ture1");
		}
	}
	
	/**
	 * If the app's check value is "0", any tap opens the gallery; otherwise a saved name must be
	 * non-empty and digits only, else a toast shows and the login screen opens with the caller's
	 * name as an extra.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isOnClick) {
				SharedPreferences sp = activity.getSharedPreferences("user_info",Context.MODE_PRIVATE);
				if (BMapApiDemoApp.mDemoApp.getCheckUser().equals("0")) {
					NewsM image = (NewsM) mGridView.getItemAtPosition(position);
					Intent intent = new Intent(activity, GalleryActivity.class);
					intent.putExtra("imgurl", image.getID());
					activity.startActivity(intent);
				}else if (TextUtils.isDigitsOnly(sp.getString("name", "").toString().trim()) && !sp.getString("name", "").toString().trim().equals("")) {
					NewsM image = (NewsM) mGridView.getItemAtPosition(position);
					Intent intent = new Intent(activity, GalleryActivity.class);
					intent.putExtra("imgurl", image.getID());
					activity.startActivity(intent);
				}else {
					Log.d(TAG, "打开登录1");
					Toast.makeText(activity, "您还没有登录、请登录后查看!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity,LoginPhoneActivity.class);
					intent.putExtra("activity", "BrowseViewActivity");
					activity.startActivity(intent);
				}
			}
			
		}
	};

	public class ImageArrayAdapter extends ArrayAdapter<NewsM> {
		public Context context;
		public List<NewsM> imageAllInfos;
		LayoutInflater inflater;

		public ImageArrayAdapter(Context context, int textViewResourceId, List<NewsM> imageAllInfos) {
			super(context, textViewResourceId, imageAllInfos);
			this.context = context;
			this.imageAllInfos = imageAllInfos;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return imageAllInfos.size();
		}

		public NewsM getItem(int position) {
			return imageAllInfos.get(position);
		}

		public long getItemId(int position) {
			return super.getItemId(position);
		}

		/**
		 * Inflates a cell only when no recycled view is offered, caching its child views in a
		 * ViewHolder tag so reused cells skip the lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.imageView = (RemoteImageView1) convertView.findViewById(R.id.item_image);
				holder.ll_view = convertView.findViewById(R.id.ll_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//修改gridView的子view布局的大小
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,width*5/9);
			layoutParams.setMargins(20, 0, 20, 0);
			holder.ll_view.setLayoutParams(layoutParams);

			holder.imageView.setDefaultImage(R.drawable.grid_image_default);
			holder.imageView.setImageUrl(imageAllInfos.get(position).getTitlePic());
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_text);
			textView.setText(imageAllInfos.get(position).getTitle());
			textView.setGravity(Gravity.CENTER);
			return convertView;
		}
	}

	private AsyncImageLoader asyncImageLoader;
	
	class ViewHolder {
		RemoteImageView1 imageView;
		View ll_view;
	}

	/**
	 * doInBackground only waits two seconds and returns an empty list, or null if interrupted; the
	 * page fetch itself happens in onPostExecute on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsM>> {
		@Override
		protected List<NewsM> doInBackground(Void... params) {
			// Simulates a background job.
			List<NewsM> list = null;
			try {
				// 模拟延迟加载
				Thread.sleep(2000);
				list = new ArrayList<NewsM>();
			} catch (InterruptedException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<NewsM> result) {
			// 加载页面的数据
			try {
				PullJsonService pjs = new PullJsonService();
				list2 = pjs.getNewsM(URL+ID);
				ID++;
				// On an empty page the grid keeps its contents and the pull indicator is reset.
				if (list2.size() <= 0) {
					Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
					mAdapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
				mPullRefreshGridView.onRefreshComplete();
				return;
			}
			list.addAll(list2);
			mAdapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();
			Toast.makeText(activity, "加载完毕", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Starts as the grid's loading bar; delgrid swaps it for the list view's, after which
	 * showLoading toggles that one instead.
	 */
	LinearLayout progressBar_list;
	/**
	 * Skips silently when the layout has no matching loading view.
	 */
	private void showLoading(boolean bShow) {
		if (progressBar_list != null) {
			progressBar_list.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * Retargets the loading indicator to another activity's list loading bar and shows it.
	 */
	public void delgrid(Activity a) {
		Log.d(TAG, "delgrid  =  true");
		 progressBar_list = (LinearLayout) a.findViewById(R.id.loading_listview);
		 showLoading(true);
		 Log.d(TAG, "delgrid  =  true1");
	}

	/**
	 * Downloads and decodes an image at half size per side, then scales it to 150 by 150; returns
	 * null if the URL is malformed, the connection fails or decoding yields nothing.
	 */
	public Bitmap getBitmap(String imgurl) {
		Bitmap bitmap = null;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// 使用inSampleSize缩小解码后的图片
		bitmapOptions.inSampleSize = 2;
		try {
			URL url = new URL(imgurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
			is.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null)
			bitmap = zoomImage(bitmap);
		return bitmap;
	}

	/**
	 * Stretches to exactly 150 by 150 whatever the aspect ratio: a 400 by 300 bitmap gets factors
	 * 0.375 and 0.5.
	 */
	public Bitmap zoomImage(Bitmap bgimage) {
		// 获取图片宽度
		int bmpwidth = bgimage.getWidth();
		// 获取图片高度
		int bmpheight = bgimage.getHeight();
		// 根据宽度 缩放比例缩放之后的宽度
		float scaleWidth = 150;
		// 根据高度 缩放比例缩放之后的高度
		float scaleHeight = 150;
		// 缩放图片的比例
		scaleWidth = scaleWidth / bmpwidth;
		scaleHeight = scaleHeight / bmpheight;
		Log.d(TAG, scaleWidth + "   " + scaleHeight);
		// 生成一个矩阵
		Matrix matrix = new Matrix();
		// 该函数可以设置图片缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// 绘制缩放后的图片
		Bitmap rBitmap = Bitmap.createBitmap(bgimage, 0, 0, bmpwidth, bmpheight, matrix, true);
		return rBitmap;
	}
}
