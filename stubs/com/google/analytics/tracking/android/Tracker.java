/*
 * Stand-in for Google Analytics v3 for Android (not served by any registry): a tracker keeps the
 * parameters set on it and adds them to every hit. There is no analytics server here, so a sent
 * hit is written to the log (tag "GAv3").
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
	public static final String LOG_TAG = "GAv3";

	private final Map<String, String> mParams = new TreeMap<String, String>();

	Tracker(String trackingId)
	{
		mParams.put("&tid", trackingId);
	}

	public void set(String key, String value)
	{
		mParams.put(key, value);
	}

	public void send(Map<String, String> hit)
	{
		Map<String, String> params = new TreeMap<String, String>(mParams);
		params.putAll(hit);
		Log.i(LOG_TAG, "hit " + params);
	}
}
