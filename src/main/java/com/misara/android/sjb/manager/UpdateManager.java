/*
 * Checks the server for the latest app version on a background thread and posts the result to a
 * Handler. checkForUpDate stores its two flags and starts a new Thread on this object, whose run()
 * fetches "GetVersionInfo" through AsyncHttpClient and parses it into an Upgrade. The server
 * version is raised to the installed Apn.version whenever it is older. The Message sent carries a
 * code chosen from the flags and the Upgrade as obj. On a null response or an exception the obj is
 * an empty Upgrade instead.
 */
package com.misara.android.sjb.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.normelor.netease.domain.Upgrade;
import com.misara.android.sjb.SjbConstants;
import com.misara.android.sjb.network.Apn;
import com.misara.android.sjb.network.AsyncHttpClient;

public class UpdateManager implements Runnable {
	/**
	 * Read by run() on the worker thread; false swaps the message code for CODE_NO_TOAST.
	 */
	private boolean isToast = true;
	/**
	 * Boxed flag that run() also uses as its lock object.
	 */
	private Boolean mIsAutoUpdate;
	private Handler mFilterHandler;

	public UpdateManager(Handler filterHandler) {
		mFilterHandler = filterHandler;
	}

	public void checkForUpDate(boolean isAutoUpdate, boolean isToast) {
		mIsAutoUpdate = isAutoUpdate;
		this.isToast = isToast;
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			// Autoboxing yields the shared Boolean.TRUE or Boolean.FALSE, so checks started with
			// the same flag value run one at a time, even across UpdateManager instances.
			synchronized (mIsAutoUpdate) {
				AsyncHttpClient httpRequest = new AsyncHttpClient();

				String jsonS = httpRequest.execute("GetVersionInfo", null);
				Log.e("sjb", "GetVersionInfo: " + jsonS);

				Upgrade upgrade = null;
				if (null != jsonS) {
					upgrade = new Upgrade(jsonS);
				}

				if (upgrade != null) {
					// Versions compare part by part as major.minor.patch. For example, server
					// "1.2.0" against installed "1.3.5" has equal majors and minor 2 < 3, so
					// newversion becomes "1.3.5". A non-numeric part, or a missing part the
					// comparison reaches, throws and lands in the catch below.
					String[] newversions = upgrade.newversion.split("\\.");
					String[] versions = Apn.version.split("\\.");

					// a server version older than the installed one is replaced by the installed one
					if (Integer.parseInt(newversions[0]) < Integer
							.parseInt(versions[0])) {
						upgrade.newversion = Apn.version;
					} else if (Integer.parseInt(newversions[0]) == Integer
							.parseInt(versions[0])
							&& Integer.parseInt(newversions[1]) < Integer
							.parseInt(versions[1])) {
						upgrade.newversion = Apn.version;
					} else if (Integer.parseInt(newversions[0]) == Integer
							.parseInt(versions[0])
							&& Integer.parseInt(newversions[1]) == Integer
							.parseInt(versions[1])
							&& Integer.parseInt(newversions[2]) < Integer
							.parseInt(versions[2])) {
						upgrade.newversion = Apn.version;
					}

					Message msg = new Message();

					if (mIsAutoUpdate) {
						msg.what = SjbConstants.CODE_AUTO_UPDATE;
					} else {
						msg.what = SjbConstants.CODE_MANUAL_UPDATE;
					}

					// Overrides the auto/manual code, so the handler cannot tell which kind of
					// check it was.
					if (!isToast) {
						msg.what = SjbConstants.CODE_NO_TOAST;
					}

					msg.obj = upgrade;
					mFilterHandler.sendMessage(msg);
				} else {
					Message msg = new Message();

					if (mIsAutoUpdate) {
						msg.what = SjbConstants.CODE_AUTO_UPDATE;
					} else {
						msg.what = SjbConstants.CODE_MANUAL_UPDATE;
					}

					if (!isToast) {
						msg.what = SjbConstants.CODE_NO_TOAST;
					}

					// An empty Upgrade rather than null, so the handler always gets an obj to
					// read.
					msg.obj = new Upgrade();
					mFilterHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			Message msg = new Message();

			if (mIsAutoUpdate) {
				msg.what = SjbConstants.CODE_AUTO_UPDATE;
			} else {
				msg.what = SjbConstants.CODE_MANUAL_UPDATE;
			}

			if (!isToast) {
				msg.what = SjbConstants.CODE_NO_TOAST;
			}

			msg.obj = new Upgrade();
			mFilterHandler.sendMessage(msg);
		}
	}
}
