/*
 * Stand-in for EA's Nimble SDK (not served by any registry): answers from what
 * ApplicationLifecycle recorded of the game's activities.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class ApplicationEnvironment
{
	private static final ApplicationEnvironment sComponent = new ApplicationEnvironment();

	static Context sApplicationContext;
	static Activity sCurrentActivity;
	static boolean sRunning;

	public static ApplicationEnvironment getComponent()
	{
		return sComponent;
	}

	// True while an activity of the game is started and not yet stopped.
	public static boolean isMainApplicationRunning()
	{
		return sRunning;
	}

	public static Activity getCurrentActivity()
	{
		return sCurrentActivity;
	}

	public Context getApplicationContext()
	{
		return sApplicationContext;
	}

	public String getApplicationLanguageCode()
	{
		Context context = (sCurrentActivity != null) ? sCurrentActivity : sApplicationContext;
		Locale locale = (context != null) ? context.getResources().getConfiguration().locale : Locale.getDefault();
		return locale.getLanguage();
	}
}
