/*
 * Stand-in for the APK expansion downloader library (not served by any registry): carries the
 * downloader service's states and progress to the download screen over Messengers, and starts the
 * service when the expansion files are missing.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;

	public static final String PARAM_NEW_STATE = "newState";
	public static final String PARAM_OVERALL_TOTAL = "overallTotal";
	public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

	public static final int NO_DOWNLOAD_REQUIRED = DownloaderService.NO_DOWNLOAD_REQUIRED;
	public static final int LVL_CHECK_REQUIRED = DownloaderService.LVL_CHECK_REQUIRED;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException
	{
		return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}

	// The downloader's alarm: its intent carries the notification's PendingIntent.
	public static int startDownloadServiceIfRequired(Context context, Intent alarmIntent, Class<?> serviceClass)
			throws NameNotFoundException
	{
		PendingIntent notificationClient = alarmIntent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}

	// The service's view of a client: each call becomes a message to the client's Messenger.
	public static IDownloaderClient CreateProxy(final Messenger client)
	{
		return new IDownloaderClient()
		{
			private void send(int what, Bundle data)
			{
				DownloaderServiceMarshaller.send(client, what, data);
			}

			public void onServiceConnected(Messenger m)
			{
			}

			public void onDownloadStateChanged(int newState)
			{
				Bundle data = new Bundle();
				data.putInt(PARAM_NEW_STATE, newState);
				send(MSG_ONDOWNLOADSTATE_CHANGED, data);
			}

			public void onDownloadProgress(DownloadProgressInfo progress)
			{
				Bundle data = new Bundle();
				// Only the overall total and progress in bytes reach the client here; the
				// library's progress info also carries the current speed and the time remaining,
				// which this stub's messages leave out.
				data.putLong(PARAM_OVERALL_TOTAL, progress.mOverallTotal);
				data.putLong(PARAM_OVERALL_PROGRESS, progress.mOverallProgress);
				send(MSG_ONDOWNLOADPROGRESS, data);
			}
		};
	}

	// The client's end: binds to the downloader service and hands its messages to the client.
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
	{
		return new IStub()
		{
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					Bundle data = msg.getData();
					switch (msg.what)
					{
					case MSG_ONDOWNLOADSTATE_CHANGED:
						client.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
						break;
					case MSG_ONDOWNLOADPROGRESS:
						client.onDownloadProgress(new DownloadProgressInfo(data.getLong(PARAM_OVERALL_TOTAL), data.getLong(PARAM_OVERALL_PROGRESS)));
						break;
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName className)
				{
				}
			};

			public Messenger getMessenger()
			{
				return mMessenger;
			}

			public void connect(Context c)
			{
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_DEBUG_UNBIND);
			}

			public void disconnect(Context c)
			{
				if (mBound)
				{
					c.unbindService(mConnection);
					mBound = false;
				}
			}
		};
	}
}
