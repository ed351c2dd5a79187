/*
 * Downloads one URL on a new thread and saves it under the last path segment of the URL, reporting
 * size, progress and outcome to a DownloadListener. Every listener call is made on that download
 * thread. Subclasses can override openOutput to choose where the bytes are written.
 */
package com.misara.android.sjb.manager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 功能：单线程下载，把 url 末尾名字的文件存到 dir 目录，进度报告给 DownloadListener
 * 类名：SingleThreadDownloadManager.java
 */
public class SingleThreadDownloadManager implements Runnable {
	protected Context mContext;
	private DownloadListener mListener;
	private String mUrl;
	private File mDir;

	public SingleThreadDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		mContext = context;
		mListener = listener;
		mUrl = url;
		mDir = dir;
	}

	// 在自己的线程里下载
	public void download() {
		new Thread(this).start();
	}

	// 保存下载文件的输出流
	protected OutputStream openOutput(String fileName) throws IOException {
		mDir.mkdirs();
		return new FileOutputStream(new File(mDir, fileName));
	}

	@Override
	public void run() {
		HttpURLConnection con = null;
		try {
			// java.net 连接走系统代理设置
			con = (HttpURLConnection) new URL(mUrl).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mListener.onDownloadFailure();
				return;
			}
			// getContentLength gives -1 when the server sends no length, and that value is passed
			// on as it is.
			mListener.onGetFileSize(con.getContentLength());
			InputStream in = con.getInputStream();
			OutputStream out = openOutput(mUrl.substring(mUrl.lastIndexOf("/") + 1));
			try {
				byte[] buffer = new byte[4096];
				int downloaded = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					// Progress is the running total, so after two full 4096-byte reads it reports
					// 8192.
					mListener.onDownloadSize(downloaded);
				}
			} finally {
				// Both streams close even when a write fails; the exception then reaches the outer
				// catch, which reports failure.
				out.close();
				in.close();
			}
			mListener.onDownloadFinish();
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onDownloadFailure();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
