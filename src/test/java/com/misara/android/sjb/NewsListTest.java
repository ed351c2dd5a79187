/*
 * Robolectric tests of the news tabs' pull-down lists, run against an in-process NewsService. They
 * cover the first page and its pictures, the header carousel's timed turns, pull-to-refresh,
 * footer paging, category switches, failure toasts and opening an item. Before each test the
 * service is started and MainActivity is run once, so the tabs find their category types. The
 * tests then wait on the adapter, the row count or a toast as loads finish. Row counts are written
 * as header + news rows + footer. Failures come from setting the proxy port to 1, which these
 * tests expect to make requests fail.
 */
package com.misara.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.sjb.utils.ScrollLayout;
import com.normelor.netease.domain.NewsM;
import com.seltavel.pulldown.PullDownView;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The news lists of the tabs: first page, carousel, pull-down refresh, paging, opening an item. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	private NewsService service;

	@Before
	public void setUp() {
		service = NewsService.start();
		// the launcher stores the category types the tabs read
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** First page with titles, descriptions, placeholder then picture; the carousel turns every 5 s and back. */
	@Test
	public void tabShowsFirstPageAndTurningCarousel() throws Exception {
		// The controller stops at resume, not visible, so the list is not yet laid out on screen.
		ActivityController<TabNewsActivity> tab = Robolectric.buildActivity(TabNewsActivity.class).create().start().resume();
		final ListView list = list(tab.get());
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// One carousel header, the 20 rows of page one and one footer.
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());
		// before the list is on screen no picture was asked for: a row starts with the placeholder
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("全省经济工作会议召开", text(row, R.id.title));
		assertEquals("贵阳消息：全省经济工作会议召开", text(row, R.id.text_miaosu));
		assertTrue(isRes((ImageView) row.findViewById(R.id.imageViewNewsimg), R.drawable.list_image_default));
		// Making the activity visible lays the list out, and only then are the row pictures loaded
		// in place of the placeholder.
		tab.visible();
		TestSupport.waitFor(() -> list.getChildCount() > 1
				&& !isRes((ImageView) list.getChildAt(1).findViewById(R.id.imageViewNewsimg), R.drawable.list_image_default));
		assertEquals("全省经济工作会议召开", text(list.getChildAt(1), R.id.title));

		// With header and footer views the list's adapter hands back those same view objects, so
		// position 0 gives the live carousel header whose changes the test watches.
		View header = list.getAdapter().getView(0, null, list);
		final ScrollLayout carousel = (ScrollLayout) header.findViewById(R.id.act_merchant_slayout);
		ViewGroup dots = (ViewGroup) header.findViewById(R.id.act_merchant_focus);
		assertEquals(3, carousel.getChildCount());
		assertEquals(3, dots.getChildCount());
		// Waits until the first focus picture has loaded before timing the turns.
		TestSupport.waitFor(() -> !isRes((ImageView) carousel.getChildAt(0), R.drawable.focus_news_image_placeholder));
		String[] titles = { "全省经济工作会议召开", "新建高速公路通车", "重点项目集中开工" };
		// The carousel runs forward to its last screen and then back, e.g. 0, 1, 2, 1, 0.
		int[] pages = { 0, 1, 2, 1, 0 };
		for (int i = 0; i < pages.length; i++) {
			if (i > 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
			assertEquals(pages[i], carousel.getCurScreen());
			// The caption and dots are read one second after each screen check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(titles[pages[i]], text(header, R.id.focusText));
			for (int d = 0; d < 3; d++)
				assertEquals(d == pages[i], isRes((ImageView) dots.getChildAt(d), R.drawable.act_welcome_focuse));
		}
	}

	/** Pull down and release reloads page 1; the footer loads page 2; past the end "没有数据了". */
	@Test
	public void pullDownRefreshesAndFooterLoadsNextPages() throws Exception {
		Activity tab = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		final PullDownView pull = (PullDownView) tab.findViewById(R.id.pull_down_view);
		TestSupport.waitFor(() -> pull.getListView().getAdapter() != null);
		// Requests made so far are noted, so only those sent after the pull are searched for the
		// refresh.
		int before = service.requests().size();

		touch(pull, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 10, 200);
		// The drag moves 390 px down, which the header reports as past the release point.
		touch(pull, MotionEvent.ACTION_MOVE, 10, 400);
		assertEquals("松开刷新", text(pull, R.id.head_tipsTextView));
		touch(pull, MotionEvent.ACTION_UP, 10, 400);
		assertEquals("正在刷新...", text(pull, R.id.head_tipsTextView));
		TestSupport.waitFor(() -> "已经加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉刷新", text(pull, R.id.head_tipsTextView));
		// the list's pictures may still be loading: look for the refresh among the later requests
		assertTrue(service.requests().subList(before, service.requests().size()).stream().anyMatch(r -> r.path.equals("NewsList/1/20/1")));
		final ListView list = pull.getListView();
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());

		footer(list).performClick();
		assertEquals("加载中...", text(footer(list), R.id.pulldown_footer_text));
		// Page 2 adds 5 rows, giving 25 news rows between header and footer.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 25 + 1);
		assertEquals("更多", text(footer(list), R.id.pulldown_footer_text));
		// Position 25 is the last news row, because position 0 is the header.
		assertEquals("1025", ((NewsM) list.getAdapter().getItem(25)).getID());

		// reaching the end fetches the next page by itself: there is none
		ShadowToast.reset();
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Calls the scroll listener with state 0, the idle state, as if the user had stopped
		// scrolling at the end of the list.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1 + 25 + 1, list.getAdapter().getCount());
	}

	/** After 更多, another category in the menu shows its own first page. */
	@Test
	public void categorySwitchAfterMoreStartsAtPageOne() throws Exception {
		TabNewsActivity tab = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		final ListView list = list(tab);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		footer(list).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 25 + 1);
		((ViewGroup) tab.menuViews.get(0)).getChildAt(1).performClick();
		// Waiting on either a toast or the expected count lets a failure end the wait early, and
		// the assertion then shows which one happened.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || list.getAdapter().getCount() == 1 + 3 + 1);
		assertEquals(1 + 3 + 1, list.getAdapter().getCount());
		// The new category starts at its own first item, not at page 2.
		assertEquals("2001", ((NewsM) list.getAdapter().getItem(1)).getID());
	}

	/** A pull-down with the service unreachable keeps the rows and says so. */
	@Test
	public void failedRefreshKeepsRows() throws Exception {
		Activity tab = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		final ListView list = list(tab);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		footer(list).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 25 + 1);
		System.setProperty("http.proxyPort", "1");
		pull(tab);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接超时！", ShadowToast.getTextOfLatestToast());
		// The failed refresh leaves all 25 rows from both pages in place.
		assertEquals(1 + 25 + 1, list.getAdapter().getCount());
	}

	/** A failed 更多 leaves paging as it was: a failed pull does not crash, and 更多 asks for page 2 again. */
	@Test
	public void failedMoreAsksForSamePageAgain() throws Exception {
		Activity tab = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		final ListView list = list(tab);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		System.setProperty("http.proxyPort", "1");
		footer(list).performClick();
		// Only the latest toast is seen, so each wait names the exact text of the step it follows.
		TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		pull(tab);
		TestSupport.waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		// Points the proxy back at the running service before paging again.
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
		ShadowToast.reset();
		footer(list).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || list.getAdapter().getCount() == 1 + 25 + 1);
		assertEquals(1 + 25 + 1, list.getAdapter().getCount());
		// The retry asks for page 2 again, so the failed attempt did not advance the page.
		assertTrue(service.requests().stream().anyMatch(r -> r.path.equals("NewsList/1/20/2")));
	}

	/** Binds that fail: a failed switch shows no rows of the last category, the first bind that then works
	 * gets the carousel header, and with no network the loading view goes and a toast says so. */
	@Test
	public void failedBindsLeaveNoStaleRowsAndLaterBindGetsHeader() throws Exception {
		System.setProperty("http.proxyPort", "1");
		TabNewsActivity tab = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		final ListView list = list(tab);
		// The tab's first bind fails because the proxy port is 1.
		TestSupport.waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
		((ViewGroup) tab.menuViews.get(0)).getChildAt(0).performClick();
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The carousel header is attached by this first bind that works, even though an earlier
		// bind had failed.
		assertEquals(1, list.getHeaderViewsCount());
		System.setProperty("http.proxyPort", "1");
		ShadowToast.reset();
		((ViewGroup) tab.menuViews.get(0)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The pause lets late background work finish, and idling then runs what it posted to the
		// main thread before the count is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only one row is left, so no rows of the previous category survive the failed switch.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ViewGroup) tab.menuViews.get(0)).getChildAt(0).performClick();
		// With no active network the click is refused at once: the toast is read with no wait, and
		// the loading view is hidden.
		assertEquals("网络连接没有打开或者没有网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tab.findViewById(R.id.loading_listview).getVisibility());
	}

	/** A tap on a news item or a focus picture: login first; a member opens the item tapped (header counted). */
	@Test
	public void tapOpensItemOnlyWhenLoggedIn() throws Exception {
		Activity tab = Robolectric.buildActivity(TabTopicActivity.class).setup().get();
		final ListView list = list(tab);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Position 1 is the first news item, because the header sits at position 0.
		NewsM first = (NewsM) list.getAdapter().getItem(1);
		assertEquals("11001", first.getID());

		list.performItemClick(null, 1, 0);
		assertEquals("您还没有登录、请登录后查看!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginPhoneActivity.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		service.addMember("13800000000");
		// Storing a name in user_info, together with the member added on the service, is what lets
		// the next tap open the item.
		tab.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("name", "13800000000").commit();
		list.performItemClick(null, 1, 0);
		Intent browse = shadowOf(tab).getNextStartedActivity();
		assertEquals(BrowseViewActivity.class.getName(), browse.getComponent().getClassName());
		// The item's page URL, title and ID are passed to BrowseViewActivity as these three
		// extras.
		assertEquals(first.getPageUrl(), browse.getStringExtra("msgIdsName"));
		assertEquals(first.getTitle(), browse.getStringExtra("msgTitle"));
		assertEquals(first.getID(), browse.getStringExtra("newsMID"));

		View header = list.getAdapter().getView(0, null, list);
		ScrollLayout carousel = (ScrollLayout) header.findViewById(R.id.act_merchant_slayout);
		touch(carousel, MotionEvent.ACTION_DOWN, 50, 20);
		// A down and an up at the same spot count as a tap on the current focus picture. It opens
		// an item with its own title but the same ID and URL as the first list item.
		touch(carousel, MotionEvent.ACTION_UP, 50, 20);
		browse = shadowOf(tab).getNextStartedActivity();
		assertEquals(BrowseViewActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("养老金再次上调", browse.getStringExtra("msgTitle"));
		assertEquals("11001", browse.getStringExtra("newsMID"));
		assertEquals(first.getPageUrl(), browse.getStringExtra("msgIdsName"));
	}

	private static ListView list(Activity tab) {
		return ((PullDownView) tab.findViewById(R.id.pull_down_view)).getListView();
	}

	private static View footer(ListView list) {
		// The adapter returns the live footer view for the last position, so clicks reach its
		// listener and its label can be read.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Pulls the list down past the release point and lets go. */
	private static void pull(Activity tab) {
		View pull = tab.findViewById(R.id.pull_down_view);
		// Clears earlier toasts, so callers can wait for the toast caused by this pull.
		ShadowToast.reset();
		touch(pull, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 10, 400);
		touch(pull, MotionEvent.ACTION_UP, 10, 400);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean isRes(ImageView view, int res) {
		// Two drawables share a ConstantState only when they come from the same resource, so a
		// loaded picture does not match the placeholder.
		return view.getDrawable().getConstantState() == view.getResources().getDrawable(res).getConstantState();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time equals the event time and meta state is 0. The event is recycled once it
		// has been dispatched.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
