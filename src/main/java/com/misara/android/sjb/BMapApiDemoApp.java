/*
 * Application object that stores itself in a static field for global access, records the installed
 * version name in Apn.version, and owns one UpdateManager wired to mUpdateHandler. The handler
 * receives Upgrade results and opens UpdateActivity when a different version is reported. Toasts
 * for "no answer" or "already up to date" appear only for a manual check. It also caches the
 * subscription ways list for other screens.
 */
package com.misara.android.sjb;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.misara.android.sjb.manager.UpdateManager;
import com.misara.android.sjb.network.Apn;
import com.normelor.netease.domain.RegisterWay;
import com.normelor.netease.domain.Upgrade;

import java.util.List;

/**
 * 
 * 功能：应用程序，保存全局数据并处理版本更新的结果
 * 类名：BMapApiDemoApp.java
 */
public class BMapApiDemoApp extends Application {
	public static BMapApiDemoApp mDemoApp;
	private UpdateManager mUpdateManager;
	private List<RegisterWay> mRegisterWays;// 订阅方式，获取后缓存

	@Override
	public void onCreate() {
		super.onCreate();
		mDemoApp = this;
		try {
			// If the lookup fails, Apn.version stays null, so any non-null newversion will count
			// as a different version.
			Apn.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mUpdateManager = new UpdateManager(mUpdateHandler);
	}

	public UpdateManager getUpdateManager() {
		return mUpdateManager;
	}

	public List<RegisterWay> getRegisterWays() {
		return mRegisterWays;
	}

	public void setRegisterWays(List<RegisterWay> registerWays) {
		mRegisterWays = registerWays;
	}

	// 是否检查会员
	public String getCheckUser() {
		return "1";
	}

	/**
	 * UpdateManager 的检查结果：有新版本时打开升级界面
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Upgrade upgrade = (Upgrade) msg.obj;
			// A null newversion means no usable answer: an automatic check stays silent and only a
			// manual check tells the user.
			if (upgrade.newversion == null) {
				if (msg.what == SjbConstants.CODE_MANUAL_UPDATE) {
					Toast.makeText(mDemoApp, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (!upgrade.newversion.equals(Apn.version)) {
				Intent intent = new Intent(mDemoApp, UpdateActivity.class);
				// The activity is started from the Application context, so it needs its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(SjbConstants.APK_UPDATE_URL, upgrade.url);
				// The app name is the text after the last slash; a url ending in /files/sjb.apk
				// gives sjb.apk.
				intent.putExtra(SjbConstants.APK_APP_NAME, upgrade.url.substring(upgrade.url.lastIndexOf("/") + 1));
				intent.putExtra(SjbConstants.APK_APP_VERSION, upgrade.newversion);
				intent.putExtra(SjbConstants.APK_APP_OLD_VERSION, Apn.version);
				intent.putExtra(SjbConstants.APK_APP_SIZE, upgrade.size);
				intent.putExtra(SjbConstants.APK_UPDATE_DESCRIBE, upgrade.describe);
				startActivity(intent);
			} else if (msg.what == SjbConstants.CODE_MANUAL_UPDATE) {
				Toast.makeText(mDemoApp, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
