/*
 * Lets the user register by SMS through one of three carriers, each tied to an operator id of "1",
 * "2" or "3". The registration ways are cached on the shared application object. onCreate fetches
 * them in the background only when that cache is still null. A button click takes the first cached
 * way with the matching id and opens the messaging app addressed to its SpNumber, with OrderCMD
 * prefilled as the text. If the fetch yields nothing, the activity shows a toast and closes.
 */
package com.misara.android.sjb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.normelor.netease.domain.RegisterWay;
import com.misara.android.sjb.network.AsyncHttpClient;

import java.util.List;

/**
 * 
 * 功能：注册Activity
 * 类名：RegisterActivity.java
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton ibtn_yd = null;
	private ImageButton ibtn_lt = null;
	private ImageButton ibtn_dx = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ExitApplication.getInstance().addActivity(this);
		
		ibtn_yd = (ImageButton)findViewById(R.id.ibtn_yd);
		ibtn_lt = (ImageButton)findViewById(R.id.ibtn_lt);
		ibtn_dx = (ImageButton)findViewById(R.id.ibtn_dx);
		ibtn_yd.setOnClickListener(this);
		ibtn_lt.setOnClickListener(this);
		ibtn_dx.setOnClickListener(this);
		findViewById(R.id.txtback).setOnClickListener(this);
		
		// A list cached on an earlier visit is reused, so the network request runs only while the
		// cache is null.
		if (BMapApiDemoApp.mDemoApp.getRegisterWays() == null) {
			new RegisterNoteAsync().execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the activity; auto-repeat events while the key is
		// held have a nonzero repeat count and are ignored. Returning false reports the key as
		// unhandled in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK	// 点击退出按纽
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Uri uri;
		switch (v.getId()) {
		case R.id.txtback:
			finish();
			break;
		case R.id.ibtn_yd:
			// Only the first way whose OperatorId is "1" is used; if none matches, the click does
			// nothing.
			for (RegisterWay way : BMapApiDemoApp.mDemoApp.getRegisterWays()) {
				if (way.OperatorId.equals("1")) {
					// With ACTION_SENDTO, the smsto: scheme opens a message composer for that
					// number, and the sms_body extra fills in the message text.
					uri = Uri.parse("smsto:" + way.SpNumber);
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
					smsIntent.putExtra("sms_body", way.OrderCMD);
					startActivity(smsIntent);
					// This break leaves only the for loop, so at most one composer opens even when
					// several ways share the id.
					break;
				}
			}
			break;
		case R.id.ibtn_lt:
			for (RegisterWay way : BMapApiDemoApp.mDemoApp.getRegisterWays()) {
				if (way.OperatorId.equals("2")) { // 2表示联通
					uri = Uri.parse("smsto:" + way.SpNumber);
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
					smsIntent.putExtra("sms_body", way.OrderCMD);
					startActivity(smsIntent);
					break;
				}
			}
			break;
		case R.id.ibtn_dx:
			for (RegisterWay way : BMapApiDemoApp.mDemoApp.getRegisterWays()) {
				if (way.OperatorId.equals("3")) {
					uri = Uri.parse("smsto:" + way.SpNumber);
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
					smsIntent.putExtra("sms_body", way.OrderCMD);
					startActivity(smsIntent);
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground does the request and parse
	 * off it, and onPostExecute closes the dialog and reports the outcome.
	 */
	private class RegisterNoteAsync extends AsyncTask<Void, Void, List<RegisterWay>> {
		private ProgressDialog mDialog;
		
		@Override
		protected List<RegisterWay> doInBackground(Void... params) {
			List<RegisterWay> ways = null;
			try {
				//通讯
				AsyncHttpClient httpClient = new AsyncHttpClient();
				// A null response skips parsing and leaves ways null, which onPostExecute treats
				// as failure.
				String json = httpClient.execute("GetOrderWay", null);
				//解析
				if (json != null) {
					ways = RegisterWay.getRegisterWays(json);
				}
				//储存
				if (ways != null && ways.size() > 0) {
					// Stored only after a successful parse of at least one way, so a failed fetch
					// or an empty list leaves the cache empty and the next onCreate tries again.
					BMapApiDemoApp.mDemoApp.setRegisterWays(ways);
				}
			}
			catch (Exception e) {
				// Any exception is swallowed here, so the task still returns ways, which is null
				// if the request or the parse threw.
				e.printStackTrace();
			}
			return ways;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(RegisterActivity.this, "请稍后", "正在获取数据中...");
		}
		
		@Override
		protected void onPostExecute(List<RegisterWay> ways) {
			super.onPostExecute(ways);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			
			if (ways != null && ways.size() > 0) {
				Toast.makeText(RegisterActivity.this, "获取数据成功", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(RegisterActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				// The buttons depend on the fetched list, so the screen is closed when no way was
				// received.
				finish();
			}
		}
		
	}
	
}
