/*
 * Form for submitting a news tip. The commit button requires non-blank content, puts the four
 * trimmed fields into a map keyed by the server's field names, and starts a background task. The
 * task shows a progress dialog and posts the map to the CreateBaoliao action. It then parses the
 * reply, toasts its message, and closes the screen only when Result is true.
 */
package com.misara.android.sjb;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.misara.android.sjb.network.AsyncHttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能：爆料，提交姓名、电话、标题和内容
 * 类名：BaoliaoActivity.java
 */
public class BaoliaoActivity extends BaseActivity {
	private EditText baoliao_name;
	private EditText phone_name;
	private EditText title_name;
	private EditText content_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_baoliao);
		ExitApplication.getInstance().addActivity(this);
		baoliao_name = (EditText) findViewById(R.id.baoliao_name);
		phone_name = (EditText) findViewById(R.id.phone_name);
		title_name = (EditText) findViewById(R.id.title_name);
		content_name = (EditText) findViewById(R.id.content_name);
		findViewById(R.id.txtback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.baoliao_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = content_name.getText().toString().trim();
				// Only the content is required; name, phone and title may be sent as empty
				// strings.
				if ("".equals(content)) {
					Toast.makeText(BaoliaoActivity.this, "爆料内容不能为空！！！", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("UserName", baoliao_name.getText().toString().trim());
				map.put("Phone", phone_name.getText().toString().trim());
				map.put("Title", title_name.getText().toString().trim());
				map.put("Content", content);
				new BaoliaoAsync(map).execute();
			}
		});
	}

	private class BaoliaoAsync extends AsyncTask<Void, Void, String> {
		private ProgressDialog mDialog;
		private Map<String, String> map;

		public BaoliaoAsync(Map<String, String> map) {
			this.map = map;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Errors are logged and give null, which onPostExecute treats like any unreadable
				// reply.
				return new AsyncHttpClient().post("CreateBaoliao", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(BaoliaoActivity.this, "请稍后", "正在提交中...");
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// The dialog is dismissed before parsing, so it closes whatever the reply holds.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			//解析 {"Result":..,"Message":..}
			boolean result = false;
			// These defaults remain when parsing a null or malformed reply throws: the failure
			// text is shown and the screen stays open.
			String message = "爆料提交失败";
			try {
				JSONObject jsonO = new JSONObject(json);
				result = jsonO.getBoolean("Result");
				message = jsonO.getString("Message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(BaoliaoActivity.this, message, Toast.LENGTH_SHORT).show();
			if (result) {
				finish();
			}
		}
	}
}
