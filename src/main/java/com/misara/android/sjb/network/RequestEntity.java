/*
 * Holder for a request's method code, parameter map and header map, set once in the constructor
 * and exposed only through getters.
 */
package com.misara.android.sjb.network;

import java.util.Map;

/**
 * 请求内容: 方式(1 GET, 其它 POST), 参数, 请求头
 */
public class RequestEntity {

	private int mMethod;

	private Map<String, String> mParams;

	private Map<String, String> mHeaders;

	public RequestEntity(int method, Map<String, String> params, Map<String, String> headers) {
		mMethod = method;
		mParams = params;
		mHeaders = headers;
	}

	public int getMethod() {
		return mMethod;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
