/*
 * Stand-in for the APK expansion downloader library (not served by any registry): carries the
 * download screen's requests to the downloader service over its Messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static final String PARAM_FLAGS = "flags";
	public static final String PARAM_MESSENGER = "messenger";

	// One message with its data, to the other side's Messenger.
	static void send(Messenger target, int what, Bundle data)
	{
		Message message = Message.obtain(null, what);
		message.setData(data);
		try
		{
			target.send(message);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, Bundle data)
			{
				DownloaderServiceMarshaller.send(service, what, data);
			}

			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, new Bundle());
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, new Bundle());
			}

			public void setDownloadFlags(int flags)
			{
				Bundle data = new Bundle();
				data.putInt(PARAM_FLAGS, flags);
				send(MSG_SET_DOWNLOAD_FLAGS, data);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				Bundle data = new Bundle();
				data.putParcelable(PARAM_MESSENGER, clientMessenger);
				send(MSG_REQUEST_CLIENT_UPDATE, data);
			}
		};
	}
}
