/*
 * Gathers shared constants in one interface: storage path parts, page sizes for list requests,
 * navigation type ids, window codes for jumping between screens, string keys for update details
 * and download progress, codes that set how an update check reports its result, and the server
 * success code.
 */
package com.misara.android.sjb;

/**
 * 
 * 功能:常量统一定义类
 */
public interface SjbConstants {
	
	/**
	 * Base path; other paths are built by appending text directly to it.
	 */
	public static final String ROOT = "sjht/jsb";
	
	/**
	 * Kept as a String like the other ids here, so it can be placed in text without conversion.
	 */
	public static final String DEFAULT_TYPE_TAGID = "10";
	
	/**
	 * The text is joined straight onto ROOT with no separator added, so the value is ROOT's text
	 * immediately followed by pic/.
	 */
	public static final String PIC = ROOT + "pic/";

	public static final byte NAVIGATION_TYPE_MAIN = 0x0;  //头条新闻id
	
	public static final byte NAVIGATION_TYPE_SUB = 0x1;	  //订阅新闻id
	
	public static final byte NAVIGATION_TYPE_OTHER = 0x2; //个人中心
	
	/**
	 * A String because it is appended directly into request URLs, as the news list URLs in the tab
	 * activities show.
	 */
	public static final String PAGESIZE = "20"; //每页显示新闻条数
	
	public static final String MAXPAGESIZE = "30";
	
	public static final String INTENT_ACTION_EXIT_APP ="com.misara.android.zdj.intent.action.EXIT_APP"; //退出应用action
	
	/**
	 * The window codes run from 100 to 108, one per target screen, and all are distinct.
	 */
	public static final int WINDOW_HOMEPAGE = 100; // 跳转到MainActivity界面
	
	public static final int WINDOW_LOGIN_ORDER = 101; // 跳转到登录和订阅界面ORDERActivity
	
	public static final int WINDOW_REGISTER_WAY = 102; // 跳转到注册方式RegisterWay
	
	public static final int WINDOW_UPDATE = 103; // 跳转到检查更新Update
	
	public static final int WINDOW_FEEDBACK = 104; // 跳转到FeedBack
	
	public static final int WINDOW_PRICE_SHOW = 105; // 跳转到ShowPrices
	
	public static final int WINDOW_USER_INFO = 106; // 跳转到UserInfo 获取用户信息
	
	public static final int WINDOW_SHARE = 107; // 跳转到分享好友showshare
	
	public static final int WINDOW_ABOUT = 108; // 跳转到about
	
	/**
	 * 应用程序
	 */

	public static final String APK_UPDATE_URL = "update_url"; 		// 升级包下载地址
	public static final String APK_APP_VERSION = "app_version"; 	// 升级包版本号
	public static final String APK_APP_OLD_VERSION = "app_old_version"; // 老版本
	public static final String APK_APP_SIZE = "app_size"; 	// 升级包大小
	public static final String APK_APP_NAME = "app_name"; 	// 应用程序名称
	public static final String APK_UPDATE_DESCRIBE = "update_describe"; // 升级描述
	public static final String APK_MANUAL_UPDATE = "manual_update"; 	// 是否手动更新标识
	public static final String APK_HAS_UPDATE = "has_update"; 			// 是否有更新
	public static final String APK_NAME = "apk_name"; 					// 升级包名称
	public static final String APK_FORCE_UPDATE = "force_update";
	public static final String UPDATE_APK_PATH = "update_apk_path"; 	// apk 包下载路径
	/**
	 * 1001 to 1003 choose how an update check reports its result: auto check, manual check, or no
	 * toast at all.
	 */
	public static final int CODE_AUTO_UPDATE = 1001; 		// 自动更新 检查是否需要更新
	public static final int CODE_MANUAL_UPDATE = 1002; 		// 手动
	public static final int CODE_NO_TOAST = 1003; 			// 不显示 什么都不操作(强制更新没返回时操作)
	
	public static final String DOWNLOADING = "downloading";
	public static final String KEY_DOWNLOADED_SIZE = "Downloaded";
	public static final String KEY_FILE_SIZE = "FileSize";
	public static final String RECORD_NAME = "updateProgress";
	
	/**
	 * A six-character String, so it must be compared with equals rather than ==.
	 */
	public static final String SUCCESS = "000000"; 			// 返回成功编码
}
