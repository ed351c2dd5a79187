/*
 * Opens the news database writable and closes it, creating the four tables on first run.
 */
package com.normelor.netease.service;

import android.test.AndroidTestCase;

/**
 * Junit测试程序
 *
 */
public  class DBTest extends AndroidTestCase   {

	public void testcreateDB() {
		DBOpenHelper db = new DBOpenHelper(this.getContext());
		db.openwrite();		
		db.close();
	}
}
