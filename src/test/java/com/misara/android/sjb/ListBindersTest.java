package com.misara.android.sjb;

import static com.misara.android.sjb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.sample.BindListView_SP;
import com.normelor.netease.domain.NewsM;
import com.normelor.netease.pinglunlist.BindPinglinList;
import com.normelor.netease.search.BindListView_search;
import com.normelor.netease.service.PullJsonService;
import com.seltavel.pulldown.PullDownView;

import newsservice.NewsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The three binders that no screen uses yet, each on the follow tab's pull-down list. */
@RunWith(RobolectricTestRunner.class)
public class ListBindersTest {

	private static final String DATA = "http://news-service.example/NewsData/";
	private NewsService service;
	private TabFollowActivity tab;
	private PullDownView pullDown;
	private ListView lv;

	@Before
	public void setUp() {
		service = NewsService.start();
		// 新数据库：订阅页还没有分类，不绑定自己的列表
		tab = Robolectric.buildActivity(TabFollowActivity.class).setup().get();
		pullDown = (PullDownView) tab.findViewById(R.id.pull_down_view);
		lv = pullDown.getListView();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	private int rows() {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Pulls the list down at its top and lets go. */
	private void pull() {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } };
		for (int[] m : moves) {
			pullDown.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
		}
	}

	/** Type 1 holds 25 items: pages of 22 leave a short second page. */
	private void pagesOfType1() throws Exception {
		waitFor(() -> rows() == 22 && lv.getFooterViewsCount() == 1);
		// the footer ("更多") loads the next page
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows() == 25 && lv.getFooterViewsCount() == 0);
		pull();
		waitFor(() -> rows() == 22 && lv.getFooterViewsCount() == 1);
	}

	@Test
	public void searchListPagesFromItsUrl() throws Exception {
		new BindListView_search(tab, tab).BindListView_bindByType(DATA + "NewsList/1/22/");
		pagesOfType1();
	}

	@Test
	public void videoListPagesFromItsUrl() throws Exception {
		new BindListView_SP(tab, tab).BindListView_bindByType(DATA + "NewsList/1/22/");
		pagesOfType1();
	}

	@Test
	public void searchTapOpensThatItem() throws Exception {
		new BindListView_search(tab, tab).BindListView_bindByType(DATA + "NewsList/1/20/");
		waitFor(() -> rows() == 20);
		NewsM item = (NewsM) lv.getItemAtPosition(3);
		shadowOf(lv).performItemClick(3);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(BrowseViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(item.getPageUrl() + "|" + item.getTitle() + "|" + item.getID(),
				next.getStringExtra("msgIdsName") + "|" + next.getStringExtra("msgTitle") + "|" + next.getStringExtra("newsMID"));
	}

	@Test
	public void videoTapChecksTheStoredPhoneWithLogin() throws Exception {
		tab.getSharedPreferences("user_info", 0).edit().putString("name", "13900000001").commit();
		new BindListView_SP(tab, tab).BindListView_bindByType(DATA + "NewsList/22/20/");
		waitFor(() -> rows() == 2);

		shadowOf(lv).performItemClick(0);
		assertEquals("您的电话号码不是会员、不能查看详细、请开通会员后登录查看!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginPhoneActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		service.addMember("13900000001");
		shadowOf(lv).performItemClick(0);
		Intent chooser = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent video = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://news-service.example/files/video/clip.mp4 video/*", video.getDataString() + " " + video.getType());
		// the newest video is 121210001: its own NewsInfo was asked for
		assertEquals("NewsInfo/121210001", service.requests().get(service.requests().size() - 1).path);
	}

	@Test
	public void commentsShowThroughPinglunAdapterAndPullDownReloads() throws Exception {
		new BindPinglinList(tab, tab).BindListView_bindByType(DATA + "NewsComment/1001");
		waitFor(() -> rows() == 2);
		TextView content = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.content_name);
		assertEquals("好消息，支持！", content.getText().toString());

		JSONObject comment = new JSONObject().put("NewsID", "1001").put("UserName", "读者").put("Content", "第三条");
		assertTrue(new PullJsonService().setPinglun(DATA + "CreateComment", comment));
		pull();
		waitFor(() -> rows() == 3);
	}

	/** Reaching the list's end fetches the comments again: the rows are that list, none twice. */
	@Test
	public void commentsLoadMoreShowsFetchedListOnce() throws Exception {
		new BindPinglinList(tab, tab).BindListView_bindByType(DATA + "NewsComment/1001");
		waitFor(() -> rows() == 2);
		JSONObject comment = new JSONObject().put("NewsID", "1001").put("UserName", "读者").put("Content", "第三条");
		assertTrue(new PullJsonService().setPinglun(DATA + "CreateComment", comment));
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		waitFor(() -> rows() != 2);
		assertEquals(3, rows());
	}

	/** Runs a bind and waits for its own adapter with n rows. */
	private void bound(Runnable bind, int n) throws Exception {
		final Object before = lv.getAdapter();
		bind.run();
		waitFor(() -> lv.getAdapter() != before && rows() == n);
	}

	/** An empty first page says so, though bind runs on a worker thread. */
	@Test
	public void emptyFirstPageSaysTimeout() throws Exception {
		new BindPinglinList(tab, tab).BindListView_bindByType(DATA + "NewsComment/9999");
		waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		new BindListView_search(tab, tab).BindListView_bindByType(DATA + "NewsList/9999/20/");
		waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A pull-down with the service unreachable keeps each binder's rows and says so. */
	@Test
	public void failedPullKeepsRows() throws Exception {
		bound(() -> new BindListView_search(tab, tab).BindListView_bindByType(DATA + "NewsList/1/22/"), 22);
		failedPullKeeps(22);
		bound(() -> new BindListView_SP(tab, tab).BindListView_bindByType(DATA + "NewsList/1/21/"), 21);
		failedPullKeeps(21);
		bound(() -> new BindPinglinList(tab, tab).BindListView_bindByType(DATA + "NewsComment/1001"), 2);
		failedPullKeeps(2);
	}

	private void failedPullKeeps(int n) throws Exception {
		System.setProperty("http.proxyPort", "1");
		ShadowToast.reset();
		pull();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接超时！", ShadowToast.getTextOfLatestToast());
		assertEquals(n, rows());
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
	}

	/** A full page of 20, first or after a pull, keeps the footer: there may be more. */
	@Test
	public void fullPageKeepsFooter() throws Exception {
		bound(() -> new BindListView_search(tab, tab).BindListView_bindByType(DATA + "NewsList/1/20/"), 20);
		fullPageAfterPullKeepsFooter();
		bound(() -> new BindListView_SP(tab, tab).BindListView_bindByType(DATA + "NewsList/1/20/"), 20);
		fullPageAfterPullKeepsFooter();
	}

	private void fullPageAfterPullKeepsFooter() throws Exception {
		assertEquals(1, lv.getFooterViewsCount());
		ShadowToast.reset();
		pull();
		waitFor(() -> "已经加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getFooterViewsCount());
	}
}
