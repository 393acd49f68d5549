/*
 * Stand-in for EA's Nimble SDK (not served by any registry): Nimble announces its results as local
 * broadcasts; this registers a receiver for one of them.
 */
package com.ea.nimble;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class Utility
{
	public static void registerReceiver(String action, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(ApplicationEnvironment.getComponent().getApplicationContext())
				.registerReceiver(receiver, new IntentFilter(action));
	}
}
