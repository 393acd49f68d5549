/*
 * Turns a local notification broadcast into a system notification. It reads the "alert_body" and
 * "channel_id" extras and passes the body to a TetrisNotificationManager for that channel, which
 * then pushes and closes. Any exception is caught and only logged, and logging is off.
 */
package com.ea.game.tetrisblitzapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ea.blast.LocalNotificationReceiver;

public class TetrisLocalNotificationReceiver extends LocalNotificationReceiver
{
	private static final String LOG_TAG = "TetrisLocalNotificationReceiver::";
    private static final boolean LOG_INFO_ENABLED = false;
    private static void LogInfo(String msg) {if (LOG_INFO_ENABLED) {Log.i(LOG_TAG, msg);}}

    @Override
	protected void GenerateNotification(Context context, Intent intent, int datetime, String notifierText) 
	{
    	try
    	{
    		String packageName = context.getPackageName();
    		
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        
            // getExtras can be null when the intent carries no extras; the resulting exception
            // lands in the catch below.
            String alert_body = intent.getExtras().getString("alert_body");
            String sChannel = intent.getExtras().getString("channel_id");

    		TetrisNotificationManager tetrisManager = new TetrisNotificationManager(context, sChannel);
    		
            tetrisManager.addNotify(alert_body);
            
            tetrisManager.pushMessages();
            tetrisManager.close();
    	}
    	catch(Exception e)
    	{
    		LogInfo("Failed to generate OS notification: " + e.toString());
    	}
	}
}
