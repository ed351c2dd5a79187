/*
 * Static about screen: it registers with ExitApplication, fills its text view from a string
 * resource and closes on the back button.
 */
package com.misara.android.sjb;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 
 * 功能：关于我们
 * 类名：GywmActivity.java
 */
public class GywmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gywm);
		ExitApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.gywm_text)).setText(R.string.gywm);
		//返回
		findViewById(R.id.txtback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
