/*
 * Stand-in for EA's Nimble SDK (not served by any registry): the game's activities report their
 * lifecycle here, and ApplicationEnvironment answers from it.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ApplicationLifecycle
{
	public static void onActivityCreate(Bundle savedInstanceState, Activity activity)
	{
		ApplicationEnvironment.sApplicationContext = activity.getApplicationContext();
		ApplicationEnvironment.sCurrentActivity = activity;
	}

	public static void onActivityStart(Activity activity)
	{
		ApplicationEnvironment.sCurrentActivity = activity;
		ApplicationEnvironment.sRunning = true;
	}

	public static void onActivityRestart(Activity activity)
	{
	}

	public static void onActivityResume(Activity activity)
	{
		ApplicationEnvironment.sCurrentActivity = activity;
		ApplicationEnvironment.sRunning = true;
	}

	public static void onActivityPause(Activity activity)
	{
	}

	public static void onActivityStop(Activity activity)
	{
		if (ApplicationEnvironment.sCurrentActivity == activity)
		{
			ApplicationEnvironment.sRunning = false;
		}
	}

	public static void onActivityDestroy(Activity activity)
	{
		if (ApplicationEnvironment.sCurrentActivity == activity)
		{
			ApplicationEnvironment.sCurrentActivity = null;
			ApplicationEnvironment.sRunning = false;
		}
	}

	public static void onActivitySaveInstanceState(Bundle outState, Activity activity)
	{
	}

	public static void onActivityRestoreInstanceState(Bundle savedInstanceState, Activity activity)
	{
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
	}

	public static void onActivityWindowFocusChanged(boolean hasFocus, Activity activity)
	{
	}

	// Nimble shows no screen of its own here, so it never takes the back key.
	public static boolean onBackPressed()
	{
		return false;
	}
}
