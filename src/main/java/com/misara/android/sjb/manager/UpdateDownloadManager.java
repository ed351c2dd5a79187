/*
 * Download variant that writes into the app's own files directory instead of dir, opening the file
 * world-readable so the system installer can read it.
 */
package com.misara.android.sjb.manager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * 功能：没有SD卡空间时，把升级包下载到应用自己的文件目录(安装程序可读)
 * 类名：UpdateDownloadManager.java
 */
public class UpdateDownloadManager extends SingleThreadDownloadManager {

	public UpdateDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		super(context, listener, url, dir);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected OutputStream openOutput(String fileName) throws IOException {
		return mContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
	}
}
