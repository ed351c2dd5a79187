/*
 * Runs a paged news list with a carousel of focus news as its header. A bind fetches page one and
 * the focus list on a worker thread, then messages `handler`, which adds the items, the header and
 * a "more" footer to the list. The onRefresh and onMore callbacks, and a footer click, fetch again
 * on new threads and report to `mUIHandler`, which replaces or extends the items. The threads and
 * handlers share the page counter ID, the base URL, reusltNews (last fetched page) and allNews
 * (the adapter's data). Taps on list items or carousel pages open a video or browser screen, or a
 * login screen when the stored user check fails, and focuHandler flips the carousel every five
 * seconds.
 */
package com.seltavel.pulldown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.netease.domain.NewsM;
import com.normelor.netease.service.PullJsonService;
import com.normelor.netease.utils.ConnectionDetector;
import com.misara.android.sjb.BMapApiDemoApp;
import com.misara.android.sjb.BrowseViewActivity;
import com.misara.android.sjb.LoginPhoneActivity;
import com.misara.android.sjb.R;
import com.misara.android.sjb.VideoActivity;
import com.misara.android.sjb.utils.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered by bind as both the list's item-click listener and the PullDownView's pull listener,
 * so one instance serves one list at a time.
 */
public class BindListView implements AdapterView.OnItemClickListener,
		PullDownView.OnPullDownListener {
	private Activity activity;
	private Context context;
	private ArrayAdapter<NewsM> mAdapter;

	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Page number appended to URL for each request; bind and onRefresh reset it to 1, and onMore
	 * advances it.
	 */
	private int ID = 1;
	/**
	 * Base address set by BindListView_bindByType; a request URL is this string with the page
	 * number appended, so it must end where a number can follow.
	 */
	private String URL;// 访问的URL
	/**
	 * Data list shared with the adapter; it must only change where the adapter is then notified or
	 * replaced, or the list shows stale rows.
	 */
	private List<NewsM> allNews = new ArrayList<NewsM>();
	/**
	 * Holds the page most recently fetched by a worker thread; handlers read it after the worker's
	 * message arrives, so each fetch must assign it before sending.
	 */
	private List<NewsM> reusltNews = new ArrayList<NewsM>();

	private static final String TAG = "BindListView";
	// 消息
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * These codes mean different things in the two handlers: in `handler`, WHAT_DID_MORE signals a
	 * failed bind, while in mUIHandler it signals a loaded next page.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_ERROR = 3;
	private static final int WHAT_DID_EMPTY = 4;
	/**
	 * Handles the outcome of bind; a Handler built this way delivers to the looper of the thread
	 * that created this object.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A bind with data rebuilds the list: it detaches the adapter, appends the new page,
			// adds the header once, builds or collapses the carousel, reattaches the adapter and
			// re-adds a single footer.
			if (msg.what == WHAT_DID_REFRESH) {
				mListView.removeAllViewsInLayout();
				showLoading(false);
				// Detaching the adapter first lets addHeaderView below run, since before Android
				// 4.4 ListView only accepts header views while no adapter is set.
				if (mListView.getAdapter() != null)
					mListView.setAdapter(null);
				// Items are appended here on the UI thread, so dellist must be called first for a
				// bind to start from an empty list.
				allNews.addAll(reusltNews);
				// isInit counts the binds that loaded, so the header is added only on the first of
				// them, even after failed ones; later binds reuse the header already in the list.
				isInit++;
				if (isInit == 1) {
					mListView.addHeaderView(headerView);
				}
				// The focus list is replaced on every bind; a non-empty list fills the carousel,
				// an empty one shrinks the header to 1 pixel so it takes no visible space.
				if (mFocusDataList != null) {
					if (mFocusDataList.size() > 0) {
						initScrollLayout();
					} else {
						headerView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.FILL_PARENT, 1));
					}
				}
				mListView.setAdapter(mAdapter);
				// Removing before adding keeps exactly one footer, however many times a bind or
				// refresh has run.
				if (mListView.getFooterViewsCount() > 0)
					mListView.removeFooterView(mFooterView);
				mListView.addFooterView(mFooterView);
				mPullDownView.enableAutoFetchMore(true, 1); // 初始化成功后开启自动加载
				mPullDownView.setHideHeader();
				mPullDownView.setShowHeader();
			}

			// 初始化时访问数据出错
			if (msg.what == WHAT_DID_MORE) {
				showLoading(false);
				Toast.makeText(activity, "获取数据失败！", Toast.LENGTH_LONG).show();
			}

		}
	};
	/**
	 * Handles the outcomes of onRefresh and onMore, which report here instead of touching the list
	 * from their worker threads.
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
				// onRefresh always sets obj to 1, so this test passes for each refresh; an empty
				// result keeps the current rows and only shows a timeout message.
				if (msg.obj != null) {
					if (reusltNews.size() > 0) {
						// The new page replaces the old rows in place, and a fresh adapter is set
						// so the list starts again from page one; the footer is then re-added
						// once.
						allNews.removeAll(allNews);
						allNews.addAll(reusltNews);
						// 重新实例化adapter
						mAdapter = new ImageAndTextListAdapter(activity,
								allNews, mPullDownView);
						mListView.setAdapter(mAdapter);
						if (mListView.getFooterViewsCount() > 0)
							mListView.removeFooterView(mFooterView);
						mListView.addFooterView(mFooterView);
						Toast.makeText(context, "已经加载完毕", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(activity, "网络连接超时！", Toast.LENGTH_LONG).show();
				}
				break;
			// A next page is appended after the existing rows and the footer goes back from its
			// loading text to "更多".
			case WHAT_DID_MORE:
				mFooterTextView.setText("更多");
				mFooterLoadingView.setVisibility(View.GONE);
				allNews.addAll(reusltNews);
				mAdapter.notifyDataSetChanged();
				break;
			// Every outcome of onMore takes the footer out of its loading state.
			case WHAT_DID_ERROR:
				mFooterTextView.setText("更多");
				mFooterLoadingView.setVisibility(View.GONE);
				Toast.makeText(activity, "加载失败", Toast.LENGTH_LONG).show();
				break;
			case WHAT_DID_EMPTY:
				mFooterTextView.setText("更多");
				mFooterLoadingView.setVisibility(View.GONE);
				Toast.makeText(activity, "没有数据了", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Footer row with a text and a spinner; a click switches it to its loading state and calls
	 * onMore, and every mUIHandler outcome of onMore switches it back.
	 */
	private RelativeLayout mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	/**
	 * Loading panel found in the activity's layout; showLoading tolerates it being absent.
	 */
	private LinearLayout progressBar;

	/**
	 * Carousel header inflated once per instance; it is 1 pixel tall until focus items arrive and
	 * is added to the list on the first successful bind only.
	 */
	private View headerView;
	private ScrollLayout mScrollLayout;
	private LinearLayout pageFocusContainer;
	private TextView focusTextView;
	/**
	 * Carousel page shown first; its title is shown and its dot highlighted when the carousel is
	 * built.
	 */
	private int defaultPage = 0;
	private int allPage;
	/**
	 * One dot per carousel page, filled only when there are two or more pages; callers index it
	 * only under that same condition.
	 */
	private ImageView[] focuses;
	/**
	 * Number of binds that reached the list; the header is added when it becomes 1.
	 */
	private int isInit = 0;// 是否是初始化
	private List<NewsM> mFocusDataList; // 焦点新闻列表
	/**
	 * Runs the carousel flipping timer; both start and stop act on it, so it must be the same
	 * handler for removeCallbacks to cancel what was posted.
	 */
	private Handler focuHandler;
	private boolean isVideo;// true 连接视频处理，false文档类处理
	private AsyncImageLoader asyncImageLoader;
	private String typeId;
	/**
	 * When false, taps on list rows and carousel pages do nothing.
	 */
	private boolean IsOnItemClick;

	/**
	 * Looks up the list container and loading panel in the activity, so the activity's layout must
	 * already be set; item clicks are enabled.
	 */
	public BindListView(Activity activity, Context context, boolean isVideo) {
		super();
		this.activity = activity;
		this.context = context;

		progressBar = (LinearLayout) activity
				.findViewById(R.id.loading_listview);
		mPullDownView = (PullDownView) activity
				.findViewById(R.id.pull_down_view);

		headerView = LayoutInflater.from(context).inflate(R.layout.headerview,
				null);
		// The header starts 1 pixel tall so it is hidden until initScrollLayout gives it a real
		// height.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 1));

		focusTextView = (TextView) headerView.findViewById(R.id.focusText);

		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);

		// The footer click and the listener's onMore share one path, so both advance the page
		// counter.
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooterTextView.setText("加载中...");
				mFooterLoadingView.setVisibility(View.VISIBLE);
				onMore();
			}
		});
		this.isVideo = isVideo;
		IsOnItemClick = true;
		this.focuHandler = new Handler();
		this.mFocusDataList = new ArrayList<NewsM>();
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param context
	 * @param isVideo
	 * @param pIsClick
	 *            是否响应点击事件
	 */
	public BindListView(Activity activity, Context context, boolean isVideo,
			boolean pIsClick) {
		super();
		this.activity = activity;
		this.context = context;

		progressBar = (LinearLayout) activity
				.findViewById(R.id.loading_listview);
		mPullDownView = (PullDownView) activity
				.findViewById(R.id.pull_down_view);

		headerView = LayoutInflater.from(context).inflate(R.layout.headerview,
				null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 1));

		focusTextView = (TextView) headerView.findViewById(R.id.focusText);

		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);

		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFooterTextView.setText("加载中...");
				mFooterLoadingView.setVisibility(View.VISIBLE);
				onMore();
			}
		});
		this.isVideo = isVideo;
		// The only difference from the three-argument constructor: item and carousel taps are
		// handled only when pIsClick is true.
		IsOnItemClick = pIsClick;
		this.focuHandler = new Handler();
		this.mFocusDataList = new ArrayList<NewsM>();
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * Shortcut for a list of documents with taps enabled.
	 */
	public BindListView(Activity activity, Context context) {
		this(activity, context, false);
	}

	// 1.通过类型获取标题消息
	public void BindListView_bindByType(final String url, String typeId) {
		Log.e(TAG, "bind:::url:" + url + "   typeId:" + typeId);
		this.typeId = typeId;
		ID = 1;
		ConnectionDetector connDetector = new ConnectionDetector(activity);
		showLoading(true);
		// Connectivity is checked here and again on the worker thread, so the message also appears
		// if the network drops before the thread starts.
		if (connDetector.isConnectingToInternet()) {
			new Thread(new Runnable() {
				public void run() {
					ConnectionDetector connDetector = new ConnectionDetector(
							activity);
					if (connDetector.isConnectingToInternet()) {
						// URL is set on the worker just before bind reads it, so it stays
						// unchanged until a connected bind begins.
						URL = url;

						Log.e(TAG, "bind:::url:" + url + "  启动成功！");

						bind();
					} else
						handler.post(new Runnable() {
							public void run() {
								showLoading(false);
								Toast.makeText(activity,
										"网络连接没有打开或者没有网络连接", Toast.LENGTH_SHORT)
										.show();
							}
						});
				}
			}).start();
		} else {
			showLoading(false);
			Toast.makeText(activity, "网络连接没有打开或者没有网络连接",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 将需要显示的消息，初始化后绑定ListView
	public void bind() {
		// 从服务器获取List消息
		try {
			// Runs on a worker thread; view changes are left to handler. An error from either
			// request sends the failure message and leaves nothing to bind.
			Log.d(TAG, "URL:" + URL);
			// Fetches page ID of the chosen type; ID was set to 1 by BindListView_bindByType.
			reusltNews = new PullJsonService().getNewsM(URL + ID);
			// 每次都清空焦点新闻列表
			mFocusDataList.clear();
			// The focus list is replaced by a new list for the same type, which the handler later
			// reads to build the carousel.
			mFocusDataList = new PullJsonService()
					.getFocueNewsM("http://news-service.example/NewsData/FocusList/"
							+ this.typeId + "/3");
		} catch (Exception e1) {
			e1.printStackTrace();
			reusltNews = new ArrayList<NewsM>();
			Message msg = new Message();
			msg.what = WHAT_DID_MORE;
			handler.sendMessage(msg);
		}

		// Listeners are registered only after the first fetch, so pulls and row taps reach this
		// object once a bind has run, whatever its result.
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();

		mListView.setOnItemClickListener(this);

		// An empty page counts as a failure; otherwise the adapter is created over allNews and the
		// handler adds the page to it.
		if (reusltNews.size() <= 0) {
			Message msg = new Message();
			msg.what = WHAT_DID_MORE;
			handler.sendMessage(msg);
		} else {
			Log.d("BindListView", "" + reusltNews.size());

			// The adapter is built over allNews itself, so rows appended later by the handlers
			// appear after a notify or a reset.
			mAdapter = new ImageAndTextListAdapter(activity, allNews,
					mPullDownView);

			Message msg = new Message();
			msg.what = WHAT_DID_REFRESH;
			handler.sendMessage(msg);
		}

	}

	/**
	 * The panel may be missing from the layout, in which case the call does nothing.
	 */
	private void showLoading(boolean bShow) {
		if (progressBar != null)
			progressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reloads page one on a worker thread; a failed fetch becomes an empty page, which mUIHandler
	 * reports as a timeout without dropping the shown rows.
	 */
	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			public void run() {
				try {
					ID = 1;// 刷新时从第一页开始
					// 使用非UI线程(Thread)来执行下载
					reusltNews = new PullJsonService().getNewsM(URL + ID);
				} catch (Exception e) {
					e.printStackTrace();
					reusltNews = new ArrayList<NewsM>();
				}
				// The pull-down view is told the refresh ended before the result is handed over,
				// even when the fetch failed.
				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// obj is set so mUIHandler's non-null check accepts the message.
				msg.obj = 1;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * Fetches the next page on a worker thread and reports one of three outcomes to mUIHandler:
	 * loaded, failed or empty.
	 */
	@Override
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				// The page number is advanced before the request; the request URL is URL followed
				// by this number, e.g. the third page appends 3. A failed request steps it back, so
				// the next onMore asks for the same page.
				ID = ID + 1;
				try {
					// 使用非UI线程(Thread)来执行下载
					reusltNews.removeAll(reusltNews);
					reusltNews = new PullJsonService().getNewsM(URL + ID);
				} catch (Exception e) {
					e.printStackTrace();
					ID = ID - 1;
					Message msg = mUIHandler.obtainMessage(WHAT_DID_ERROR);// 失败
					msg.sendToTarget();
					return;
				}
				// An empty page keeps the advanced number, so the next onMore asks for the page
				// after it; for example, page 4 empty means the next request is page 5.
				if (reusltNews.size() > 0) {
					// 新数据由UI线程追加到列表
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_EMPTY);// 没有数据
					msg.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Clears the shown rows before a new bind; the footer is removed first so it does not linger
	 * under an empty list.
	 */
	public void dellist(Activity activity) {
		Log.d(TAG, "dellist()  = ture   " + allNews.size());
		if (mListView != null && mListView.getFooterViewsCount() > 0)
			mListView.removeFooterView(mFooterView);
		if (allNews.size() > 0) {
			allNews.clear();
			// mAdapter is set whenever allNews has rows, because allNews only gains rows after
			// bind or a refresh has created an adapter.
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "dellist()  = ture1");
		}
	}

	/**
	 * Opens the tapped row: video rows start VideoActivity with the item ID, others
	 * BrowseViewActivity with page URL, title and ID; position counts the header, and
	 * getItemAtPosition resolves it the same way.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "IsOnItemClick::" + IsOnItemClick);
		if (IsOnItemClick) {
			NewsM newsM;
			SharedPreferences userInfo = activity.getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			// When the app's user check returns "0" the row opens without looking at the stored
			// login.
			if (BMapApiDemoApp.mDemoApp.getCheckUser().equals("0")) {
				if (isVideo) {
					newsM = (NewsM) mPullDownView.getListView()
							.getItemAtPosition(position);
					Intent intent = new Intent(activity, VideoActivity.class);
					intent.putExtra("newId", newsM.getID());
					activity.startActivity(intent);
				} else {
					newsM = (NewsM) mPullDownView.getListView()
							.getItemAtPosition(position);
					Intent intent = new Intent(activity,
							BrowseViewActivity.class);
					intent.putExtra("msgIdsName", newsM.getPageUrl());
					intent.putExtra("msgTitle", newsM.getTitle());
					intent.putExtra("newsMID", newsM.getID());
					activity.startActivity(intent);
				}
			} else {

				// TextUtils.isDigitsOnly returns true for an empty string, so the second test is
				// what rejects a missing name; for example "12345" passes, while "abc" and "" both
				// lead to the login screen.
				if (TextUtils.isDigitsOnly(
						userInfo.getString("name", "")
								.toString().trim())
						&& !userInfo.getString("name", "")
								.toString().trim().equals("")) {
					if (isVideo) {
						newsM = (NewsM) mPullDownView.getListView()
								.getItemAtPosition(position);
						Intent intent = new Intent(activity, VideoActivity.class);
						intent.putExtra("newId", newsM.getID());
						activity.startActivity(intent);
					} else {
						newsM = (NewsM) mPullDownView.getListView()
								.getItemAtPosition(position);
						Intent intent = new Intent(activity,
								BrowseViewActivity.class);
						intent.putExtra("msgIdsName", newsM.getPageUrl());
						intent.putExtra("msgTitle", newsM.getTitle());
						intent.putExtra("newsMID", newsM.getID());
						activity.startActivity(intent);
					}
				} else {
					// The login screen is told which screen was wanted through the "activity"
					// extra.
					Log.d(TAG, "打开登录1");
					Toast.makeText(activity, "您还没有登录、请登录后查看!",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity,
							LoginPhoneActivity.class);
					intent.putExtra("activity", "BrowseViewActivity");
					activity.startActivity(intent);
				}
			}

		}

	}

	/*
	 * 模拟加载
	 */
	private String[] mStringArray = { "Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam",
			"Abondance", "Ackawi", "Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu",
			"Airag", "Airedale", "Aisy Cendre", "Allgauer Emmentaler", "Alverca", "Ambert",
			"American Cheese" };

	private void loadData() {

		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<String> strings = new ArrayList<String>();
				for (String body : mStringArray)
					strings.add(body);
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		}).start();
	}

	// 动态初始化scrolllayout
	private void initScrollLayout() {
		// Builds the carousel from mFocusDataList: one image page and, for two or more items, one
		// dot per item, then wires page changes and taps and starts the timer.
		mScrollLayout = (ScrollLayout) headerView
				.findViewById(R.id.act_merchant_slayout);
		pageFocusContainer = (LinearLayout) headerView
				.findViewById(R.id.act_merchant_focus);
		// Old pages and dots are cleared first so a rebind does not append a second set.
		mScrollLayout.removeAllViews();
		pageFocusContainer.removeAllViews();

		allPage = mFocusDataList.size();

		if (allPage != 0) {
			// 获取当前物理分辨率
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			int height = metric.heightPixels; // 屏幕高度（像素）

			// 头部高度取屏幕高度的四分之一
			int DevHeight = (height / 4);

			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, DevHeight));

			mScrollLayout.setAllPage(allPage);

			focuses = new ImageView[allPage];

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);

			// Each page gets a placeholder first, so an item whose image is empty or still loading
			// still shows something.
			for (int i = 0; i < allPage; i++) {
				// =====================图片============================
				final ImageView img = new ImageView(context);
				img.setLayoutParams(imgParams);
				img.setImageResource(R.drawable.focus_news_image_placeholder);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				mScrollLayout.addView(img);
				// 获取图片的地址
				String imageUrl = mFocusDataList.get(i).getTitlePic();
				if (imageUrl.equals(""))
					img.setImageResource(R.drawable.focus_news_image_placeholder);
				else {
					// A cached drawable is returned at once; otherwise the callback sets the image
					// when loading ends, and the placeholder stays until then.
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (img != null) {
										img.setImageDrawable(imageDrawable);
									}
								}
							});
					if (cachedImage == null) {
						img.setImageResource(R.drawable.focus_news_image_placeholder);
					} else {
						img.setImageDrawable(cachedImage);
					}
				}

				// ======================标题==============================
				focusTextView.setText(mFocusDataList.get(defaultPage).getTitle()
						.toString());

				// With a single item no dots are made, so focuses stays unfilled and the
				// page-change handler below skips its loop.
				if (allPage > 1) {
					// ======================焦点==============================
					ImageView focuseIV = new ImageView(context);
					focuseIV.setImageResource(R.drawable.act_welcome_normal); // 默认设置焦点
					focuseIV.setPadding(8, 0, 8, 0);
					pageFocusContainer.addView(focuseIV);
					focuses[i] = focuseIV;
				}
			}

			// doFinish receives the page just shown and moves the title and the highlighted dot to
			// it; doClick opens the tapped focus item.
			mScrollLayout.setIScrollLayout(new ScrollLayout.IScrollLayout() {
				@Override
				public void doFinish(int i) {
					if (allPage > 1) {
						for (int j = 0; j < allPage; j++) {
							if (j == i) {
								focusTextView.setText(mFocusDataList.get(j)
										.getTitle().toString());
								focuses[j]
										.setImageResource(R.drawable.act_welcome_focuse);
							} else {
								focuses[j]
										.setImageResource(R.drawable.act_welcome_normal);
							}
						}
					}
				}

				@Override
				public void doClick(int position) {
					// Flipping stops before leaving for another screen, so the timer does not keep
					// moving the carousel meanwhile; the tap then follows the same login rules as
					// onItemClick.
					if (mFocusDataList.size() != 0) {
						stopFlipping();

						NewsM newsM;

						Log.i(TAG, "IsOnItemClick::" + IsOnItemClick);

						if (IsOnItemClick) {
							SharedPreferences userInfo = activity
									.getSharedPreferences("user_info",
											Context.MODE_PRIVATE);
							if (BMapApiDemoApp.mDemoApp.getCheckUser().equals(
									"0")) {
								if (isVideo) {
									newsM = mFocusDataList.get(position);
									Intent intent = new Intent(activity,
											VideoActivity.class);
									intent.putExtra("newId", newsM.getID());
									activity.startActivity(intent);
								} else {
									newsM = mFocusDataList.get(position);
									Intent intent = new Intent(activity,
											BrowseViewActivity.class);
									intent.putExtra("msgIdsName",
											newsM.getPageUrl());
									intent.putExtra("msgTitle", newsM.getTitle());
									intent.putExtra("newsMID", newsM.getID());
									activity.startActivity(intent);
								}
							} else {

								if (TextUtils.isDigitsOnly(userInfo
										.getString("name", "")
										.toString().trim())
										&& !userInfo
												.getString(
														"name",
														"").toString().trim()
												.equals("")) {
									if (isVideo) {
										newsM = mFocusDataList.get(position);
										Intent intent = new Intent(activity,
												VideoActivity.class);
										intent.putExtra("newId", newsM.getID());
										activity.startActivity(intent);
									} else {
										newsM = mFocusDataList.get(position);
										Intent intent = new Intent(activity,
												BrowseViewActivity.class);
										intent.putExtra("msgIdsName",
												newsM.getPageUrl());
										intent.putExtra("msgTitle",
												newsM.getTitle());
										intent.putExtra("newsMID", newsM.getID());
										activity.startActivity(intent);
									}
								} else {
									Log.d(TAG, "打开登录1");
									Toast.makeText(activity, "您还没有登录、请登录后查看!",
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(activity,
											LoginPhoneActivity.class);
									intent.putExtra("activity",
											"BrowseViewActivity");
									activity.startActivity(intent);
								}
							}

						}

					}
				}

			});

			// The starting page's dot is highlighted here because the loop above only sets normal
			// dots.
			if (allPage > 1) {
				focusTextView.setText(mFocusDataList.get(defaultPage).getTitle()
						.toString());
				focuses[defaultPage]
						.setImageResource(R.drawable.act_welcome_focuse);
			}

			mScrollLayout.setDefaultWindow(defaultPage);

			// Stopping first removes any timer left from an earlier build, so a rebind never runs
			// two flipping loops at once.
			if (allPage > 1 && loadAd) {
				stopFlipping();
				initFlippingTimer();
				startFlipping();
			}

		} else {
			// With no focus items the header shrinks to 1 pixel and a centered text replaces the
			// pages.
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 1));

			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			TextView img = new TextView(context);
			img.setLayoutParams(imgParams);
			img.setGravity(Gravity.CENTER);
			img.setText("暂无焦点数据...");
			img.setTextSize(18);
			mScrollLayout.addView(img);
		}

	}

	/**
	 * Gates the automatic flipping; when false the carousel only moves by hand.
	 */
	boolean loadAd = true;
	/**
	 * True while flipping moves forward; initFlippingTimer reverses it at either end.
	 */
	private boolean direction = false;
	private Runnable mRunnable;

	/**
	 * The flipping step bounces between the ends: with 3 pages it visits 0, 1, 2, 1, 0, 1, and so
	 * on, turning forward at page 0 and back at the last page.
	 */
	private void initFlippingTimer() {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if (allPage >= 2) {
					int curPage = mScrollLayout.getCurScreen();

					if (curPage == 0)
						direction = true;

					if (curPage == allPage - 1)
						direction = false;

					if (direction)
						mScrollLayout.snapToScreen(curPage + 1);
					else
						mScrollLayout.snapToScreen(curPage - 1);

					// Each step reposts itself after 5000 ms, so one startFlipping keeps the loop
					// going until stopFlipping removes it.
					focuHandler.postDelayed(this, 5000);
				}
			}
		};
	}

	/**
	 * 开始轮播
	 */
	public void startFlipping() {
		// The first flip happens 5000 ms after this call; mRunnable must already be built by
		// initFlippingTimer.
		if (focuHandler != null) {
			focuHandler.postDelayed(mRunnable, 5000);
		} else {
			focuHandler = new Handler();
		}

	}

	/**
	 * 停止轮播
	 */
	public void stopFlipping() {
		// removeCallbacks cancels the pending step, which also ends the self-reposting chain.
		if (focuHandler != null) {
			focuHandler.removeCallbacks(mRunnable);
		} else {
			focuHandler = new Handler();
		}

	}

}
