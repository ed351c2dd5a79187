/*
 * Robolectric tests of the category sort screen and the tab menus built from it. setUp fetches
 * category 1's types from an in-process NewsService, inserts them through DBOpenHelper as at
 * startup, and keeps their stored order. The tests drag rows by their handle and swipe rows away.
 * They then compare the adapter order with the order DBOpenHelper reads back once the screen
 * closes. Each gesture goes through swipe, which lets the list settle before the next read.
 */
package com.misara.android.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.netease.domain.NewsType;
import com.normelor.netease.service.DBOpenHelper;
import com.normelor.netease.service.PullJsonService;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 栏目排序：拖动把手换位置、左右滑动删除、返回后保存并让标签页按新顺序重建菜单 */
@RunWith(RobolectricTestRunner.class)
public class NewsTypeSortTest {
	private NewsService service;
	private DBOpenHelper db;
	private List<String> stored;

	@Before
	public void setUp() throws Exception {
		service = NewsService.start();
		// 和启动时一样，把新闻栏目的分类存进数据库
		db = new DBOpenHelper(RuntimeEnvironment.getApplication());
		for (NewsType t : new PullJsonService().getNewsType("http://news-service.example/NewsData/NewsType/1/1")) {
			db.insertnews(t.getTypeName(), t.getParentId(), t.getIcon(), t.getDescription(), t.getTypeID(), 1);
		}
		stored = names();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void listsStoredTypesInOrder() {
		ListView list = open(new Intent().putExtra("newstypeID", "1")).getListView();
		// More than five rows are needed so the later drags to row 3 have rows to land on.
		assertTrue(stored.size() > 5);
		assertEquals(stored.size(), list.getCount());
		// Only rows laid out on screen have child views, so the labels are compared for those
		// alone.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(stored.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.label)).getText());
		}
	}

	@Test
	public void dragMovesSlideRemovesBackStores() {
		NewsTypeSortActivity sort = open(new Intent().putExtra("newstypeID", "1"));
		ListView list = sort.getListView();
		// 在文字上竖着拖不算拖动
		swipe(list, 150, y(list, 0), 150, y(list, 2));
		assertEquals(stored, labels(list));
		// 按住第一行的把手拖到第三行
		View grabber = list.getChildAt(0).findViewById(R.id.icon);
		swipe(list, grabber.getRight() / 2, y(list, 0), grabber.getRight() / 2, y(list, 2));
		List<String> expected = new ArrayList<String>(stored);
		// Moving row 0 to row 2 turns [A, B, C, D] into [B, C, A, D].
		expected.add(2, expected.remove(0));
		assertEquals(expected, labels(list));
		// 把第二行向右滑出大半
		swipe(list, 100, y(list, 1), 100 + list.getWidth() * 2 / 3, y(list, 1));
		expected.remove(1);
		assertEquals(expected, labels(list));
		// The back key finishes the screen and writes the new order to the database, which names()
		// then reads.
		sort.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(sort.isFinishing());
		assertEquals(expected, names());
	}

	@Test
	public void txtbackStoresOrderAndTabRebuildsMenu() throws Exception {
		TabNewsActivity tab = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		tab.findViewById(R.id.ivNextButton).performClick();
		// The tab's next button opens the sort screen for a result, and the screen is built from
		// that intent.
		ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
		NewsTypeSortActivity sort = open(request.intent);
		ListView list = sort.getListView();
		// x is the middle of the first row's handle, where a vertical drag counts as a move.
		int x = list.getChildAt(0).findViewById(R.id.icon).getRight() / 2;
		swipe(list, x, y(list, 3), x, y(list, 0));
		List<String> expected = new ArrayList<String>(stored);
		// Moving row 3 to row 0 turns [A, B, C, D] into [D, A, B, C].
		expected.add(0, expected.remove(3));
		sort.findViewById(R.id.txtback).performClick();
		assertTrue(sort.isFinishing());
		assertEquals(expected, names());
		ShadowActivity result = shadowOf(sort);
		// Hands the sort screen's result back to the tab, which rebuilds its menu from the stored
		// order.
		shadowOf(tab).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
		List<String> menu = new ArrayList<String>();
		// Menu entries from all pages are joined in order, and only the first expected.size()
		// entries are compared.
		for (View page : tab.menuViews) {
			for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
				menu.add(((TextView) ((ViewGroup) page).getChildAt(i)).getText().toString());
			}
		}
		assertEquals(expected, menu.subList(0, expected.size()));
	}

	/** Each tab's menu follows a fetched type list that differs from the stored one. */
	@Test
	public void tabMenusFollowFetchedTypes() throws Exception {
		List<Class<? extends BaseActivity>> tabs = Arrays.asList(TabNewsActivity.class, TabTopicActivity.class,
				TabPicActivity.class, TabFollowActivity.class);
		for (int id = 1; id <= 4; id++) {
			List<NewsType> types = new PullJsonService().getNewsType("http://news-service.example/NewsData/NewsType/1/" + id);
			NewsType t = types.get(0);
			// The database keeps only the first fetched type, so a second menu entry equal to the
			// fetched second name shows that the menu followed the fetch.
			db.delAll(id);
			db.insertnews(t.getTypeName(), t.getParentId(), t.getIcon(), t.getDescription(), t.getTypeID(), id);
			final BaseActivity tab = Robolectric.buildActivity(tabs.get(id - 1)).setup().get();
			// For the third tab the expected second entry is the fixed text 中奖, not a fetched
			// name.
			final String second = id == 3 ? "中奖" : types.get(1).getTypeName();
			TestSupport.waitFor(() -> second.equals(((TextView) ((ViewGroup) tab.menuViews.get(0)).getChildAt(1)).getText().toString()));
		}
	}

	private NewsTypeSortActivity open(Intent intent) {
		NewsTypeSortActivity a = Robolectric.buildActivity(NewsTypeSortActivity.class, intent).setup().get();
		// Idling runs the posted work that fills the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (NewsType t : db.getnews_gz(1)) {
			names.add(t.getTypeName());
		}
		return names;
	}

	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Reading through the adapter covers every item, including rows off screen.
			labels.add(((NewsType) list.getItemAtPosition(i)).getTypeName());
		}
		return labels;
	}

	private static int y(ListView list, int row) {
		View v = list.getChildAt(row);
		// The vertical middle of a laid-out row, e.g. top 0 and bottom 80 give 40.
		return (v.getTop() + v.getBottom()) / 2;
	}

	// 按下、移动两步、松开，然后让列表重新布局
	private static void swipe(ListView list, int x1, int y1, int x2, int y2) {
		// The middle point is the average of the two ends, and the up event repeats the end point.
		// All events share one down time, so they form a single gesture.
		int[][] points = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}, {x2, y2}};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], points[i][0], points[i][1], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
