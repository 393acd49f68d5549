/*
 * Stand-in for the APK expansion downloader library (not served by any registry): what the
 * download screen asks of the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}
