/*
 * Lets the user log in by phone number and shows the available registration methods. Tapping login
 * trims the number, builds a login URL from it and runs LoginAsync, which calls the service off
 * the main thread and, on success, saves the number to the "user_info" preferences and closes the
 * screen. The registration-method panel is filled from the list cached on the application object;
 * only when that list is null does RegisterNoteAsync fetch it, cache it and fill the same text
 * views. Both tasks show a progress dialog in onPreExecute and dismiss it in onPostExecute.
 */
package com.misara.android.sjb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.netease.domain.RegisterWay;
import com.normelor.netease.service.PullJsonService;
import com.normelor.netease.utils.ResultMessage;
import com.misara.android.sjb.network.AsyncHttpClient;

import java.util.List;

public class LoginPhoneActivity extends BaseActivity {
	protected static final String TAG = LoginPhoneActivity.class.getSimpleName();
	private EditText et_phoneNo;
	private ImageButton ibtn_login;
	private ImageButton ibtn_register;
	private TextView textView;
	private String phone;
	private WebView wv_register_hint;
	private TextView tv_yd;
	private TextView tv_lt;
	private TextView tv_dx;
	private TextView tv_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_to_login);
		ExitApplication.getInstance().addActivity(this);
		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
		textView = (TextView) findViewById(R.id.txtback);
		ibtn_login = (ImageButton) findViewById(R.id.ibtn_login);
		ibtn_register = (ImageButton) findViewById(R.id.ibtn_register);
		ibtn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim() turns input made only of spaces into "", which the check below rejects,
				// so no request is sent.
				phone = et_phoneNo.getText().toString().trim();
				if (phone == null || "".equals(phone)) {
					Toast.makeText(LoginPhoneActivity.this, "手机号不能为空！！！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The number becomes a path segment followed by a fixed "123456" segment; the
					// same value is saved under "buscode" after a successful login.
					String url = "http://news-service.example/NewsData/Login/"
							+ phone + "/123456";
					new LoginAsync(url).execute();
				}
				}
		});

		ibtn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginPhoneActivity.this,
						RegisterActivity.class));
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_yd = (TextView) findViewById(R.id.tv_yd);
		tv_lt = (TextView) findViewById(R.id.tv_lt);
		tv_dx = (TextView) findViewById(R.id.tv_dx);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		
		// With a cached list the panel is shown and filled at once with no network call; otherwise
		// it keeps its layout visibility until RegisterNoteAsync succeeds.
		if(BMapApiDemoApp.mDemoApp.getRegisterWays() != null){
			findViewById(R.id.v_register_method).setVisibility(View.VISIBLE);
			for (RegisterWay registerWay : BMapApiDemoApp.mDemoApp.getRegisterWays()) {
				// Entries are matched by OperatorId: "1", "2" and "3" each fill one text view, and
				// only "3" also sets the hint from AppendInfo. Other ids are skipped, and a later
				// entry with the same id overwrites an earlier one.
				if (registerWay.OperatorId.equals("1")) {
					tv_yd.setText(registerWay.OrderMemo);
				}

				if (registerWay.OperatorId.equals("2")) {
					tv_lt.setText(registerWay.OrderMemo);
				}

				if (registerWay.OperatorId.equals("3")) {
					tv_dx.setText(registerWay.OrderMemo);
					tv_hint.setText(registerWay.AppendInfo);
				}
			}
		  }else{
			  new RegisterNoteAsync().execute();
		  }
	}

	private class LoginAsync extends AsyncTask<Void, Void, ResultMessage> {
		private ProgressDialog mDialog;
		private String url;

		public LoginAsync(String url) {
			this.url = url;
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			// Starts as a failed result with the network-error text, so if setLogin throws,
			// onPostExecute still gets a result and shows a failure toast.
			ResultMessage result = new ResultMessage(false, getString(R.string.network_error));
			try {
				result = new PullJsonService().setLogin(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(LoginPhoneActivity.this, "请稍后",
					"正在登录中...");
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			super.onPostExecute(result);
			if (mDialog != null) {
				mDialog.dismiss();
			}

			// getMessage() + "" turns a null message into the text "null" before it reaches the
			// toast.
			if (result.isResult()) {
				// Each key is written by its own edit().commit() call, which saves synchronously
				// to the private "user_info" file.
				SharedPreferences userInfo = getSharedPreferences("user_info",
						MODE_PRIVATE);
				userInfo.edit().putString("name", phone).commit();
				userInfo.edit().putString("buscode", "123456").commit();
				Toast.makeText(LoginPhoneActivity.this, result.getMessage()+"",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(LoginPhoneActivity.this, result.getMessage()+"",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	 private class RegisterNoteAsync extends AsyncTask<Void, Void, List<RegisterWay>> {
		 private ProgressDialog mDialog;
		 @Override
		 protected List<RegisterWay> doInBackground(Void... params) {
			 List<RegisterWay> list = null;
			 try {
				 // A null response leaves list null, which onPostExecute reports with a failure
				 // toast.
				 String jsonS = new AsyncHttpClient().execute("GetOrderWay",null); 
				 if(jsonS != null) {
					 list = RegisterWay.getRegisterWays(jsonS);
				 }

				 if(list!=null){
					 // Caching on the application object lets later instances of this screen take
					 // the cached branch in onCreate and skip the fetch.
					 BMapApiDemoApp.mDemoApp.setRegisterWays(list);
				 }

			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 return list;
		 }

		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 mDialog = ProgressDialog.show(LoginPhoneActivity.this, "请稍后","正在获取数据中...");
		 }

		 @Override
		 protected void onPostExecute(List<RegisterWay> result) {
			 super.onPostExecute(result);

			 if(mDialog != null) {
				 mDialog.dismiss();
			 }

			 if(result != null && result.size()>0) {
				 findViewById(R.id.v_register_method).setVisibility(View.VISIBLE);
				 // Iterates the list held by the application object, which doInBackground set from
				 // this same result before returning.
				 for (RegisterWay registerWay : BMapApiDemoApp.mDemoApp.getRegisterWays()) {
					 if (registerWay.OperatorId.equals("1")) {
						 tv_yd.setText(registerWay.OrderMemo);
					 }

					 if (registerWay.OperatorId.equals("2")) {
						 tv_lt.setText(registerWay.OrderMemo);
					 }

					 if (registerWay.OperatorId.equals("3")) {
						 tv_dx.setText(registerWay.OrderMemo);
						 tv_hint.setText(registerWay.AppendInfo);
					 }
				 }

			 } else {
				 Toast.makeText(LoginPhoneActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			 }

		 }
	 }
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first back event finishes, ignoring auto-repeats; false is returned for every
		 // key, so none is reported as handled here.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 finish();
		 }
		return false;
	 }
}
