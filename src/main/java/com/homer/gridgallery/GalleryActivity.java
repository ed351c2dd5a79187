/*
 * Shows a swipeable gallery for one news item. onCreate builds a request from the imgurl extra,
 * and a background task fetches that item's NewsInfo list. The result becomes an adapter with one
 * page per entry, pairing a remote image taken from getContent with its getPageDescription text. A
 * failed fetch leaves the gallery empty and shows a network error toast.
 */
package com.homer.gridgallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.sample.RemoteImageView1;
import com.misara.android.sjb.BaseActivity;
import com.misara.android.sjb.ExitApplication;
import com.misara.android.sjb.R;
import com.normelor.netease.domain.NewsInfo;
import com.normelor.netease.service.PullJsonService;

import java.util.List;

/**
 * 图集：extra imgurl 为新闻ID，左右滑动查看每张图片和说明
 */
public class GalleryActivity extends BaseActivity {
	private Gallery mGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// Registered so ExitApplication.exit can finish this screen together with the others.
		ExitApplication.getInstance().addActivity(this);
		findViewById(R.id.txtback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryActivity.this.finish();
			}
		});
		mGallery = (Gallery) findViewById(R.id.mygallery);
		// The extra is appended as the last path segment; the task fills mGallery on the UI thread
		// when it returns.
		new GalleryAsync("http://news-service.example/NewsData/NewsInfo/" + getIntent().getStringExtra("imgurl")).execute();
	}

	private final class GalleryAsync extends AsyncTask<Void, Void, List<NewsInfo>> {
		private String url;

		public GalleryAsync(String url) {
			this.url = url;
		}

		@Override
		protected List<NewsInfo> doInBackground(Void... params) {
			try {
				// Any exception, from the network or from parsing, becomes a null result that
				// onPostExecute reports as a network error.
				return new PullJsonService().getNewsInfo(url);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<NewsInfo> result) {
			if (result == null) {
				Toast.makeText(GalleryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			mGallery.setAdapter(new GalleryAdapter(GalleryActivity.this, result));
		}
	}

	// 每张图片一页：图片 + 说明
	private static class GalleryAdapter extends ArrayAdapter<NewsInfo> {
		private LayoutInflater inflater;

		public GalleryAdapter(Context context, List<NewsInfo> list) {
			super(context, R.layout.gallery_item, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Pages are reused, and setImageUrl resets the image to the default first, so a
			// recycled page does not keep the previous picture while the new one loads.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_item, parent, false);
			}
			RemoteImageView1 image = (RemoteImageView1) convertView.findViewById(R.id.gallery_img);
			image.setDefaultImage(R.drawable.grid_image_default);
			image.setImageUrl(getItem(position).getContent());
			((TextView) convertView.findViewById(R.id.gallery_text)).setText(getItem(position).getPageDescription());
			return convertView;
		}
	}
}
