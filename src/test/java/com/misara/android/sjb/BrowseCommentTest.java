package com.misara.android.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 新闻正文、写评论、看评论 */
@RunWith(RobolectricTestRunner.class)
public class BrowseCommentTest {
	private NewsService service;

	@Before
	public void setUp() throws Exception {
		service = NewsService.start();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void articleShowsPageAndOpensComments() {
		String url = "http://news-service.example/page/1001.html";
		BrowseViewActivity a = Robolectric.buildActivity(BrowseViewActivity.class, new Intent()
				.putExtra("msgIdsName", url).putExtra("msgTitle", "全省经济工作会议召开").putExtra("newsMID", "1001")).setup().get();
		assertEquals("全省经济工作会议召开", ((TextView) a.findViewById(R.id.tvHeaderTitle)).getText().toString());
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl());
		a.findViewById(R.id.gentie_gentie).performClick();
		Intent write = shadowOf(a).getNextStartedActivity();
		assertEquals(PinglunActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("1001", write.getStringExtra("newsMID"));
		a.findViewById(R.id.gentie_img).performClick();
		Intent look = shadowOf(a).getNextStartedActivity();
		assertEquals(LookPinglunActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("1001", look.getStringExtra("newsMID"));
		a.findViewById(R.id.txtback).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void commentIsStoredWithDefaultNameAndNoSpaces() throws Exception {
		final PinglunActivity a = post("1002", "", "写 得 好");
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("评论成功，进入审核！", ShadowToast.getTextOfLatestToast());
		final PinglunActivity b = post("1002", "小 李", "支持");
		TestSupport.waitFor(() -> b.isFinishing());
		assertEquals(2, service.comments("1002").size());
		assertEquals("贵州手机报网友", service.comments("1002").get(0).get("UserName"));
		assertEquals("写得好", service.comments("1002").get(0).get("Content"));
		assertEquals("小李", service.comments("1002").get(1).get("UserName"));
	}

	@Test
	public void emptyOrRefusedCommentKeepsForm() throws Exception {
		PinglunActivity a = post("1002", "", "");
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		// 没有新闻编号的评论被服务拒绝
		final PinglunActivity b = post(null, "", "支持");
		TestSupport.waitFor(() -> "评论失败、请重新提交！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing() || b.isFinishing());
		assertEquals(0, service.comments("1002").size());
	}

	@Test
	public void commentListShowsEntriesOrNone() throws Exception {
		final LookPinglunActivity a = look("1001");
		final ListView lv = (ListView) a.findViewById(R.id.lv_data);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("小王", text(row, R.id.title));
		assertEquals("06-30 22:05", text(row, R.id.textView));
		assertEquals("希望早日落实。", text(row, R.id.content_name));
		look("9999");
		TestSupport.waitFor(() -> "暂时还没有评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedLoadOffersRefresh() throws Exception {
		service.stop();
		LookPinglunActivity a = look("1001");
		final View refresh = a.findViewById(R.id.btn_refresh);
		TestSupport.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		service = NewsService.start();
		refresh.performClick();
		final ListView lv = (ListView) a.findViewById(R.id.lv_data);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());
	}

	private PinglunActivity post(String newsMID, String name, String content) {
		PinglunActivity a = Robolectric.buildActivity(PinglunActivity.class,
				new Intent().putExtra("newsMID", newsMID)).setup().get();
		((EditText) a.findViewById(R.id.gentie_name)).setText(name);
		((EditText) a.findViewById(R.id.gentie_text)).setText(content);
		a.findViewById(R.id.gentie_commit).performClick();
		return a;
	}

	private LookPinglunActivity look(String newsMID) {
		return Robolectric.buildActivity(LookPinglunActivity.class, new Intent().putExtra("newsMID", newsMID)).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
