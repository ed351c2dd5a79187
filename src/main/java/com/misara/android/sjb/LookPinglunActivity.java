/*
 * Shows the comments of one news item in a list. onCreate reads the item id from the "newsMID"
 * extra and starts DataAsync with the comment URL, and the refresh button reruns the same request.
 * DataAsync shows the loading view in onPreExecute, fetches the list off the main thread, and
 * onPostExecute switches between three states: failed, empty and filled.
 */
package com.misara.android.sjb;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.netease.domain.NewsComment;
import com.normelor.netease.pinglunlist.PinglunAdapter;
import com.normelor.netease.service.PullJsonService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LookPinglunActivity extends BaseActivity {

    private ListView lv_data;
    private List<NewsComment> list;
    private ArrayAdapter<NewsComment> mAdapter;
    private TextView textView;
    private String newsMID;
    private Button btn_refresh;
    private View loading_listview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_look_pinglun);
		ExitApplication.getInstance().addActivity(this);
		// getExtras() is used directly, so the activity must be started with an extras bundle
		// holding "newsMID".
		newsMID = this.getIntent().getExtras().getString("newsMID");
		textView = (TextView) findViewById(R.id.txtback);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LookPinglunActivity.this.finish();
			}
		});
		loading_listview = findViewById(R.id.loading_listview);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DataAsync("http://news-service.example/NewsData/NewsComment/"+newsMID).execute();
			}
		});
		// Hidden at start; onPostExecute shows it only after a failed load.
		btn_refresh.setVisibility(View.GONE);
		
		lv_data = (ListView) findViewById(R.id.lv_data);
		new DataAsync("http://news-service.example/NewsData/NewsComment/"+newsMID).execute();
	}
	
	private final class DataAsync extends AsyncTask<Void, Void, List<NewsComment>> {
		private String url;
		
		public  DataAsync(String url) {
			this.url = url;
			// Resets the activity's list when the task is created on the main thread;
			// doInBackground then replaces it with the fetched list, which may be null.
			list = new ArrayList<NewsComment>();
		}

		@Override
		protected List<NewsComment> doInBackground(Void... params) {
			List<NewsComment> list = null;
			try {
				list = new PullJsonService().getNewsComment(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sets the outer field from the background thread; onPostExecute builds the adapter
			// from this field, which holds the same list as result.
			LookPinglunActivity.this.list = list; 
			return list;
		}

		@Override
		protected void onPostExecute(List<NewsComment> result) {
			super.onPostExecute(result);
			
				// null means the request failed or threw, so the refresh button is offered. An
				// empty list hides the refresh button too, as there is nothing to retry.
				if(result==null){
					Toast.makeText(LookPinglunActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					lv_data.setVisibility(View.GONE);
					btn_refresh.setVisibility(View.VISIBLE);
					loading_listview.setVisibility(View.GONE);
				}
				else if(result.size()==0){
					lv_data.setVisibility(View.GONE);
					btn_refresh.setVisibility(View.GONE);
					loading_listview.setVisibility(View.GONE);
					Toast.makeText(LookPinglunActivity.this, "暂时还没有评论", Toast.LENGTH_SHORT).show();
				}
				else{
				lv_data.setVisibility(View.VISIBLE);
				btn_refresh.setVisibility(View.GONE);
				loading_listview.setVisibility(View.GONE);
				mAdapter = new PinglunAdapter(LookPinglunActivity.this,list);
				lv_data.setAdapter(mAdapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lv_data.setVisibility(View.GONE);
			btn_refresh.setVisibility(View.GONE);
			loading_listview.setVisibility(View.VISIBLE);
		}
	}
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			 finish();
		 }
		return false;
	 }

	  @Override
	    public void onResume() {
	        super.onResume();
	        // Paired with the onPause call below so the analytics agent can track time spent on
	        // this screen.
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
