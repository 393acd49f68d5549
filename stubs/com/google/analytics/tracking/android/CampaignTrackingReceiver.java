/*
 * Stand-in for Google Analytics v3 for Android (not served by any registry): keeps the install
 * referrer of an INSTALL_REFERRER broadcast for the campaign of later hits. There is no analytics
 * server here, so it is written to the log (tag "GAv3").
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// This stub only logs the referrer and keeps nothing for later hits, unlike the library,
		// which saves it for the campaign of the next session.
		Log.i(Tracker.LOG_TAG, "campaign " + intent.getStringExtra("referrer"));
	}
}
