package com.misara.android.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.sample.BindGridView;
import com.homer.gridgallery.GalleryActivity;
import com.normelor.netease.domain.NewsInfo;
import com.normelor.netease.domain.NewsM;
import com.normelor.netease.domain.NewsType;
import com.normelor.netease.service.DBOpenHelper;
import com.normelor.netease.service.PullJsonService;
import com.seltavel.pulldown.PullDownView;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** 图片标签：图片九宫格、下拉加载下一页、点击看图集；"中奖"切换到视频列表并播放 */
@RunWith(RobolectricTestRunner.class)
public class TabPicTest {
	private static final String PHONE = "13800000000";
	private NewsService service;

	@Before
	public void setUp() throws Exception {
		service = NewsService.start();
		// 和启动时一样，把图片栏目的分类存进数据库（图片在前，视频在后）
		DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
		for (NewsType t : new PullJsonService().getNewsType("http://news-service.example/NewsData/NewsType/1/3")) {
			db.insertnews(t.getTypeName(), t.getParentId(), t.getIcon(), t.getDescription(), t.getTypeID(), 3);
		}
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void gridShowsSixPicturesAndPullAppendsNextPage() throws Exception {
		TabPicActivity tab = Robolectric.buildActivity(TabPicActivity.class).setup().get();
		final GridView grid = grid(tab);
		assertEquals(View.GONE, tab.findViewById(R.id.rl_lv).getVisibility());
		assertEquals(6, grid.getCount());
		assertEquals("古镇夜色", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_text)).getText().toString());
		final ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.item_image);
		TestSupport.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.grid_image_default);
		// 下拉：第二页只有一条，追加在后面
		pull(tab.findViewById(R.id.myGridView_grid));
		TestSupport.waitFor(() -> "加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, grid.getCount());
		assertEquals("城市新貌", ((NewsM) grid.getItemAtPosition(6)).getTitle());
		// 第三页为空
		ShadowToast.reset();
		pull(tab.findViewById(R.id.myGridView_grid));
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接超时！", ShadowToast.getTextOfLatestToast());
		assertEquals(7, grid.getCount());
	}

	/** 中奖 and back to 投票: the grid starts again at its first page; a pull appends page 2. */
	@Test
	public void backToToupiaoShowsFirstPageAgain() throws Exception {
		TabPicActivity tab = Robolectric.buildActivity(TabPicActivity.class).setup().get();
		final GridView grid = grid(tab);
		pull(tab.findViewById(R.id.myGridView_grid));
		TestSupport.waitFor(() -> "加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		menuItem(tab, "中奖").performClick();
		ShadowToast.reset();
		menuItem(tab, "投票").performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || grid.getCount() == 6);
		assertEquals(6, grid.getCount());
		assertEquals("古镇夜色", ((NewsM) grid.getItemAtPosition(0)).getTitle());
		pull(tab.findViewById(R.id.myGridView_grid));
		TestSupport.waitFor(() -> "加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, grid.getCount());
	}

	@Test
	public void tapOpensLoginThenGalleryForMember() throws Exception {
		TabPicActivity tab = Robolectric.buildActivity(TabPicActivity.class).setup().get();
		GridView grid = grid(tab);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(LoginPhoneActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		logIn();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		final Gallery pictures = (Gallery) gallery.findViewById(R.id.mygallery);
		TestSupport.waitFor(() -> pictures.getChildCount() > 0);
		assertEquals(3, pictures.getCount());
		for (int i = 0; i < 3; i++) {
			NewsInfo info = (NewsInfo) pictures.getItemAtPosition(i);
			assertEquals("古镇夜色（" + (i + 1) + "/3）", info.getPageDescription());
			assertTrue(info.getContent().endsWith("/files/pic/news" + (i + 2) + ".png"));
		}
		View page = pictures.getSelectedView();
		assertEquals("古镇夜色（1/3）", ((TextView) page.findViewById(R.id.gallery_text)).getText().toString());
		final ImageView image = (ImageView) page.findViewById(R.id.gallery_img);
		TestSupport.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.grid_image_default);
	}

	@Test
	public void zhongjiangShowsVideoListAndTapPlaysVideo() throws Exception {
		TabPicActivity tab = Robolectric.buildActivity(TabPicActivity.class).setup().get();
		grid(tab);
		menuItem(tab, "中奖").performClick();
		final ListView list = ((PullDownView) tab.findViewById(R.id.pull_down_view)).getListView();
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 2);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_lv).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.rl_gv).getVisibility());
		NewsM first = (NewsM) list.getItemAtPosition(1);
		assertEquals("民族歌舞展演", first.getTitle());
		logIn();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first.getID(), intent.getStringExtra("newId"));
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		final ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
		TestSupport.waitFor(() -> player.getVideoURIString() != null);
		assertEquals("http://news-service.example/files/video/clip.mp4", player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	/** A pull with the service unreachable says so and adds nothing; a picture that can't be had gives no bitmap. */
	@Test
	public void failedPullAddsNothing() throws Exception {
		TabPicActivity tab = Robolectric.buildActivity(TabPicActivity.class).setup().get();
		final GridView grid = grid(tab);
		System.setProperty("http.proxyPort", "1");
		ShadowToast.reset();
		pull(tab.findViewById(R.id.myGridView_grid));
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接超时！", ShadowToast.getTextOfLatestToast());
		assertEquals(6, grid.getCount());
		assertNull(new BindGridView(tab, tab).getBitmap("http://news-service.example/files/pic/none.png"));
	}

	// 等九宫格第一页显示出来
	private static GridView grid(TabPicActivity tab) throws Exception {
		final GridView grid = ((PullToRefreshGridView) tab.findViewById(R.id.myGridView_grid)).getRefreshableView();
		TestSupport.waitFor(() -> grid.getChildCount() > 0);
		return grid;
	}

	private void logIn() {
		service.addMember(PHONE);
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("name", PHONE).commit();
	}

	private static TextView menuItem(TabPicActivity tab, String label) {
		for (View page : tab.menuViews) {
			for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
				TextView item = (TextView) ((ViewGroup) page).getChildAt(i);
				if (label.equals(item.getText().toString())) {
					return item;
				}
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	// 在顶部按下，向下拉过一段距离后松开
	private static void pull(View view) {
		float[] ys = { 10, 100, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], view.getWidth() / 2, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
