/*
 * Extends the GCM broadcast receiver only to name TetrisGCMIntentService as the service that
 * handles incoming registration and message intents.
 */
package com.ea.game.tetrisblitzapp;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class TetrisBroadcastReceiver extends GCMBroadcastReceiver 
{
	private static final String TAG = "TetrisBroadcastReceiver";

    private static final boolean LOG_INFO_ENABLED = false;
    private static final String LOG_TAG = "===== TetrisBroadcastReceiver::";
	
    private static void LogInfo(String message)
    {
        if(LOG_INFO_ENABLED) { Log.i(LOG_TAG, message); }
    }

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		LogInfo("getGCMIntentServiceClassName");
		// getName gives the fully qualified class name that the base receiver needs.
		return TetrisGCMIntentService.class.getName();
	}
}
