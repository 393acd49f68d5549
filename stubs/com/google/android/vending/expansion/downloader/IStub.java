/*
 * Stand-in for the APK expansion downloader library (not served by any registry): the download
 * screen's end of its connection to the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
