/*
 * Lets the user post a comment on one news item. The submit handler checks the comment text and
 * picks a display name. It packs the news id, name and text into a JSON object and starts
 * PinglunAsync, which sends it off the main thread and reports success or failure. A successful
 * post closes the screen; a failed one leaves the form filled for another try.
 */
package com.misara.android.sjb;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.netease.service.PullJsonService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PinglunActivity extends BaseActivity {
    private Button commit;
    private EditText content;
    private EditText name;
    String name_gentie;
    protected static final String TAG = PinglunActivity.class.getSimpleName();
    private TextView textView;
    private String newsMID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pinglun);
        ExitApplication.getInstance().addActivity(this);
        // Must be started with an extras bundle holding "newsMID"; this replaces the "" default.
        newsMID = this.getIntent().getExtras().getString("newsMID");
        name = (EditText) findViewById(R.id.gentie_name);
        content = (EditText) findViewById(R.id.gentie_text);
        commit = (Button) findViewById(R.id.gentie_commit);
        textView = (TextView) findViewById(R.id.txtback);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PinglunActivity.this.finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs on the raw text, before spaces are stripped below, so text made
                // only of spaces passes and is sent as "".
                if (content.getText().toString().equals("")) {
                    Toast.makeText(PinglunActivity.this, "请输入评论内容！", Toast.LENGTH_SHORT).show();
                } else {
                    if (name.getText().toString().equals("")) {
                        // A blank name field falls back to this fixed display name.
                        name_gentie = "贵州手机报网友";
                    } else {
                        name_gentie = name.getText().toString();
                        // replaceAll removes every space, not only those at the ends: "a b c"
                        // becomes "abc".
                        name_gentie=name_gentie.replaceAll(" ", "");
                    }
                    // JSONObject.put can throw JSONException; the catch only prints it, and no
                    // request is started.
                    try {
                        JSONObject json = new JSONObject();
                        String url = "http://news-service.example/NewsData/CreateComment";
                        json.put("NewsID", newsMID);
                        json.put("UserName", name_gentie);
                        json.put("Content", content.getText().toString().replaceAll(" ", ""));
                        Log.e("pinglun", url);
                        new PinglunAsync(url, json).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private class PinglunAsync extends AsyncTask<Void, Void, Boolean> {
        private String url;
        private JSONObject json;
        private ProgressDialog mDialog;

        public PinglunAsync(String url, JSONObject json) {
            this.url = url;
            this.json = json;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false if setPinglun throws, so the user gets the failure toast.
            Boolean flag = false;
            try {
                flag = new PullJsonService().setPinglun(url, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = ProgressDialog.show(PinglunActivity.this, "请稍后", "正在提交中...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mDialog != null) {
                mDialog.dismiss();
            }

            // Success closes the screen; failure keeps it open with the entered text so the user
            // can submit again.
            if (result) {
                Toast.makeText(PinglunActivity.this, "评论成功，进入审核！", Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                Toast.makeText(PinglunActivity.this, "评论失败、请重新提交！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below for the analytics agent's session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
