/*
 * Stand-in for the APK expansion downloader library (not served by any registry): the service that
 * downloads the expansion files. Their addresses come only with a licence server's answer; the
 * licence stand-in refuses every check, so the service tells its client STATE_FAILED_UNLICENSED and
 * stops. A subclass gives the public key, a salt and the alarm receiver of the real download path.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final String EXTRA_PENDING_INTENT = "EPI";

	private IDownloaderClient mClient;
	private int mState = IDownloaderClient.STATE_IDLE;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	// Starts the service when the main expansion file of the installed version is missing.
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// This stub looks only at the main file and never returns 2, which the library's
		// DOWNLOAD_REQUIRED is; the library also consults its download database.
		if (Helpers.doesFileExist(context, Helpers.getExpansionAPKFileName(context, true, versionCode)))
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
		return LVL_CHECK_REQUIRED;
	}

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				Messenger client = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
				mClient = DownloaderClientMarshaller.CreateProxy(client);
				mClient.onDownloadStateChanged(mState);
				break;
			default:
				// Pause, continue and the download flags: no download runs here.
				break;
			}
		}
	});

	private void setState(int state)
	{
		mState = state;
		if (mClient != null)
		{
			mClient.onDownloadStateChanged(state);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		setState(IDownloaderClient.STATE_FETCHING_URL);
		// Because LicenseChecker here answers before checkAccess returns, the state goes from
		// STATE_FETCHING_URL to STATE_FAILED_UNLICENSED and the service stops within this one
		// onStartCommand call.
		new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback()
		{
			public void allow(int reason)
			{
				// An answer without the files' addresses.
				setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
				stopSelf();
			}

			public void dontAllow(int reason)
			{
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
				stopSelf();
			}

			public void applicationError(int errorCode)
			{
				setState(IDownloaderClient.STATE_FAILED);
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}
}
