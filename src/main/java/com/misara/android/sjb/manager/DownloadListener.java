/*
 * Callbacks a downloader reports to: the total size, the size done so far, then either finish or
 * failure.
 */
package com.misara.android.sjb.manager;

public interface DownloadListener {

	public void onGetFileSize(int size);
	
	public void onDownloadSize(int size);
	
	public void onDownloadFinish();
	
	public void onDownloadFailure();
}
