/*
 * Robolectric tests of the More tab and the screens it opens. They run against an in-process
 * NewsService that is started before each test and stopped after it. Each test checks the toasts,
 * the stored user_info preferences and the started intents for login, logout, subscription ways,
 * tip-off and the about page. Service-side checks read the service's recorded requests and
 * tip-offs. Counting GetOrderWay requests shows when the ways came from the app's cache instead of
 * the network. Loads finish asynchronously, so most checks wait on a condition with
 * TestSupport.waitFor before asserting.
 */
package com.misara.android.sjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 更多：登录（会员检查）、注销、订阅方式、爆料、关于我们 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private NewsService service;

	@Before
	public void setUp() {
		service = NewsService.start();
	}

	@After
	public void tearDown() {
		// The service can be null here because failedFetchIsReportedAndRegisterCloses stops it
		// itself and clears the field.
		if (service != null) {
			service.stop();
		}
		// Some tests point the HTTP proxy at a closed or unusable port. System properties are
		// JVM-wide, so both are cleared to keep that setting out of later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitToast(String s) throws Exception {
		// Only the latest toast is seen, so a test that expects the same text twice resets
		// ShadowToast between the waits.
		TestSupport.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private long orderWayFetches() {
		// One GetOrderWay request per fetch of the subscription ways: a count of 1 after two
		// screens means the second screen used the cache, and a count of 2 means it fetched again.
		return service.requests().stream().filter(r -> r.path.equals("GetOrderWay")).count();
	}

	private LoginPhoneActivity login(String phone) {
		// setup() takes the screen all the way to visible, which starts its own fetch of the ways.
		// The helper returns right after the click without waiting, so each caller waits for its
		// own outcome.
		LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phoneNo)).setText(phone);
		a.findViewById(R.id.ibtn_login).performClick();
		return a;
	}

	private SharedPreferences userInfo(Activity a) {
		return a.getSharedPreferences("user_info", 0);
	}

	@Test
	public void emptyPhoneIsRefused() {
		LoginPhoneActivity a = login("  ");
		// A phone of blanks counts as empty. The toast is read with no wait, so the refusal comes
		// before any request is sent.
		assertEquals("手机号不能为空！！！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void nonMemberIsRefusedAndNothingStored() throws Exception {
		LoginPhoneActivity a = login("13800000001");
		waitToast("您不是会员，请先订阅");
		assertFalse(a.isFinishing());
		// A refused login leaves the user_info preferences with no entries at all.
		assertTrue(userInfo(a).getAll().isEmpty());
	}

	@Test
	public void loginWithServiceUnreachableSaysNetworkError() throws Exception {
		System.setProperty("http.proxyPort", "1");
		LoginPhoneActivity a = login("13800000001");
		// the login screen's own fetch of the subscription ways fails first
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !"获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// The toast waited for is the first one that is not the ways-fetch failure, so it must
		// come from the login request itself.
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void memberLogsInAndLogsOutFromMoreTab() throws Exception {
		service.addMember("13800000002");
		LoginPhoneActivity a = login("13800000002");
		// Finishing the login screen is the sign of a member login. The phone and the buscode
		// given back by the service are then in user_info.
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("13800000002", userInfo(a).getString("name", null));
		assertEquals("123456", userInfo(a).getString("buscode", null));

		// A fresh More tab reads user_info on setup, so it shows the stored phone and the logout
		// label.
		TabVoteActivity more = Robolectric.buildActivity(TabVoteActivity.class).setup().get();
		assertEquals("13800000002", text(more, R.id.phoneNum));
		assertEquals("注销登录", text(more, R.id.login_phone));
		more.findViewById(R.id.login_phone).performClick();
		// Clicking the logout label opens a confirmation dialog, and its positive button clears
		// user_info.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the dialog click posted before the preferences and
		// labels are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(userInfo(more).getAll().isEmpty());
		assertEquals("登录", text(more, R.id.login_phone));
		assertEquals("", text(more, R.id.phoneNum));
		// 未登录时点击进入登录界面
		more.findViewById(R.id.login_phone).performClick();
		assertEquals(LoginPhoneActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginScreenFetchesWaysOnceAndRegisterSendsSms() throws Exception {
		LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		// The subscription panel becomes visible only once the ways have loaded, so its visibility
		// is the signal that the fetch is done.
		TestSupport.waitFor(() -> a.findViewById(R.id.v_register_method).getVisibility() == View.VISIBLE);
		assertEquals("移动用户发送 SJB 到 10600001 订阅", text(a, R.id.tv_yd));
		assertEquals("联通用户发送 SJB 到 10600002 订阅", text(a, R.id.tv_lt));
		assertEquals("电信用户发送 SJB 到 10600003 订阅", text(a, R.id.tv_dx));
		assertEquals("电信用户订阅后次日生效", text(a, R.id.tv_hint));
		// The fetched ways are kept on the application object, with one entry for each carrier
		// shown.
		assertEquals(3, BMapApiDemoApp.mDemoApp.getRegisterWays().size());

		a.findViewById(R.id.ibtn_register).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// RegisterActivity is built from the intent the register button started, as the app would
		// open it.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		int[] buttons = { R.id.ibtn_yd, R.id.ibtn_lt, R.id.ibtn_dx };
		for (int i = 0; i < 3; i++) {
			r.findViewById(buttons[i]).performClick();
			Intent sms = shadowOf(r).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			// Button i sends to number 1060000 followed by i + 1, e.g. i = 0 gives smsto:10600001.
			assertEquals("smsto:1060000" + (i + 1), sms.getDataString());
			assertEquals("SJB", sms.getStringExtra("sms_body"));
		}
		assertFalse(r.isFinishing());
		// Only one fetch was made, so RegisterActivity showed the cached ways without asking the
		// service.
		assertEquals(1, orderWayFetches());
	}

	@Test
	public void registerScreenFetchesWaysAndLoginUsesCache() throws Exception {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitToast("获取数据成功");
		assertEquals(3, BMapApiDemoApp.mDemoApp.getRegisterWays().size());
		LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		// The panel is visible right after setup with no wait, so the login screen took the ways
		// from the cache that RegisterActivity filled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_register_method).getVisibility());
		assertEquals("电信用户订阅后次日生效", text(a, R.id.tv_hint));
		assertEquals(1, orderWayFetches());
	}

	@Test
	public void failedFetchIsReportedAndRegisterCloses() throws Exception {
		// 服务停止，代理仍指向它已关闭的端口
		int port = service.port();
		service.stop();
		// With the field cleared, tearDown does not stop the service a second time.
		service = null;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		waitToast("获取数据失败");
		assertEquals(View.GONE, a.findViewById(R.id.v_register_method).getVisibility());
		// The reset makes the next wait see RegisterActivity's own failure toast, not the one left
		// by the login screen.
		ShadowToast.reset();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitToast("获取数据失败");
		// RegisterActivity closes itself when it cannot get the ways, and nothing is cached.
		assertTrue(r.isFinishing());
		assertNull(BMapApiDemoApp.mDemoApp.getRegisterWays());
	}

	/** An empty list of ways is reported and not kept: the next visit fetches again. */
	@Test
	@SuppressWarnings("unchecked")
	public void emptyWaysAreNotCached() throws Exception {
		// Reflection reaches the service's private data map so that this instance answers
		// GetOrderWay with an empty list.
		Field data = NewsService.class.getDeclaredField("data");
		data.setAccessible(true);
		((Map<String, Object>) data.get(service)).put("orderWays", new ArrayList<Object>());
		Robolectric.buildActivity(RegisterActivity.class).setup();
		waitToast("获取数据失败");
		assertNull(BMapApiDemoApp.mDemoApp.getRegisterWays());
		ShadowToast.reset();
		Robolectric.buildActivity(RegisterActivity.class).setup();
		waitToast("获取数据失败");
		// Each of the two RegisterActivity setups asked the service, because the empty result was
		// not cached.
		assertEquals(2, orderWayFetches());
	}

	@Test
	public void tipOffIsStoredAndEmptyContentRefused() throws Exception {
		TabVoteActivity more = Robolectric.buildActivity(TabVoteActivity.class).setup().get();
		more.findViewById(R.id.baoliao).performClick();
		// The tip-off screen is built from the intent the More tab started.
		BaoliaoActivity a = Robolectric.buildActivity(BaoliaoActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.baoliao_name)).setText("张三");
		((EditText) a.findViewById(R.id.phone_name)).setText("13800000003");
		((EditText) a.findViewById(R.id.title_name)).setText("路面塌陷");
		a.findViewById(R.id.baoliao_commit).performClick();
		assertEquals("爆料内容不能为空！！！", ShadowToast.getTextOfLatestToast());
		// The empty content is refused before anything is sent. The empty request list also shows
		// that setting up the More tab made no request.
		assertTrue(service.requests().isEmpty());

		((EditText) a.findViewById(R.id.content_name)).setText("中山路口路面塌陷");
		a.findViewById(R.id.baoliao_commit).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("爆料已提交", ShadowToast.getTextOfLatestToast());
		// The service keeps each tip-off as a map from its form field names to the values typed on
		// the screen.
		assertEquals(1, service.tipOffs().size());
		Map<String, String> t = service.tipOffs().get(0);
		assertEquals("张三", t.get("UserName"));
		assertEquals("13800000003", t.get("Phone"));
		assertEquals("路面塌陷", t.get("Title"));
		assertEquals("中山路口路面塌陷", t.get("Content"));
	}

	@Test
	public void aboutShowsTextAndBackCloses() {
		TabVoteActivity more = Robolectric.buildActivity(TabVoteActivity.class).setup().get();
		more.findViewById(R.id.gywm).performClick();
		GywmActivity a = Robolectric.buildActivity(GywmActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		// The about page shows the gywm string resource unchanged.
		assertEquals(a.getString(R.string.gywm), text(a, R.id.gywm_text));
		a.findViewById(R.id.txtback).performClick();
		assertTrue(a.isFinishing());
	}
}
