/*
 * Shows an update prompt built from intent extras and, once the user accepts, downloads the new
 * package and hands it to InstallActivity. doUpdate first asks verificateDownload whether a
 * complete file from an earlier run can be reused, then starts one of two download managers chosen
 * by the storage check in onCreate. The managers report back through the DownloadListener
 * callbacks, which only record sizes and queue messages. The main-thread handler turns those
 * messages into progress-dialog updates, an error toast, or the install hand-off. A separate
 * notification thread polls the shared percentage once a second until it reaches 99 or a failure
 * is flagged.
 */
package com.misara.android.sjb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.misara.android.sjb.manager.DownloadListener;
import com.misara.android.sjb.manager.SingleThreadDownloadManager;
import com.misara.android.sjb.manager.UpdateDownloadManager;

import java.io.File;

public class UpdateActivity extends BaseActivity implements DownloadListener,
		Runnable, DialogInterface.OnDismissListener {
	private String mUpdateUrl;
	private String mAppVersion;
	private String mAppOldVersion;
	private String mAppUpdateDescribe;
	/**
	 * Total size, set by onGetFileSize or reloaded from the FileSize preference; every percentage
	 * divides by it, so progress updates need it to be nonzero.
	 */
	private long mAppSize;
	private long mDownloadedSize;
	private boolean mForceUpdate;
	/**
	 * Message codes queued by sendMsg and dispatched in the handler's switch.
	 */
	static final int MSG_ON_ERROR = -1;
	static final int MSG_INIT_PROGRESS = 0;
	static final int MSG_UPDATE_PROGRESS = 1;
	static final int MSG_FINISH_TASK = 2;
	private TextView update_size;
	private TextView update_size_describe;
	private ProgressBar pb_update;

	private NotificationManager mNotificationManager;
	private Thread th;
	private AlertDialog progressDialog;
	/**
	 * Volatile because the handler sets it on the main thread while the notification thread reads
	 * it as a stop condition.
	 */
	private volatile boolean downFailure = false;

	public static final String DOWNLOAD = "正在下载…";
	public static final String ERROR_MESSAGE = "下载失败";
	private SharedPreferences preferences;
	/**
	 * Replaced by the app_name extra in handlerIntent; together with DOWNLOAD_PATH it locates the
	 * downloaded file.
	 */
	private String mAppName = "update.apk";
	/**
	 * Read by onDismiss. Only the optional-update buttons set it, so a forced update keeps the
	 * activity open to host the progress dialog.
	 */
	private boolean finished = false;
	private TextView tv_old_version;
	private TextView tv_update_describe;
	private TextView tv_update_version;
	/**
	 * True only when external storage is mounted and has more than 5120 KB free; it selects
	 * SingleThreadDownloadManager instead of UpdateDownloadManager.
	 */
	private boolean iscard = true;
	/**
	 * Download percentage, written by the handler and polled by the notification thread, hence
	 * volatile.
	 */
	private volatile int haveDownloadSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlerIntent(getIntent());

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		preferences = getApplication().getSharedPreferences("updateProgress",
				MODE_PRIVATE);
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// The capacity is in kilobytes, so 5 * 1024 requires more than 5 MB free.
			if (!checkSDCardCapacity(5 * 1024)) {
				DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
				iscard = false;
			}
		} else {
			DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
			iscard = false;
		}

	}

	/**
	 * Static, so all instances share the value; onCreate only ever reassigns it to the internal
	 * files directory and never back.
	 */
	static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "sjht/jsb";

	/**
	 * Returns true only when free space in KB is strictly above capacity. Example: 2000 free
	 * blocks of 4096 bytes give 8,192,000 / 1024 = 8000 KB, which passes a 5120 KB check.
	 */
	public static boolean checkSDCardCapacity(int capacity) {
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		long availableSpare = (availaBlock * blocSize) / 1024;
		if (availableSpare > capacity) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts only while the percentage is below 99. It posts a notification under the id
	 * R.layout.notify_item. A background thread then re-posts it every second with the current
	 * percentage. When the loop ends, the thread shows ERROR_MESSAGE if downFailure was set, and
	 * otherwise cancels all of this app's notifications.
	 */
	private void setNotify(int icon, int progress, String tickerText,
			Intent intent) {
		if (haveDownloadSize < 99) {
			Intent i = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
					0);
			final Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = tickerText;
			final RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notify_item);
			contentView.setProgressBar(R.id.progressbar_updown, 100,
					haveDownloadSize, false);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			mNotificationManager.notify(R.layout.notify_item, notification);
			th = new Thread() {
				@Override
				public void run() {
					while (haveDownloadSize < 99 && !downFailure) {
						contentView
								.setTextViewText(R.id.updatebar_tip, DOWNLOAD);
						contentView.setTextViewText(R.id.update_size,
								haveDownloadSize + "%");
						contentView.setProgressBar(R.id.progressbar_updown,
								100, haveDownloadSize, false);
						mNotificationManager.notify(R.layout.notify_item,
								notification);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (downFailure) {
						contentView
								.setTextViewText(R.id.updatebar_tip, ERROR_MESSAGE);
						mNotificationManager.notify(R.layout.notify_item,
								notification);
					} else {
						mNotificationManager
								.cancelAll();
					}
				}
			};
			th.start();
		}
	}

	/**
	 * Stores the percentage that the dialog texts and the notification thread read, capped at
	 * mAppSize.
	 */
	private void setDownLoadProgress(int haveDownloaded) {

		if (haveDownloaded > mAppSize) {
			haveDownloadSize = (int) mAppSize;
		} else {
			haveDownloadSize = haveDownloaded;
		}
	}

	private void cancelNotify() {
		// Cancels every notification of the app, not only the progress one.
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// dialog is assigned only in handlerIntent and never cleared, so once it exists a new
		// intent's extras are ignored; the byte count is still reset.
		handlerIntent(intent);
		mDownloadedSize = 0;
	}

	private Dialog dialog;

	private void handlerIntent(Intent intent) {
		if (dialog == null) {
			mForceUpdate = intent.getBooleanExtra("force_update", false);
			mUpdateUrl = intent.getStringExtra("update_url");
			mAppName = intent.getStringExtra("app_name");
			mAppVersion = intent.getStringExtra("app_version");
			mAppOldVersion = intent.getStringExtra("app_old_version");
			mAppUpdateDescribe = intent.getStringExtra("update_describe");

			Log.e("updateActivity", "mForceUpdate:" + mForceUpdate
					+ "mUpdateUrl:" + mUpdateUrl + " mAppName:" + mAppName);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			View view = LayoutInflater.from(this).inflate(
					R.layout.update_dialog_item, null);
			dialogBuilder.setView(view);
			tv_old_version = (TextView) view.findViewById(R.id.tv_old_version);
			tv_old_version.setText(getString(R.string.old_version)
					+ mAppOldVersion);

			tv_update_version = (TextView) view
					.findViewById(R.id.tv_update_version);
			// app_size arrives as a string and is divided by 1024 for the MB label, so "3072"
			// shows 3.0MB. Integer.parseInt throws NumberFormatException when the extra is missing
			// or not numeric.
			double size = Integer.parseInt(intent.getStringExtra("app_size")) / 1024.0;
			tv_update_version.setText(getString(R.string.new_version)
					+ mAppVersion + "   "
					+ getString(R.string.new_version_size) + size + "MB");

			tv_update_describe = (TextView) view
					.findViewById(R.id.tv_update_describe);

			tv_update_describe.setText(getString(R.string.new_version_describe)
					+ mAppUpdateDescribe);

			if (mForceUpdate) {// 强制更新
				dialogBuilder.setTitle(R.string.new_version_force_update);
				dialogBuilder.setPositiveButton(R.string.dialog_upgrade,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// finished stays false here, so dismissing does not finish the
								// activity that doUpdate is about to use for the progress dialog.
								dialog.dismiss();
								doUpdate();
							}
						});
			} else {// 非强制更新
				dialogBuilder.setTitle(getString(R.string.new_version_update));
				dialogBuilder.setPositiveButton(R.string.dialog_upgrade,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doUpdate();
								dialog.dismiss();
								// Marks the activity to be closed by onDismiss; an optional
								// download then reports only through the notification.
								finished = true;
							}

						});
				dialogBuilder.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finished = true;
							}

						});
			}
			dialog = dialogBuilder.create();
			// Not cancelable, so only the buttons can close the prompt.
			dialog.setCancelable(false);
			dialog.show();
	 
			dialog.setOnDismissListener(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (finished) {
			finish();
		}
	}

	/**
	 * Both branches start the same storage-dependent download. Only the forced branch builds a
	 * progress dialog. When verificateDownload reports a complete earlier file, onDownloadFinish
	 * goes straight to installation.
	 */
	private void doUpdate() {

		if (mForceUpdate) {// 强制下载
			if (verificateDownload()) {
				AlertDialog.Builder pdBuilder = new AlertDialog.Builder(this);
				View view2 = LayoutInflater.from(this).inflate(
						R.layout.update_processbar, null);

				// Created and shown before the download starts, so the handler finds pb_update and
				// the text views when the first size messages arrive.
				progressDialog = pdBuilder.setTitle(R.string.downloading)
						.setView(view2).create();

				update_size = (TextView) view2
						.findViewById(R.id.update_size);
				update_size_describe = (TextView) view2
						.findViewById(R.id.update_size_describe);
				pb_update = (ProgressBar) view2
						.findViewById(R.id.pb_update);
				pb_update.setIndeterminate(false);
				pb_update.setProgress((int) mDownloadedSize);
				pb_update.incrementProgressBy(1);

				progressDialog.setCancelable(false);
				progressDialog.show();
				if (mUpdateUrl != null) {
					try {
						Log.e("updateActivity", "iscard:" + iscard);
						if (iscard) {
							SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(
									getApplicationContext(), this, mUpdateUrl,
									new File(DOWNLOAD_PATH));
							downloader.download();
						} else {
							UpdateDownloadManager downloader = new UpdateDownloadManager(
									getApplicationContext(), this, mUpdateUrl,
									new File(DOWNLOAD_PATH));
							downloader.download();
						}

					} catch (Exception e) {
						e.printStackTrace();
						// 发现异常后发送失败消息
						onDownloadFailure();
					}
					// onDownloadFailure only queues a message, so this still runs after a failed
					// start; the notification thread shows the error text once the handler has set
					// downFailure.
					setNotify(R.drawable.ic_launcher, 0,
							getString(R.string.begin_download), null);
				}
			} else {
				onDownloadFinish();
			}
		} else {// 非强制更新
			if (verificateDownload()) {
				if (mUpdateUrl != null) {
					try {
						if (iscard) {
							SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(
									getApplicationContext(), this, mUpdateUrl,
									new File(DOWNLOAD_PATH));
							downloader.download();
						} else {
							UpdateDownloadManager downloader = new UpdateDownloadManager(
									getApplicationContext(), this, mUpdateUrl,
									new File(DOWNLOAD_PATH));
							downloader.download();
						}

					} catch (Exception e) {
						e.printStackTrace();
						// 发现异常后发送失败消息
						onDownloadFailure();
					}
					setNotify(R.drawable.ic_launcher, 0,
							getString(R.string.downloading), null);
				}
			} else {
				onDownloadFinish();
			}
		}

	}

	/**
	 * Built on the main thread with the no-argument constructor, so messages from the listener
	 * callbacks are handled on the main thread, where views may be touched.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_UPDATE_PROGRESS:

					// Multiplying before dividing keeps the percentage: 512000 of 2048000 bytes
					// gives 51200000 / 2048000 = 25, whereas dividing first would give 0.
					setDownLoadProgress((int) (mDownloadedSize * 100
							/ mAppSize));
					if (progressDialog != null) {
						// The bar counts bytes against the maximum set in MSG_INIT_PROGRESS, while
						// the texts show percent and "downloaded/total".
						pb_update.setProgress((int) mDownloadedSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(String
								.valueOf(mDownloadedSize)
								+ "/"
								+ String.valueOf(mAppSize));

					}
					break;
				case MSG_INIT_PROGRESS:
					if (progressDialog != null) {
						pb_update.setMax((int) mAppSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(String
								.valueOf(mDownloadedSize)
								+ "/"
								+ String.valueOf(mAppSize));
					}
					break;
				case MSG_FINISH_TASK:
					/** 下载完成，点击安装 **/
					cancelNotify();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Passes the file name, folder and force flag so InstallActivity can locate
					// the package.
					Intent i1 = new Intent(UpdateActivity.this,
							InstallActivity.class);
					i1.putExtra("apk_name", mAppName);
					i1.putExtra("update_apk_path", DOWNLOAD_PATH);
					i1.putExtra("force_update", mForceUpdate);
					startActivity(i1);
					finish();
					break;
				case MSG_ON_ERROR:
					// This stops the notification loop within about a second. The toast and finish
					// only happen when a progress dialog exists, that is, on the forced path.
					downFailure = true;
					if (progressDialog != null) {

						progressDialog.dismiss();

						Toast.makeText(UpdateActivity.this, ERROR_MESSAGE,
								Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	private void sendMsg(int flag) {
		// Queues instead of handling directly, so callbacks from any thread reach the handler in
		// order on the main thread.
		Message msg = handler.obtainMessage(flag);
		handler.sendMessage(msg);
	}

	@Override
	public void onDownloadSize(int size) {

		mDownloadedSize = size;
		sendMsg(MSG_UPDATE_PROGRESS);

	}

	@Override
	public void onDownloadFinish() {
		// Records the full size as downloaded and aligns mDownloadedSize with it before queuing
		// the install step.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("Downloaded", mAppSize);
		editor.commit();
		mDownloadedSize = mAppSize;
		sendMsg(MSG_FINISH_TASK);

	}

	@Override
	public void onDownloadFailure() {
		sendMsg(MSG_ON_ERROR);

	}

	@Override
	public void onGetFileSize(int size) {
		mAppSize = size;
		// The size, name and version stored here are what verificateDownload compares on a later
		// run to decide whether an existing file can be reused.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("FileSize", mAppSize);
		editor.putString("app_name", mAppName);
		editor.putString("app_version", mAppVersion);
		editor.commit();
		sendMsg(MSG_INIT_PROGRESS);

	}

	/**
	 * Returns true when a download is needed. If an existing file matches the stored name and
	 * version and its length equals the stored FileSize, it returns false and the file is reused.
	 * A name or version mismatch, or any other length, deletes the file and returns true. With no
	 * file, the result is true.
	 */
	private boolean verificateDownload() {
		boolean verificate = true;
		// Also refreshes mAppSize, which is 0 when nothing has been stored.
		mAppSize = preferences.getLong("FileSize", 0);

		File file = new File(DOWNLOAD_PATH + File.separator + mAppName);
		if (file.exists()) {
			// 表示从资源配置中返回的归档文件名或版本号不一致，则不进行断点续传
			if ((!mAppName.equals(preferences.getString("app_name", ""))
					|| (!mAppVersion
							.equals(preferences.getString("app_version", ""))))) {
				file.delete();
			} else {
				if (file.length() != mAppSize) {
					if (iscard) {
						file.delete();
					} else {
						file.delete();
					}

				} else {
					verificate = false;
				}
			}
		}
		return verificate;
	}

	/**
	 * Starts the same storage-dependent download as doUpdate and reports any exception as a
	 * failure through the message queue.
	 */
	@Override
	public void run() {

		try {
			if (iscard) {
				SingleThreadDownloadManager downloader = new SingleThreadDownloadManager(
						getApplicationContext(), this, mUpdateUrl, new File(
								DOWNLOAD_PATH));
				downloader.download();
			} else {
				UpdateDownloadManager downloader = new UpdateDownloadManager(
						getApplicationContext(), this, mUpdateUrl, new File(
								DOWNLOAD_PATH));
				downloader.download();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 发现异常后发送失败消息
			onDownloadFailure();
		}
	}
}
