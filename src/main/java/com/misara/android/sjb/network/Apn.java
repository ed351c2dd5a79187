/*
 * Static holder for the system default proxy and the app version; init switches M_USE_PROXY on
 * only when both host and port are set.
 */
package com.misara.android.sjb.network;

import android.net.Proxy;

/**
 * 接入点代理设置(取系统默认代理: 手机上是运营商APN的代理)
 */
public class Apn {

	public static boolean M_USE_PROXY = false;

	public static String M_APN_PROXY;

	public static int M_APN_PORT = 80;

	public static String version;// 当前版本号

	public static void init() {
		M_APN_PROXY = Proxy.getDefaultHost();
		M_APN_PORT = Proxy.getDefaultPort();
		M_USE_PROXY = M_APN_PROXY != null && M_APN_PORT > 0;
	}
}
