/*
 * Plays a news video. A background task fetches the NewsInfo list for the newId extra and takes
 * the first entry's content as the stream address, and the VideoView plays it with media controls.
 * Any failure shows a network error toast.
 */
package com.misara.android.sjb;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.normelor.netease.service.PullJsonService;

/**
 * 视频播放：extra newId 为新闻ID，播放其 NewsInfo 第一项的 Content 地址
 */
public class VideoActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		ExitApplication.getInstance().addActivity(this);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		new VideoAsync("http://news-service.example/NewsData/NewsInfo/" + getIntent().getStringExtra("newId")).execute();
	}

	private final class VideoAsync extends AsyncTask<Void, Void, String> {
		private String url;

		public VideoAsync(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// An empty list throws in get(0) and, like network or parse errors, ends up as
				// null.
				return new PullJsonService().getNewsInfo(url).get(0).getContent();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(VideoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			videoView.setVideoURI(Uri.parse(result));
			videoView.start();
		}
	}
}
