/*
 * Manages one Burstly banner view at the bottom of a given view group, reporting load results and
 * full-screen events to native code. Initialize must run first: it registers a connectivity
 * receiver, builds the layout and a three-second timer, and loads the publisher and zone IDs from
 * a raw resource. StartBannerAd creates and requests the single view, and StopMenuBannerAd removes
 * and destroys it. The timer removes the banner if no load arrives in time, and didLoad cancels
 * the timer and reattaches the view. Network changes pause or resume the banner through the inner
 * receiver.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;
import com.ea.tetrisblitz_na.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/* this class deals with the setup of burstly banners */
public class TetrisBurstlyBanners implements IBurstlyAdListener
{
	// Constants.
	private static final String LOG_TAG = "TetrisBurstlyBanners     ";
	/**
	 * A constant false, so LogInfo never writes anything.
	 */
	private static final boolean LOG_INFO_ENABLED = false; // Flag for optional info logging.

	private enum BurstlyIDsEnum
	{
		eMenuBannerAdZoneID,
		eEASquaredBannerAdZoneID,
		eLastWeekAdZoneID,
		eXLargeMenuBannerAdZoneID,
		eXLargeLastWeekAdZoneID,
		eBurstlyPubID,
		eBurstlyIDsCount,
	}

	/**
	 * Only one banner view exists at a time, whatever the zone; non-null means a banner is active.
	 */
	BurstlyView mMenuBannerAdView;
	private FrameLayout.LayoutParams mBannerLayout;
	CountDownTimer mCountDownTimer = null;
	/**
	 * Nothing in this class sets this to true, so the getters here return the normal-size zone
	 * IDs.
	 */
	boolean mIsLargeScreen = false;
	ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver();
	/**
	 * Guards both register and unregister; Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	boolean mReceiverRegisterd = false;
	/**
	 * These two flags are set from the zone ID in StartBannerAd and decide which native callback
	 * fires; when both are false, load results reach no native call.
	 */
	boolean mIsEASquaredBanner = false;
	boolean mIsBanner = false;

	// banner ids resource
	private static String[] mBurstlyIds = new String[BurstlyIDsEnum.eBurstlyIDsCount
			.ordinal()];

	// reference to main activity
	private static Activity mActivity;
	/**
	 * Static fields mActivity and mBurstlyIds are shared by all instances, so each constructor
	 * call replaces the activity used by every instance.
	 */
	ViewGroup mView;

	private TetrisBurstlyBanners()
	{
	}

	// Constructor.
	public TetrisBurstlyBanners(Activity aActivity, ViewGroup aBurstlyViewGroup)
	{
		// save activity reference
		mActivity = aActivity;
		// save view group
		mView = aBurstlyViewGroup;

		mIsLargeScreen = false;
	}

	private void doRegisterReceiver()
	{
		LogInfo("TB - doRegisterReceiver() 0");
		if (!mReceiverRegisterd)
		{
			LogInfo("TB - doRegisterReceiver() 1");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mActivity.registerReceiver(mReceiver, filter);
			mReceiverRegisterd = true;
		}
	}

	private void doUnregisterReceiver()
	{
		LogInfo("TB - doUnregisterReceiver() 0");
		if (mReceiverRegisterd)
		{
			LogInfo("TB - doUnregisterReceiver() 1");
			mActivity.unregisterReceiver(mReceiver);
			mReceiverRegisterd = false;
		}
	}

	public void Initialize()
	{
		doRegisterReceiver();

		mBannerLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mBannerLayout.gravity = Gravity.BOTTOM;

		// Started by StartBannerAd, Resume and failedToLoad, and cancelled by didLoad, Pause and
		// StopMenuBannerAd; after 3000 ms it detaches the view without hiding it. The one-second
		// ticks do nothing.
		mCountDownTimer = new CountDownTimer(3000, 1000)
		{
			public void onTick(long millisUntilFinished)
			{
			}

			public void onFinish()
			{
				PauseBanners(false);
			}
		};

		if (TetrisBlitzAppActivity.isKindle())
		{
			ReadBurstlyIds(mActivity, R.raw.burstly_banner_ids_amazon);
		}
		else
		{
			ReadBurstlyIds(mActivity, R.raw.burstly_banner_ids);
		}
	}

	public void Pause()
	{
		mCountDownTimer.cancel();

		doUnregisterReceiver();

		PauseBanners(true);
	}

	public void Destroy()
	{
		if (mMenuBannerAdView != null)
		{
			mMenuBannerAdView.destroy();
		}

		doUnregisterReceiver();
	}

	public void Resume()
	{
		// Restarting the timer with no banner is harmless, because PauseBanners does nothing when
		// the view is null.
		mCountDownTimer.start();

		doRegisterReceiver();

		// When offline, the banner stays detached until the connectivity receiver sees the network
		// return.
		if (Utilities.IsOnline(mActivity))
		{
			ResumeBanners(true);
		}
	}

	public String getMenuBannerID()
	{
		// Returns null for any slot whose resource line was missing.
		return mBurstlyIds[mIsLargeScreen ? BurstlyIDsEnum.eXLargeMenuBannerAdZoneID
				.ordinal()
				: BurstlyIDsEnum.eMenuBannerAdZoneID.ordinal()];
	}

	public String getEASquaredBannerID()
	{
		return mBurstlyIds[BurstlyIDsEnum.eEASquaredBannerAdZoneID.ordinal()];
	}

	public String getLastWeekBannerID()
	{
		LogInfo("getLastWeekBannerID with:" + mIsLargeScreen);
		return mBurstlyIds[mIsLargeScreen ? BurstlyIDsEnum.eXLargeLastWeekAdZoneID
				.ordinal()
				: BurstlyIDsEnum.eLastWeekAdZoneID.ordinal()];
	}

	public void SetBunnerPos(int aXPos, int aYPos)
	{
	}

	public void CenterBanner(int aYPos)
	{
		// ORs horizontal centering into BOTTOM, and aYPos is ignored; StopMenuBannerAd resets the
		// gravity to BOTTOM alone.
		mBannerLayout.gravity |= Gravity.CENTER_HORIZONTAL;
	}

	public void StartBannerAd(String aAdZoneID)
	{
		// If a banner already exists, the new zone ID is ignored and only the timer restarts; call
		// StopMenuBannerAd first to switch zones.
		if (mMenuBannerAdView == null)
		{
			LogInfo("Start banner ad:" + aAdZoneID);

			mIsEASquaredBanner = aAdZoneID.equals(getEASquaredBannerID());
			mIsBanner = aAdZoneID.equals(getLastWeekBannerID())
					|| aAdZoneID.equals(getMenuBannerID());

			mMenuBannerAdView = new BurstlyView(mActivity);
			mMenuBannerAdView.setBurstlyAdListener(this);
			mMenuBannerAdView
					.setPublisherId(mBurstlyIds[BurstlyIDsEnum.eBurstlyPubID
							.ordinal()]);
			mMenuBannerAdView.setZoneId(aAdZoneID);
			mMenuBannerAdView.setBurstlyViewId(aAdZoneID);

			/* pass COPPA targeting params if they are valid */
			TetrisBlitzAppActivity staticMe = TetrisBlitzAppActivity.staticMe;
			if (TetrisBlitzAppActivity.IsCoppaParamsValid())
				mMenuBannerAdView
						.setPubTargetingParams(TetrisBlitzAppActivity.GetCoppaParams());

			try
			{
				// Any exception from addView, such as a view that already has a parent, is
				// swallowed, so the ad request is still sent.
				mView.addView(mMenuBannerAdView, mBannerLayout);
			}
			catch (Exception e)
			{
			}

			mMenuBannerAdView.sendRequestForAd();
		}

		mCountDownTimer.start();
	}

	public void StopMenuBannerAd()
	{
		if (mMenuBannerAdView != null)
		{
			LogInfo("StopMenuBannerAd");

			// The view is hidden before removal and destruction, and it is nulled so that a later
			// StartBannerAd builds a fresh one.
			mMenuBannerAdView.onHideActivity();

			try
			{
				mBannerLayout.gravity = Gravity.BOTTOM;
				mView.removeView(mMenuBannerAdView);
			}
			catch (Exception e)
			{
			}

			mMenuBannerAdView.destroy();
			mMenuBannerAdView = null;
		}

		mCountDownTimer.cancel();
	}

	// Reads the burstly ids resource, one id per line
	private void ReadBurstlyIds(Context aContext, int aFileName)
	{
		InputStream inputStream = aContext.getResources().openRawResource(
				aFileName);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);

		int id;
		// Reads up to six lines into slots in enum order; a missing line or a read error leaves
		// that slot's earlier value, or null on the first read.
		for (id = 0; id < BurstlyIDsEnum.eBurstlyIDsCount.ordinal(); id++)
		{
			try
			{
				String line = buffreader.readLine();
				if (line != null)
				{
					mBurstlyIds[id] = line;
				}
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			buffreader.close();
		}
		catch (Exception e)
		{
		}
	}

	public void ResumeBanners(boolean aFromPause)
	{
		// isBurstly is set when an EASquared full-screen ad is presented, and while it is true the
		// banner is never reattached; nothing in this class clears it.
		if (mMenuBannerAdView != null
				&& !((TetrisBlitzAppActivity) mActivity).isBurstly)
		{
			LogInfo("ResumeBanners");

			// true re-shows the view and requests a new ad, which is used on resume and reconnect;
			// false, from didLoad, only reattaches the view.
			if (aFromPause)
			{
				mMenuBannerAdView.onShowActivity();
				mMenuBannerAdView.sendRequestForAd();
			}

			try
			{
				mView.addView(mMenuBannerAdView, mBannerLayout);
			}
			catch (Exception e)
			{
			}
		}
	}

	public void PauseBanners(boolean toPause)
	{
		if (mMenuBannerAdView != null)
		{
			LogInfo("PauseBanners");
			// false, from the timer, only detaches the view; true also calls onHideActivity.
			if (toPause)
			{
				mMenuBannerAdView.onHideActivity();
			}
			try
			{
				mView.removeView(mMenuBannerAdView);
			}
			catch (Exception e)
			{
			}
		}
	}

	public void adNetworkWasClicked(String content)
	{
	}

	public void attemptingToLoad(String zoneId)
	{
	}

	public void didLoad(String zoneId, boolean isPrecache)
	{
		LogInfo("didLoad " + zoneId + " " + isPrecache);
		// Cancelling first stops the pending timer from detaching the banner that just loaded.
		mCountDownTimer.cancel();

		ResumeBanners(false);

		if (mIsEASquaredBanner)
		{
			OnEASquaredLoadSuccessful();
		}
		else if (mIsBanner)
		{
			OnBannerLoadSuccessful();
		}
	}

	public void didPrecacheAd(String zoneId)
	{
	}

	public void failedToDisplayAds()
	{
		LogInfo("failedToDisplayAds");

		if (mIsEASquaredBanner)
		{
			OnEASquaredLoadUnsuccessful();
		}
		else if (mIsBanner)
		{
			LogInfo("mIsBanner UNSUCCESSFUL");

			OnBannerLoadUnsuccessful();
		}
	}

	public void failedToLoad(String zoneID)
	{
		LogInfo("TB - failedToLoad Banners");

		// Native code is notified whatever the banner kind, and the timer restarts so that any
		// attached view is detached in three seconds.
		OnBurstlyFailedToLoad();

		mCountDownTimer.start();
	}

	public void finishRequestToServer()
	{
	}

	public void requestThrottled(int reqNumber)
	{
	}

	public void startRequestToServer()
	{
	}

	public void adNetworkDismissFullScreen(String arg0)
	{
		LogInfo("adNetworkDismissFullScreen is mIsEASquaredBanner:"
				+ mIsEASquaredBanner);
		// assume ad was dismissed
		if (mIsEASquaredBanner)
		{
			((TetrisBlitzAppActivity) mActivity).Resume();

			((TetrisBlitzAppActivity) mActivity).PlayBackgroundSound();

			// Native code is told only after the activity and its background sound have been
			// resumed; isBurstly stays true.
			OnEASquaredDismissed();
		}
	}

	public void adNetworkPresentFullScreen(String arg0)
	{
		LogInfo("adNetworkPresentFullScreen is mIsEASquaredBanner:"
				+ mIsEASquaredBanner);
		// Only EASquared ads pause the game and set isBurstly, which blocks ResumeBanners from
		// reattaching the banner.
		if (mIsEASquaredBanner)
		{
			((TetrisBlitzAppActivity) mActivity).StopBackgroundSound();

			((TetrisBlitzAppActivity) mActivity).Pause();

			((TetrisBlitzAppActivity) mActivity).isBurstly = true;
		}
	}

	public void viewDidChangeSize(AdSize oldSize, AdSize newSize)
	{
		LogInfo("viewDidChangeSize");
	}

	public void onCollapse()
	{
		LogInfo("onCollapse");
	}

	public void onExpand(boolean shouldUseResize)
	{
		LogInfo("onExpand");
	}

	public void onHide()
	{
		LogInfo("onHide");
	}

	public void onShow()
	{
		LogInfo("onShow");
	}

	private static void LogInfo(String aMessage)
	{
		if (LOG_INFO_ENABLED)
		{
			Log.i(LOG_TAG, aMessage);
		}
	}

	public class ConnectionBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Losing the network hides and detaches the banner, and regaining it re-shows the
			// banner and requests a new ad.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION))
			{
				if (!Utilities.IsOnline(mActivity))
				{
					PauseBanners(true);
				}
				else
				{
					ResumeBanners(true);
				}
			}
		}
	}

	/**
	 * The native methods are implemented in the app's native library, which must be loaded before
	 * any ad callback fires.
	 */
	private static native void OnBannerLoadSuccessful();

	private static native void OnEASquaredLoadSuccessful();

	private static native void OnBannerLoadUnsuccessful();

	private static native void OnEASquaredLoadUnsuccessful();

	private static native void OnEASquaredDismissed();

	private static native void OnBurstlyFailedToLoad();
}
