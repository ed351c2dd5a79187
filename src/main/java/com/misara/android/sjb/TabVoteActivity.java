/*
 * Shows the account screen: the stored user name, a login or logout entry, and entries that open
 * BaoliaoActivity, GywmActivity and an update check. Login state lives in the user_info
 * preferences under the key name. onResume reads it again, so the screen reflects a login
 * completed in LoginPhoneActivity. A name counts as logged in only when it is non-empty and made
 * of digits.
 */
package com.misara.android.sjb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class TabVoteActivity extends BaseActivity 
{
	/**
	 * Reloaded in onResume; the logout handler reads its own local copy instead.
	 */
	SharedPreferences userInfo;
	/**
	 * Kept as a field because the dialog callback and onResume change its text after onCreate.
	 */
	TextView login;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		ExitApplication.getInstance().addActivity(this);		
		userInfo = getSharedPreferences("user_info",MODE_PRIVATE);
		//获取该布局的所有单机事件
		TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(userInfo.getString("name", "").toString().trim());
		login = (TextView) findViewById(R.id.login_phone);
		TextView baoliao = (TextView) findViewById(R.id.baoliao);
		TextView gywm = (TextView) findViewById(R.id.gywm);
		TextView update = (TextView) findViewById(R.id.update);
		TextView view = (TextView) findViewById(R.id.gfwz);
		login.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				//注销用户状态
				if(TextUtils.isDigitsOnly(userInfo.getString("name", "").toString().trim()) && !userInfo.getString("name", "").toString().trim().equals(""))
				{
					new AlertDialog.Builder(TabVoteActivity.this).setTitle("注销登录")  
					.setMessage("您确定要注销登录吗？")  
					.setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{  
					    public void onClick(DialogInterface dialog, int which)
					    {  
					        //点击“取消”后关闭对话框
					        dialog.dismiss();  
					    }  
					})  
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{  
					    public void onClick(DialogInterface dialog, int which) 
					    {
					    	//点击“确定”后的操作   
					    	SharedPreferences userInfo = getSharedPreferences("user_info",MODE_PRIVATE);
							// clear() removes every key in user_info, not just name, and commit
							// writes synchronously. After it succeeds the name reads back empty,
							// so the else branch resets the button to 登录 and blanks the shown
							// name.
							userInfo.edit().clear().commit();
							userInfo = getSharedPreferences("user_info",MODE_PRIVATE);
							if(TextUtils.isDigitsOnly(userInfo.getString("name", "").toString().trim()) && !userInfo.getString("name", "").toString().trim().equals(""))
							{
								//修改登录按钮文字
								login.setText("注销登录");
								//修改用户姓名
								TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
								phoneNum.setText(userInfo.getString("name", "").toString().trim());
							}
							else
							{
								//修改登录按钮文字
								login.setText("登录");
								//修改用户姓名
								TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
								phoneNum.setText("");
							}
					    	dialog.dismiss();  
					    }                
					}).show();
				}
				else
				{
					
					//跳转到登录界面
					Intent intent =new Intent(TabVoteActivity.this, LoginPhoneActivity.class);
					startActivity(intent);
				}
				
			}
		});
		//爆料
		baoliao.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//跳转到爆料界面
				Intent intent =new Intent(TabVoteActivity.this, BaoliaoActivity.class);
				startActivity(intent);
			}
		});
		//关于我们
		gywm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//跳转到关于我们界面
				Intent intent =new Intent(TabVoteActivity.this, GywmActivity.class);
				startActivity(intent);
			}
		});
		//版本更新
		update.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				//检测手机版本
				BMapApiDemoApp.mDemoApp.getUpdateManager().checkForUpDate(false, true);
				// The toast is shown as soon as checkForUpDate returns, not from its result.
				Toast.makeText(TabVoteActivity.this, "正在检查更新...", Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//更新新UI
		userInfo = getSharedPreferences("user_info",MODE_PRIVATE);
		TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
		phoneNum.setText(userInfo.getString("name", "").toString().trim());
		if(TextUtils.isDigitsOnly(userInfo.getString("name", "").toString().trim()) && !userInfo.getString("name", "").toString().trim().equals(""))
		{
			//修改登录按钮文字
			login.setText("注销登录");
		}
		else
		{
			//修改登录按钮文字
			login.setText("登录");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
