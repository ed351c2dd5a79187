/*
 * Hands a downloaded package to the system installer and closes at once; the file comes from the
 * directory and name extras and is opened by an ACTION_VIEW intent with the package-archive MIME
 * type.
 */
package com.misara.android.sjb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 
 * 功能：下载完成后，用系统安装程序打开升级包
 * 类名：InstallActivity.java
 */
public class InstallActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File apk = new File(getIntent().getStringExtra(SjbConstants.UPDATE_APK_PATH),
				getIntent().getStringExtra(SjbConstants.APK_NAME));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
