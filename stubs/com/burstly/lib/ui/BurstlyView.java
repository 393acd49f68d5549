/*
 * Stand-in for Burstly's ad SDK (an ad service, not served by any registry): the ad view the
 * interstitial layouts inflate. There is no ad network here: a request is logged and answered,
 * on the main thread, with failedToLoad.
 */
package com.burstly.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class BurstlyView extends FrameLayout
{
	public static final String LOG_TAG = "BurstlyView";

	private String mPublisherId;
	private String mZoneId;
	private IBurstlyAdListener mListener;

	public BurstlyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPublisherId(String publisherId)
	{
		mPublisherId = publisherId;
	}

	public void setZoneId(String zoneId)
	{
		mZoneId = zoneId;
	}

	public void setBurstlyViewId(String viewId)
	{
	}

	public void setBurstlyAdListener(IBurstlyAdListener listener)
	{
		mListener = listener;
	}

	public void setPubTargetingParams(String params)
	{
		Log.i(LOG_TAG, "targeting " + params);
	}

	public void sendRequestForAd()
	{
		Log.i(LOG_TAG, "request publisher " + mPublisherId + " zone " + mZoneId);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (mListener != null)
				{
					mListener.failedToLoad(mZoneId);
				}
			}
		});
	}

	public void onShowActivity()
	{
	}

	public void onHideActivity()
	{
	}

	public void destroy()
	{
		mListener = null;
	}
}
