/*
 * Stand-in for Google Analytics v3 for Android (not served by any registry): builds the parameter
 * map of one hit.
 */
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	private final Map<String, String> mMap = new HashMap<String, String>();

	public static MapBuilder createAppView()
	{
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value)
	{
		mMap.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> params)
	{
		if (params != null)
		{
			mMap.putAll(params);
		}
		return this;
	}

	// Reads the campaign parameters (utm_*) of a URL or of a bare query string.
	public MapBuilder setCampaignParamsFromUrl(String url)
	{
		Uri uri = Uri.parse(url.contains("?") ? url : "http://referrer/?" + url);
		String[][] params = { { "utm_source", "&cs" }, { "utm_medium", "&cm" }, { "utm_campaign", "&cn" },
				{ "utm_term", "&ck" }, { "utm_content", "&cc" } };
		for (String[] param : params)
		{
			String value = uri.getQueryParameter(param[0]);
			if (value != null)
			{
				mMap.put(param[1], value);
			}
		}
		return this;
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>(mMap);
	}
}
