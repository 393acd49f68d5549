/*
 * Covers the expansion-file download path. Main looks for the main OBB file under external
 * storage. If the file is missing, Main opens TetrisDownloadActivity, which runs a licence check
 * and shows its results as dialogs. Tests drive the licence outcome through the static
 * mLicenseCheckerCallback and feed download states and progress straight into the screen. They
 * also check the OBB file names, the removal of old files, and the alarm that restarts the
 * downloader. Files are created empty, because only their presence and names matter here. Dialogs
 * and broadcasts come through the main looper, so most steps are followed by idle().
 */
package com.ea.game.tetrisblitzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ea.blast.Engine;
import com.ea.tetrisblitz_na.Main;
import com.ea.tetrisblitz_na.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The game's OBB directory under external storage; every expected file path is built from it.
	 */
	private final File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.ea.tetrisblitz_na");

	private File obbFile(String name) throws Exception
	{
		// mkdirs must come first, because createNewFile doesn't create missing parent directories.
		obb.mkdirs();
		File file = new File(obb, name);
		file.createNewFile();
		return file;
	}

	private static void idle()
	{
		// Runs whatever is queued on the main looper, such as a licence result or a dialog click
		// handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// Another app's activity answers the intent; starting an intent that nothing answers throws.
	private void answeredElsewhere(Intent intent)
	{
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "com.example.other";
		target.activityInfo.name = "Target";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, target);
		// With activity checks on, starting an activity that no resolver answers fails, so tests
		// register a target first.
		shadowOf(app).checkActivities(true);
	}

	@Test
	public void withoutTheMainFileTheDownloadScreenRunsTheRefusedLicenceCheck()
	{
		Main main = Engine.startMain().get();
		// With no main OBB present, Main's first step is to start the download screen.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TetrisDownloadActivity.class.getName(), next.getComponent().getClassName());

		TetrisDownloadActivity screen = Robolectric.buildActivity(TetrisDownloadActivity.class, next).create().start().resume().get();
		assertTrue(screen.findViewById(R.id.downloaderDashboard) != null);
		// The licence answer arrives through the looper; only after idling does the refusal dialog
		// exist.
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
		Button buy = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Buy", buy.getText().toString());
		assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// The store link must resolve before Buy is clicked, or starting it would fail under the
		// activity check.
		answeredElsewhere(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.ea.tetrisblitz_na")));
		buy.performClick();
		idle();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.ea.tetrisblitz_na", store.getDataString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Quit finishes the game activity itself, not only the download screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void withTheMainFileTheGameStartsWithoutTheDownloadScreen() throws Exception
	{
		// The exact main file name is enough; the test gives it no content.
		obbFile("main.700.com.ea.tetrisblitz_na.obb");
		Main main = Engine.startMain().get();
		// No activity is started, so the game goes on without the download screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void retryAndNoSpaceDialogs()
	{
		Engine.startMain();
		TetrisDownloadActivity screen = Robolectric.buildActivity(TetrisDownloadActivity.class).create().start().resume().get();
		idle();

		// A refusal with RETRY gives a dialog offering another try instead of the unlicensed one.
		TetrisDownloadActivity.mLicenseCheckerCallback.dontAllow(Policy.RETRY);
		idle();
		AlertDialog retry = latestDialog();
		assertEquals(app.getString(R.string.unlicensed_dialog_retry_body), shadowOf(retry).getMessage().toString());
		// Retry runs the check again; after idling, a new refusal dialog replaces this one.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The check ran again and was refused again.
		assertEquals(app.getString(R.string.unlicensed_dialog_body), shadowOf(latestDialog()).getMessage().toString());

		// Dialog id 2 is the storage dialog, titled "Error".
		screen.showDialog(2);
		assertEquals("Error", shadowOf(latestDialog()).getTitle().toString());
		assertEquals(app.getString(R.string.not_enough_space_dialog_title), shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void theDownloadNotificationReopensTheGame() throws Exception
	{
		Engine.startMain();
		Robolectric.buildActivity(TetrisDownloadActivity.class).create().start().resume();
		idle();
		// The service's binder is handed to bindService, so the download screen can connect to it.
		IBinder downloader = Robolectric.buildService(TetrisDownloaderService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TetrisDownloaderService.class), downloader);

		// Behind the licence check, which the stand-in never passes: the download starts.
		TetrisDownloadActivity.mLicenseCheckerCallback.allow(Policy.LICENSED);
		idle();
		// The downloader is started with a PendingIntent that its progress notification will use.
		PendingIntent notification = shadowOf(app).getNextStartedService().getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		shadowOf(app).checkActivities(true);
		notification.send();
		// Sending that PendingIntent opens Main inside the game's own package.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), opened.getComponent().getClassName());
		assertEquals(app.getPackageName(), opened.getPackage());
	}

	@Test
	public void downloadStatesAndProgressDriveTheScreen()
	{
		Engine.startMain();
		ActivityController<TetrisDownloadActivity> controller = Robolectric.buildActivity(TetrisDownloadActivity.class).create().start().resume();
		TetrisDownloadActivity screen = controller.get();
		View dashboard = screen.findViewById(R.id.downloaderDashboard);
		View cellular = screen.findViewById(R.id.approveCellular);
		Button pause = (Button) screen.findViewById(R.id.pauseButton);
		TextView status = (TextView) screen.findViewById(R.id.statusText);

		// While downloading, the dashboard shows, the cellular prompt is hidden and the button
		// offers to pause.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals(View.VISIBLE, dashboard.getVisibility());
		assertEquals(View.GONE, cellular.getVisibility());
		assertEquals("Pause download", pause.getText().toString());
		assertEquals(app.getString(R.string.state_downloading), status.getText().toString());

		// Waiting for permission to use cellular data swaps the dashboard for the approval panel,
		// and the button offers to resume.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals(View.GONE, dashboard.getVisibility());
		assertEquals(View.VISIBLE, cellular.getVisibility());
		assertEquals("Resume download", pause.getText().toString());
		answeredElsewhere(new Intent(Settings.ACTION_WIFI_SETTINGS));
		// The Wi-Fi settings button opens the system Wi-Fi settings screen.
		screen.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		// An unlicensed failure hides both the dashboard and the cellular panel.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
		assertEquals(View.GONE, dashboard.getVisibility());
		assertEquals(View.GONE, cellular.getVisibility());

		// 1048576 of 4194304 bytes is a quarter, so the screen shows 25% and "1.00MB / 4.00MB".
		screen.onDownloadProgress(new DownloadProgressInfo(4194304, 1048576));
		assertEquals("25%", ((TextView) screen.findViewById(R.id.progressAsPercentage)).getText().toString());
		assertEquals("1.00MB / 4.00MB", ((TextView) screen.findViewById(R.id.progressAsFraction)).getText().toString());
		screen.onDownloadProgress(new DownloadProgressInfo(4194304, 4194304));
		// A later report with less progress (2 MB after 4 MB) leaves the percentage at 100%.
		screen.onDownloadProgress(new DownloadProgressInfo(4194304, 2097152));
		assertEquals("100%", ((TextView) screen.findViewById(R.id.progressAsPercentage)).getText().toString());

		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progressBar);
		// The bar is reset so the test can see that completion sets it back to its maximum.
		bar.setProgress(0);
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(bar.getMax(), bar.getProgress());
		assertTrue(screen.isFinishing());
		// Completion finishes the screen and clears its static reference.
		assertNull(TetrisDownloadActivity.staticMe);

		controller.pause().stop().destroy();
		// Destroying the finished screen tells the engine that the OBB has downloaded.
		assertEquals("obb downloaded", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test
	public void expansionFileNamesAndCleanUp() throws Exception
	{
		Engine.startMain();
		String path = obb.getPath() + File.separator;
		// The name is built as main or patch, a dot, the given number, a dot, the package name and
		// ".obb", inside the OBB directory.
		assertEquals(path + "main.700.com.ea.tetrisblitz_na.obb", TetrisDownloadActivity.getExpansionAPKFilePath(true, 700));
		assertEquals(path + "patch.5.com.ea.tetrisblitz_na.obb", TetrisDownloadActivity.getExpansionAPKFilePath(false, 5));
		assertFalse(TetrisDownloadActivity.expansionFilesDelivered(false, 5));
		obbFile("patch.5.com.ea.tetrisblitz_na.obb");
		assertTrue(TetrisDownloadActivity.expansionFilesDelivered(false, 5));
		// Only a patch file exists, so the main file with the same number counts as missing.
		assertFalse(TetrisDownloadActivity.expansionFilesDelivered(true, 5));

		File oldMain = obbFile("main.699.com.ea.tetrisblitz_na.obb");
		File currentMain = obbFile("main.700.com.ea.tetrisblitz_na.obb");
		File oldPatch = obbFile("patch.699.com.ea.tetrisblitz_na.obb");
		// Removes main files whose number differs from 700; the current main and every patch file
		// stay.
		TetrisDownloadActivity.deleteExpansionFiles(app, true, 700);
		assertFalse(oldMain.exists());
		assertTrue(currentMain.exists());
		assertTrue(oldPatch.exists());
	}

	@Test
	public void theAlarmStartsTheDownloaderOnlyWhileTheMainFileIsMissing() throws Exception
	{
		// Without a main file, the alarm starts the downloader service. Main isn't started here.
		new TetrisAlarmReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TetrisDownloaderService.class.getName(), started.getComponent().getClassName());

		obbFile("main.700.com.ea.tetrisblitz_na.obb");
		new TetrisAlarmReceiver().onReceive(app, new Intent());
		// Once the main file exists, the alarm starts nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
