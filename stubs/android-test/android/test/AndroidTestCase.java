/*
 * Stand-in for android.test.AndroidTestCase of the Android test library, which is served only as a
 * jar whose methods throw "Stub!". A junit TestCase holding the Context that getContext() returns;
 * whoever runs the test hands it in with setContext(Context).
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
