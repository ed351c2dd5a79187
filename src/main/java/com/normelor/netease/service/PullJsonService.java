package com.normelor.netease.service;

import com.misara.android.sjb.network.AsyncHttpClient;
import com.normelor.netease.domain.NewsComment;
import com.normelor.netease.domain.NewsInfo;
import com.normelor.netease.domain.NewsM;
import com.normelor.netease.domain.NewsType;
import com.normelor.netease.utils.ResultMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 从新闻接口取JSON数据并解析。没有应答(非200)或内容无法解析时抛出异常。
 */
public class PullJsonService {

	// 新闻类型
	public List<NewsType> getNewsType(String url) throws Exception {
		JSONArray array = getArray(url);
		List<NewsType> list = new ArrayList<NewsType>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new NewsType(o.getString("TypeID"), o.getString("TypeName"), o.optString("ParentID"),
					o.optString("Icon"), o.optString("Description")));
		}
		return list;
	}

	// 新闻列表
	public List<NewsM> getNewsM(String url) throws Exception {
		JSONArray array = getArray(url);
		List<NewsM> list = new ArrayList<NewsM>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new NewsM(o.getString("ID"), o.optString("TypeID"), o.optString("TypeName"), o.optString("Title"),
					o.optString("TitlePic"), o.optString("Description"), o.optString("NewsMode"),
					o.optString("CreateDate"), o.optString("StrCreateDate"), o.optString("Details"),
					o.optString("PageUrl")));
		}
		return list;
	}

	// 焦点新闻
	public List<NewsM> getFocueNewsM(String url) throws Exception {
		return getNewsM(url);
	}

	// 新闻评论
	public List<NewsComment> getNewsComment(String url) throws Exception {
		JSONArray array = getArray(url);
		List<NewsComment> list = new ArrayList<NewsComment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new NewsComment(o.optString("CommentID"), o.optString("Content"), o.optString("StrCreateDate"),
					o.optString("UserName"), o.optString("NewsID")));
		}
		return list;
	}

	// 新闻详细(图集的图片、视频地址)
	public List<NewsInfo> getNewsInfo(String url) throws Exception {
		JSONArray array = getArray(url);
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new NewsInfo(o.getString("Content"), o.optString("PageDescription"), o.optString("PageID")));
		}
		return list;
	}

	// 登录
	public ResultMessage setLogin(String url) throws Exception {
		JSONObject o = new JSONObject(get(url));
		return new ResultMessage(o.getBoolean("Result"), o.optString("Message"));
	}

	// 提交评论
	public boolean setPinglun(String url, JSONObject json) throws Exception {
		HttpURLConnection con = AsyncHttpClient.openConnection(new URL(url), true, true, "POST");
		OutputStream out = con.getOutputStream();
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + con.getResponseCode() + ": " + url);
		}
		return new JSONObject(read(con.getInputStream())).getBoolean("Result");
	}

	private JSONArray getArray(String url) throws Exception {
		return new JSONArray(get(url));
	}

	// GET, 非200时execute返回null
	private String get(String url) throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			InputStream is = client.execute(url);
			if (is == null) {
				throw new IOException("no answer: " + url);
			}
			return read(is);
		} finally {
			client.close();
		}
	}

	private String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
