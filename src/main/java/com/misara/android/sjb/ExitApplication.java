/*
 * Process-wide list of started activities, so that one call can finish them all; each screen adds
 * itself in onCreate, and the main screen's back key calls exit.
 */
package com.misara.android.sjb;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 功能：记录打开的界面，退出时全部关闭
 * 类名：ExitApplication.java
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有界面
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
