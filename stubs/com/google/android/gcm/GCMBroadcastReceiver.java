/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served by any registry): hands
 * each GCM broadcast, as it is, to the intent service that the subclass names.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// This stub starts the service without a wake lock, unlike the library, which holds one
		// until the service has handled the intent.
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context)
	{
		return context.getPackageName() + ".GCMIntentService";
	}
}
