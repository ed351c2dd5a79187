/*
 * Entry screen that hosts five tab activities and keeps them in step with a radio group, each
 * radio id mapping to one tab tag. Before building the tabs it makes sure category groups 1 to 4
 * are stored, fetching any missing group from the server. After setup it starts an automatic
 * update check. The back key finishes every registered screen, not only this one.
 */
package com.misara.android.sjb;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.normelor.netease.domain.NewsType;
import com.normelor.netease.service.DBOpenHelper;
import com.normelor.netease.service.PullJsonService;

/**
 * 
 * 功能：启动界面，底部五个标签：新闻、话题、图片、订阅、更多
 * 类名：MainActivity.java
 */
public class MainActivity extends TabActivity {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ExitApplication.getInstance().addActivity(this);
		// Done before any tab is added, so the stored categories exist when the tab screens start.
		initNewsTypes();

		mTabHost = getTabHost();
		addTab("news", R.string.news_top_left_text, TabNewsActivity.class);
		addTab("topic", R.string.topic_top_left_text, TabTopicActivity.class);
		addTab("pic", R.string.picture_top_left_text, TabPicActivity.class);
		addTab("follow", R.string.follow_top_left_text, TabFollowActivity.class);
		addTab("vote", R.string.vote_top_left_text, TabVoteActivity.class);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_news:
					mTabHost.setCurrentTabByTag("news");
					break;
				case R.id.radio_topic:
					mTabHost.setCurrentTabByTag("topic");
					break;
				case R.id.radio_pic:
					mTabHost.setCurrentTabByTag("pic");
					break;
				case R.id.radio_follow:
					mTabHost.setCurrentTabByTag("follow");
					break;
				case R.id.radio_vote:
					mTabHost.setCurrentTabByTag("vote");
					break;
				}
			}
		});

		// 启动时自动检查更新
		BMapApiDemoApp.mDemoApp.getUpdateManager().checkForUpDate(true, true);
	}

	/**
	 * 数据库中还没有的分类（1 新闻、2 话题、3 图片、4 订阅）先从服务器取回保存，标签页从数据库读取
	 */
	private void initNewsTypes() {
		DBOpenHelper mDb = new DBOpenHelper(this);
		for (int id = 1; id <= 4; id++) {
			// Only groups with no stored rows are fetched; a failed fetch is logged and that group
			// stays empty until the next launch.
			if (mDb.getnews_gz(id).size() == 0) {
				try {
					for (NewsType newsType : new PullJsonService()
							.getNewsType("http://news-service.example/NewsData/NewsType/1/" + id)) {
						// The loop id is saved with each row as the group it belongs to.
						mDb.insertnews(newsType.getTypeName(), newsType.getParentId(), newsType.getIcon(),
								newsType.getDescription(), newsType.getTypeID(), id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addTab(String tag, int label, Class<?> cls) {
		// The label is read from resources, and each tab's content is its own activity.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, cls)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check reacts only to the first key-down of a press, not to repeats from
		// a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
