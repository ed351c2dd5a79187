/*
 * Base for request classes: fixed service endpoint constants, an APN number, and abstract execute,
 * close and abort.
 */
package com.misara.android.sjb.network;

import java.io.InputStream;

public abstract class IAsyncRequest {

	protected boolean mCookieEnable = true;
	
	protected int mApn;
	
	public static final String HTTP_AGENT = "NewsData";
	public static final String HTTP_HOST = "news-service.example/";
	public static final String HTTP_SCHEME = "http";

	public int getApn() {
		return mApn;
	}

	public void setApn(int apn) {
		this.mApn = apn;
	}

	public abstract InputStream execute(RequestEntity entity) throws Exception;

	public abstract void close();
	public abstract void abort();
}
