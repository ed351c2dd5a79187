package com.normelor.netease.service;

import static org.junit.Assert.*;

import com.normelor.netease.domain.NewsComment;
import com.normelor.netease.domain.NewsInfo;
import com.normelor.netease.domain.NewsM;
import com.normelor.netease.domain.NewsType;

import newsservice.NewsService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/** 新闻接口的七个调用, 经代理设置到达替身服务 */
@RunWith(RobolectricTestRunner.class)
public class PullJsonServiceTest {
	private static final String API = "http://news-service.example/NewsData/";
	private NewsService service;
	private PullJsonService pjs = new PullJsonService();

	@Before
	public void setUp() {
		service = NewsService.start();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void typesOfACategory() throws Exception {
		List<NewsType> news = pjs.getNewsType(API + "NewsType/1/1");
		assertTrue(news.size() > 5);
		assertEquals("1", news.get(0).getTypeID());
		assertEquals("要闻", news.get(0).getTypeName());
		List<NewsType> pics = pjs.getNewsType(API + "NewsType/1/3");
		assertEquals("图片", pics.get(0).getTypeName());
		assertEquals("视频", pics.get(1).getTypeName());
	}

	@Test
	public void pagesOfNewsAndFocus() throws Exception {
		List<NewsM> first = pjs.getNewsM(API + "NewsList/1/20/" + 1);
		assertEquals(20, first.size());
		assertEquals("1001", first.get(0).getID());
		assertEquals("要闻", first.get(0).getTypeName());
		assertTrue(first.get(0).getCreateDate().compareTo(first.get(19).getCreateDate()) > 0);
		List<NewsM> second = pjs.getNewsM(API + "NewsList/1/20/" + 2);
		assertEquals(5, second.size());
		assertEquals("1021", second.get(0).getID());
		assertEquals("NewsList/1/20/2", service.requests().get(1).path);
		assertTrue(pjs.getNewsM(API + "NewsList/1/20/3").isEmpty());
		List<NewsM> focus = pjs.getFocueNewsM(API + "FocusList/1/3");
		assertEquals(3, focus.size());
		assertTrue(focus.get(2).getTitlePic().endsWith(".png"));
	}

	@Test
	public void galleryAndVideoInfo() throws Exception {
		List<NewsInfo> gallery = pjs.getNewsInfo(API + "NewsInfo/21001");
		assertEquals(2, gallery.size());
		assertEquals("荷塘晨景（2/2）", gallery.get(1).getPageDescription());
		assertTrue(gallery.get(1).getContent().endsWith(".png"));
		assertTrue(pjs.getNewsInfo(API + "NewsInfo/121210002").get(0).getContent().endsWith(".mp4"));
	}

	@Test
	public void loginOnlyForMembers() throws Exception {
		assertFalse(pjs.setLogin(API + "Login/13800000000/123456").isResult());
		service.addMember("13800000000");
		assertTrue(pjs.setLogin(API + "Login/13800000000/123456").isResult());
		assertFalse(pjs.setLogin(API + "Login/13900000000/123456").isResult());
	}

	@Test
	public void postedCommentIsListed() throws Exception {
		JSONObject json = new JSONObject().put("NewsID", "1003").put("UserName", "小张").put("Content", "很好");
		assertTrue(pjs.setPinglun(API + "CreateComment", json));
		List<NewsComment> list = pjs.getNewsComment(API + "NewsComment/1003");
		assertEquals(1, list.size());
		assertEquals("小张", list.get(0).getUserName());
		assertEquals("很好", list.get(0).getContent());
		assertFalse(pjs.setPinglun(API + "CreateComment", json.put("Content", "")));
		assertEquals(1, pjs.getNewsComment(API + "NewsComment/1003").size());
	}

	@Test
	public void failuresThrow() throws Exception {
		try {
			pjs.getNewsM(API + "NoSuchList/1/20/1"); // 404
			fail();
		} catch (IOException expected) {
		}
		try {
			pjs.getNewsComment("http://news-service.example/page/1001.html"); // not JSON
			fail();
		} catch (JSONException expected) {
		}
		try {
			pjs.setPinglun(API + "NoSuchCall", new JSONObject());
			fail();
		} catch (IOException expected) {
		}
	}
}
