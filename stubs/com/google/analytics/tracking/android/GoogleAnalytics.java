/*
 * Stand-in for Google Analytics v3 for Android (not served by any registry): hands out the logger
 * and one tracker per name.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics
{
	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger()
	{
		return mLogger;
	}

	public synchronized Tracker getTracker(String trackerName, String trackingId)
	{
		Tracker tracker = mTrackers.get(trackerName);
		if (tracker == null)
		{
			tracker = new Tracker(trackingId);
			mTrackers.put(trackerName, tracker);
		}
		return tracker;
	}
}
