package com.normelor.netease.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.handmark.pulltorefresh.sample.BindListView_SP;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 没有网络连接时不取数据, 提示打开网络 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest {
	private NewsService service;

	@Before
	public void setUp() {
		service = NewsService.start();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void noConnectionFetchesNothing() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		new BindListView_SP(a, a).BindListView_bindByType("http://news-service.example/NewsData/NewsList/11/20/");
		assertEquals("网络连接没有打开或者没有网络连接", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertTrue(service.requests().isEmpty());
	}
}
