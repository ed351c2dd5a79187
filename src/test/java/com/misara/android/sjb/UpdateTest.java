package com.misara.android.sjb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.misara.android.sjb.network.Apn;

import java.io.File;
import java.nio.file.Files;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Version check, download of the update package from the stand-in, installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final File APK = new File("stubs/news-service/files/update/sjb-1.1.0.apk");
	private NewsService service;
	private Application app;

	@Before
	public void setUp() {
		service = NewsService.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Stops the stand-in; the proxy setting still names its port, where nothing answers now. */
	private void stopService() {
		String port = System.getProperty("http.proxyPort");
		service.stop();
		service = null;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	private Intent waitForStart(Class<?> cls) throws Exception {
		final Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** 版本更新 on the More tab. */
	private void clickUpdate() {
		Robolectric.buildActivity(TabVoteActivity.class).setup().get().findViewById(R.id.update).performClick();
	}

	private UpdateActivity upgrade(Intent intent) {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return activity;
	}

	private String text(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void manualCheckShowsNewVersionInDialog() throws Exception {
		clickUpdate();
		Intent intent = waitForStart(UpdateActivity.class);
		assertEquals("sjb-1.1.0.apk", intent.getStringExtra(SjbConstants.APK_APP_NAME));
		Robolectric.buildActivity(UpdateActivity.class, intent).setup();
		assertEquals("当前版本：1.0.0", text(R.id.tv_old_version));
		assertEquals("最新版本：1.1.0   大小：" + (4 / 1024.0) + "MB", text(R.id.tv_update_version));
		assertEquals("更新内容：1.1.0：新增视频栏目，修复已知问题", text(R.id.tv_update_describe));
	}

	@Test
	public void manualCheckOfSameVersionSaysSo() throws Exception {
		Apn.version = "1.1.0";
		clickUpdate();
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void manualCheckWithoutAnswerSaysNetworkError() throws Exception {
		stopService();
		clickUpdate();
		TestSupport.waitFor(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void checkAtStartOpensDialogOnlyForNewerVersion() throws Exception {
		Apn.version = "1.1.0";
		shadowOf(Looper.getMainLooper()).idle();
		BMapApiDemoApp.mDemoApp.getUpdateManager().checkForUpDate(true, true);
		// wait for the answer to be posted to the main thread, then handle it
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		Apn.version = "1.0.0";
		BMapApiDemoApp.mDemoApp.getUpdateManager().checkForUpDate(true, true);
		assertEquals("1.1.0", waitForStart(UpdateActivity.class).getStringExtra(SjbConstants.APK_APP_VERSION));
	}

	@Test
	public void upgradeDownloadsToExternalStorageThenInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		String card = new File(Environment.getExternalStorageDirectory(), SjbConstants.ROOT).getPath();
		UpdateActivity.DOWNLOAD_PATH = card;// static: another test may have left the files dir in it
		clickUpdate();
		upgrade(waitForStart(UpdateActivity.class));
		Intent install = waitForStart(InstallActivity.class);
		File apk = new File(install.getStringExtra(SjbConstants.UPDATE_APK_PATH), install.getStringExtra(SjbConstants.APK_NAME));
		assertEquals(card, apk.getParent());
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(apk.toPath()));
		// onGetFileSize and onDownloadFinish recorded the size
		assertEquals(APK.length(), app.getSharedPreferences(SjbConstants.RECORD_NAME, 0).getLong(SjbConstants.KEY_DOWNLOADED_SIZE, 0));

		InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, install).setup().get();
		Intent view = shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(Uri.fromFile(apk), view.getData());
		assertTrue(installer.isFinishing());
	}

	@Test
	public void forcedUpdateWithoutRoomShowsBytesAndPercent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// 没有登记空间: SD卡已满
		clickUpdate();
		UpdateActivity activity = upgrade(waitForStart(UpdateActivity.class).putExtra(SjbConstants.APK_FORCE_UPDATE, true));
		Intent install = waitForStart(InstallActivity.class);
		assertEquals("100%", text(R.id.update_size));
		assertEquals(APK.length() + "/" + APK.length(), text(R.id.update_size_describe));
		assertEquals(app.getFilesDir().getPath(), install.getStringExtra(SjbConstants.UPDATE_APK_PATH));
		assertEquals(APK.length(), new File(app.getFilesDir(), "sjb-1.1.0.apk").length());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		clickUpdate();
		Intent intent = waitForStart(UpdateActivity.class).putExtra(SjbConstants.APK_FORCE_UPDATE, true);
		stopService();
		UpdateActivity activity = upgrade(intent);
		TestSupport.waitFor(() -> UpdateActivity.ERROR_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void packageAlreadyDownloadedIsNotDownloadedAgain() throws Exception {
		clickUpdate();
		Intent intent = waitForStart(UpdateActivity.class);
		upgrade(intent);
		waitForStart(InstallActivity.class);
		stopService();// 再下载就会失败
		upgrade(intent);
		waitForStart(InstallActivity.class);
	}
}
