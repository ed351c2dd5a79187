package com.misara.android.sjb.network;

import static org.junit.Assert.*;

import com.normelor.netease.domain.RegisterWay;

import newsservice.NewsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** AsyncHttpClient的公开调用经代理设置到达替身服务并返回其应答 */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
	private NewsService service;
	private AsyncHttpClient client = new AsyncHttpClient();

	@Before
	public void setUp() {
		service = NewsService.start();
	}

	@After
	public void tearDown() {
		client.close();
		service.stop();
	}

	private static String text(InputStream is) {
		return new Scanner(is, "UTF-8").useDelimiter("\\A").next();
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void getCalls() throws Exception {
		String types = text(client.execute("http://news-service.example/NewsData/NewsType/1/3"));
		assertTrue(types.contains("\"TypeName\":\"视频\""));
		assertTrue(client.execute("NewsType", "1/3").contains("\"TypeName\":\"图片\""));
		List<RegisterWay> ways = RegisterWay.getRegisterWays(client.execute("GetOrderWay", null));
		assertEquals(3, ways.size());
		assertEquals("3", ways.get(2).OperatorId);
		assertEquals("10600003", ways.get(2).SpNumber);
		assertEquals("1.1.0", new JSONObject(client.execute("GetVersionInfo", null)).getString("newversion"));
		// 非200: 没有应答
		assertNull(client.execute("http://news-service.example/NewsData/NoSuchCall"));
		assertNull(client.execute("NoSuchCall", null));
		// 非200的应答也要读完，连接才回到连接池（每条线路20条）
		for (int i = 0; i < 21; i++)
			assertNull(client.post("NoSuchCall", map()));
		assertNotNull(client.execute("GetOrderWay", null));
	}

	@Test
	public void postAndUploads() throws Exception {
		String answer = client.post("CreateBaoliao", map("Name", "小李", "Content", "路灯坏了"));
		assertTrue(new JSONObject(answer).getBoolean("Result"));
		assertEquals("路灯坏了", service.tipOffs().get(0).get("Content"));
		assertEquals("小李", service.tipOffs().get(0).get("Name"));
		assertEquals("application/x-www-form-urlencoded; charset=utf-8", service.requests().get(0).headers.get("Content-type"));

		answer = client.upload("CreateComment", "{\"NewsID\":\"1005\",\"UserName\":\"a\",\"Content\":\"b\"}");
		assertTrue(new JSONObject(answer).getBoolean("Result"));
		assertEquals("b", service.comments("1005").get(0).get("Content"));

		answer = client.upload("GetVersionInfo", map("X-Client", "sjb"));
		assertEquals("000000", new JSONObject(answer).getString("code"));
		NewsService.Request r = service.requests().get(2);
		assertEquals("POST", r.method);
		assertEquals("sjb", r.headers.get("X-client"));
	}

	@Test
	public void requestEntityGetAndPost() throws Exception {
		InputStream is = client.execute(new RequestEntity(1, map("q", "贵阳"), map("X-Client", "sjb")));
		assertEquals("贵阳", new JSONObject(text(is)).getString("q"));
		NewsService.Request get = service.requests().get(0);
		assertEquals("GET", get.method);
		assertEquals("sjb", get.headers.get("X-client"));

		client.close();
		is = client.execute(new RequestEntity(2, map("name", "小王"), map("X-Client", "sjb2")));
		assertEquals("小王", new JSONObject(text(is)).getString("name"));
		NewsService.Request post = service.requests().get(1);
		assertEquals("POST", post.method);
		assertEquals("name=%E5%B0%8F%E7%8E%8B", post.body);
		assertEquals("sjb2", post.headers.get("X-client"));
	}
}
