/*
 * Shows one news article in a WebView, titled from the msgTitle extra and loaded from the
 * msgIdsName extra. It keeps the newsMID extra so both comment buttons open their screens for the
 * same article.
 */
package com.misara.android.sjb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 
 * 功能：新闻正文，可写评论、看评论
 * 类名：BrowseViewActivity.java
 */
public class BrowseViewActivity extends BaseActivity {
	private WebView mWebView;
	private String newsMID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contentlook);
		ExitApplication.getInstance().addActivity(this);
		Bundle extras = getIntent().getExtras();
		// Callers must supply extras; this id is what open passes on to the comment screens.
		newsMID = extras.getString("newsMID");
		((TextView) findViewById(R.id.tvHeaderTitle)).setText(extras.getString("msgTitle"));
		mWebView = (WebView) findViewById(R.id.mWebView);
		// 页面里的链接也在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(extras.getString("msgIdsName"));
		findViewById(R.id.txtback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.gentie_gentie).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(PinglunActivity.class);
			}
		});
		findViewById(R.id.gentie_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(LookPinglunActivity.class);
			}
		});
	}

	// 打开这条新闻的写评论或看评论界面
	private void open(Class<?> cls) {
		// Both comment screens receive only the article id, under the same newsMID key.
		Intent intent = new Intent(this, cls);
		intent.putExtra("newsMID", newsMID);
		startActivity(intent);
	}
}
