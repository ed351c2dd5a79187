package com.misara.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.normelor.netease.domain.NewsM;
import com.normelor.netease.service.DBOpenHelper;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private NewsService service;

	@Before
	public void setUp() {
		service = NewsService.start();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** The start stores the four categories, then shows five tabs switched by the radio group. */
	@Test
	public void startShowsFiveTabsOverStoredCategories() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DBOpenHelper db = new DBOpenHelper(main);
		for (int id = 1; id <= 4; id++) {
			assertTrue(db.getnews_gz(id).size() > 0);
		}
		assertEquals("图片", db.getnews_gz(3).get(0).getTypeName());

		TabHost tabHost = main.getTabHost();
		Class<?>[] tabs = { TabNewsActivity.class, TabTopicActivity.class, TabPicActivity.class,
				TabFollowActivity.class, TabVoteActivity.class };
		int[] radios = { R.id.radio_news, R.id.radio_topic, R.id.radio_pic, R.id.radio_follow, R.id.radio_vote };
		for (int i = 4; i >= 0; i--) {
			main.findViewById(radios[i]).performClick();
			assertEquals(i, tabHost.getCurrentTab());
			Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(tabs[i].getName(), content.getComponent().getClassName());
		}

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** The news tab lists the first category's first page; the menu pages with the arrows; a tap switches category. */
	@Test
	public void newsTabListsFirstPageAndSwitchesCategory() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		final TabNewsActivity news = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		TestSupport.waitFor(() -> firstItem(news) != null);
		assertEquals("全省经济工作会议召开", firstItem(news).getTitle());

		// seven types: two menu pages
		assertEquals(View.VISIBLE, news.imageNext.getVisibility());
		news.viewPager.setCurrentItem(1);
		assertEquals(View.VISIBLE, news.imagePrevious.getVisibility());
		assertEquals(View.GONE, news.imageNext.getVisibility());
		news.imagePrevious.performClick();
		assertEquals(0, news.viewPager.getCurrentItem());
		assertEquals(View.GONE, news.imagePrevious.getVisibility());

		ViewGroup page = (ViewGroup) news.menuViews.get(0);
		TextView second = (TextView) page.getChildAt(1);
		assertEquals("本地", second.getText().toString());
		second.performClick();
		TestSupport.waitFor(() -> firstItem(news) != null && "2".equals(firstItem(news).getTypeID()));
	}

	private static NewsM firstItem(TabNewsActivity news) {
		ListView list = news.bindListView == null ? null : findList(news);
		if (list == null || list.getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof NewsM) {
				return (NewsM) list.getAdapter().getItem(i);
			}
		}
		return null;
	}

	private static ListView findList(TabNewsActivity news) {
		return ((com.seltavel.pulldown.PullDownView) news.findViewById(R.id.pull_down_view)).getListView();
	}
}
