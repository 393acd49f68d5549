/*
 * Extends MainActivity with the game's own start-up. The static block loads the native library
 * before any native method here can run. onCreate records the instance in staticMe and builds the
 * task launcher and splash screen from views the base class holds. Every lifecycle callback is
 * forwarded to TetrisNimbleMtxJNI after the base class has run, except onDestroy and
 * onBackPressed, which forward first. When the expansion files are not found, onCreate starts
 * TetrisDownloadActivity on top. onResume clears the stored notification messages and cancels the
 * shown notification.
 */
package com.ea.game.tetrisblitzapp;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ea.blast.MainActivity;
import com.ea.tetrisblitz_na.BuildConfig;
import com.ea.tetrisblitz_na.R;
import com.google.android.vending.licensing.LicenseChecker;

/**
 * The game's activity (Main's base): loads the engine, keeps the one running instance in staticMe
 * for the helpers and shows the splash screen until the engine closes it. The engine's calls into
 * Java and back are the native methods below.
 */
public class TetrisBlitzAppActivity extends MainActivity
{
	static
	{
		// This runs when the class is initialised, before any instance exists; without it, every
		// native call here would throw UnsatisfiedLinkError.
		System.loadLibrary("tetrisblitz");
	}

	/**
	 * Static so helpers reach the running activity without a reference. It is set in onCreate and
	 * never reset, so after onDestroy it still refers to the old activity until a new one is
	 * created.
	 */
	public static TetrisBlitzAppActivity staticMe = null;
	public TaskLauncher mTaskLauncher = null;
	public SplashScreen mSplashScreen = null;
	// True while TetrisInterstitialAdActivity shows an ad over the game.
	public boolean isBurstly = false;

	// Results of NARCNetworkCommand, handed to the engine's listener at that address.
	public native void onNetworkRequestComplete(long addressOfNetworkListener, String response, int responseCode);
	public native void onNetworkFileRequestComplete(long addressOfNetworkListener, int responseCode, String response, int bytesDownloaded, String additionalInfo);
	public native void onNetworkFileRequestUpdated(long addressOfNetworkListener, int bytesDownloaded, int bytesTotal, String additionalInfo);

	// The engine knows the player's age; push notifications are only posted for adults.
	public static native boolean IsAdult();

	// The COPPA targeting text the engine holds for ad requests.
	public static native boolean IsCoppaParamsValid();
	public static native String GetCoppaParams();
	// Whether a game is being played; asked on the GL thread.
	public static native boolean isGamePlaying();
	// Tells the engine that the expansion file download screen is closed.
	public native void OBBDownloaded();
	// Tells the engine that the interstitial ad screen is gone.
	public native void InterstitialDestroyed();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so anything reached from the base class's onCreate already
		// sees this instance.
		staticMe = this;
		super.onCreate(savedInstanceState);
		setNotificationSmallIconId(R.drawable.icon_notification);
		setNotificationLargeIconId(R.drawable.pn_icon);
		// mGLView and mFrameLayout are base-class fields read only after super.onCreate has run.
		// If mGLView is null, TaskLauncher sends GL work to this handler instead. new Handler()
		// binds to the current thread's looper, which here is the main thread.
		mTaskLauncher = new TaskLauncher(new Handler(), mGLView);
		mSplashScreen = new SplashScreen(this, mFrameLayout);
		TetrisNimbleMtxJNI.onCreate(savedInstanceState, this);
		// When expansionFilesDelivered returns false, the download screen is started over this
		// activity, which is not finished.
		if (!TetrisDownloadActivity.expansionFilesDelivered(true, BuildConfig.VERSION_CODE))
		{
			startActivity(new Intent(this, TetrisDownloadActivity.class));
		}
	}

	// The licence check behind the expansion file download; the download screen hears the answer.
	public static void doCheck()
	{
		// Uses staticMe as the context, so it needs onCreate to have run first. The result goes to
		// the static callback held by TetrisDownloadActivity.
		new LicenseChecker(staticMe, TetrisPublicKey.BASE64_PUBLIC_KEY).checkAccess(TetrisDownloadActivity.mLicenseCheckerCallback);
	}

	// Nimble sees the game's lifecycle through TetrisNimbleMtxJNI.
	@Override
	protected void onStart()
	{
		super.onStart();
		TetrisNimbleMtxJNI.onStart(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		TetrisNimbleMtxJNI.onRestart(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		TetrisNimbleMtxJNI.onPause(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		TetrisNimbleMtxJNI.onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Before MainActivity's onDestroy, which ends the process.
		TetrisNimbleMtxJNI.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		TetrisNimbleMtxJNI.onSaveInstanceState(outState, this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		TetrisNimbleMtxJNI.onRestoreInstanceState(savedInstanceState, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		TetrisNimbleMtxJNI.onActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		TetrisNimbleMtxJNI.onWindowFocusChanged(hasFocus, this);
	}

	@Override
	public void onBackPressed()
	{
		// Forwarded before the base class handles Back, so TetrisNimbleMtxJNI sees the press
		// before the activity acts on it.
		TetrisNimbleMtxJNI.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The game is in the foreground: the messages of the last notification are read, and the
		// notification goes.
		TetrisNotificationManager notificationManager = new TetrisNotificationManager(this);
		// The manager is opened afresh on each resume and closed straight after clearAll.
		notificationManager.clearAll();
		notificationManager.close();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(TetrisNotificationManager.id);
		TetrisNimbleMtxJNI.onResume(this);
	}
}
