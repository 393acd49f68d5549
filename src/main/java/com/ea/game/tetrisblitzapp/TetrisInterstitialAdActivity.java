/*
 * Shows a full-screen Burstly interstitial ad, with animated loading dots, while a countdown timer
 * limits how long the ad may take to load. The static setters and ReadBurstlyIds fill shared state
 * (IDs, ad type, timeout), and onCreate reads it, so they must run before the activity starts.
 * onCreate picks a layout, requests the ad through SetupIntersitial and starts the timer, or
 * finishes at once when offline. Burstly listener callbacks, the timer and the back key then end
 * the activity, mostly through DoFinish, which reports to native code and sets the activity
 * result.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;
import com.ea.tetrisblitz_na.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TetrisInterstitialAdActivity extends Activity implements IBurstlyAdListener
{
	///////////////////////////////////////////////////////////
	// Static Data
	///////////////////////////////////////////////////////////
	private static final String LOG_TAG = "===== TetrisInterstitialAdActivity::";
	private static final boolean LOG_INFO_ENABLED = false;
	/**
	 * Total run time of the load timer in milliseconds. With the default 3000 and a 1000 ms
	 * interval, the dots advance about once a second for three seconds.
	 */
	private static int mInterstitialConnectionTimeOutDelay = 3000;
	
	/**
	 * The ordinal indexes mBurstlyIds directly, so this order must match the first four
	 * BurstlyIDsEnum entries (pre-game, post-game, launch, offer wall).
	 */
	public enum InterstitialTypeEnum
	{
		ePreGameInterstitial,
		ePostGameInterstitial,
		eGameLaunchInterstitial,
		eOfferWallInterstitial
	};
	
	/**
	 * Only its count is used here, as the second dimension of mInterstitialStrings.
	 */
	private enum BurstlyInterstitialStringIDs
	{
		eBurstlyInterstitialString1,
		eBurstlyInterstitialString2,
		eBurstlyInterstitialString3,
		eBurstlyInterstitialLoadingString1,
		eBurstlyInterstitialLoadingString2,
		eBurstlyInterstitialLoadingString3
	};
	
	/**
	 * Gives the line order of the raw ID resource: line i of the file fills mBurstlyIds[i].
	 * eBurstlyIDsCount is the count, 5, not an ID.
	 */
	private enum BurstlyIDsEnum
	{
		ePreGameInterstitialAdZoneID,
		ePostGameInterstitialAdZoneID,
		eLaunchInterstitialAdZoneID,
		eOfferWallInterstitialAdZoneID,
		eBurstlyPubID,
		eBurstlyIDsCount
	};
	
	/**
	 * eLanguageCount is the count, 5, and sizes the first dimension of mInterstitialStrings.
	 */
	private enum LangugeEnum
	{  
		eEnglish,
		eFrench,
		eGerman,
		eItalian,
		eSpanish,
		eLanguageCount
	};

	/**
	 * Static, so a value set before one launch carries over to later launches until it is changed.
	 */
	private static InterstitialTypeEnum mInterstitialType = InterstitialTypeEnum.eGameLaunchInterstitial;
	static LangugeEnum mLanguage = LangugeEnum.eEnglish;
	static String[][] mInterstitialStrings = new String[LangugeEnum.eLanguageCount.ordinal()][BurstlyInterstitialStringIDs.values().length];
	/**
	 * Four zone IDs followed by the publisher ID. Slots stay null if the resource has fewer lines.
	 */
	static String[] mBurstlyIds = new String[BurstlyIDsEnum.eBurstlyIDsCount.ordinal()];
	
	
	///////////////////////////////////////////////////////////
	// Member Data
	///////////////////////////////////////////////////////////
	BurstlyView mAdView;
	ImageView mBackGround;
	TextView mTimerTextView;
	CountDownTimer mCountDownTimer = null;
	/**
	 * Advances by 1000 per tick, and 1000 % 3 == 1, so 0, 1000 and 2000 give remainders 0, 1 and
	 * 2. That cycles the text through ".  ", ".. " and "...".
	 */
	long mDotAnimationDeltaTime;
	/**
	 * Reset to false before each request and set by didLoad. The timer's onFinish finishes the
	 * activity only while it is still false.
	 */
	boolean mInterstitialAdPresented;
	boolean mIsLargeScreen = false;
	/**
	 * Set to the ordinal of ePreGameInterstitialAdZoneID, which is 0, so zone lookup uses the type
	 * ordinal unchanged.
	 */
	int mLargeBurstlyIDOffset = 0;
	
	TetrisInterstitialAdActivity mAdActivity = null;
	boolean mIsOnTop = false;
	/**
	 * Set on the first pause and not cleared anywhere in this class.
	 */
	boolean mWasPaused = false;

	
	///////////////////////////////////////////////////////////
	// Static Native Function Declarations
	///////////////////////////////////////////////////////////
	private static native void OnInterstitialLoadSuccessful();
	private static native void OnInterstitialLoadUnsuccessful();
	private static native void OnInterstitialDismissed();
	/**
	 * DoFinish calls OnInterstitialComplete and then OnInterstitialDismissed on every finish it
	 * handles.
	 */
	private static native void OnInterstitialComplete();
	/**
	 * Sent from failedToLoad without finishing the activity. The timer can still close it later.
	 */
	private static native void OnBurstlyFailedToLoad();
	
	

	///////////////////////////////////////////////////////////
	// Static Data Functions
	///////////////////////////////////////////////////////////
	private static void LogInfo(String msg)
	{
		// While LOG_INFO_ENABLED is false, LogInfo writes nothing. StartThreeDotAnimation calls
		// Log.v directly, so its message is always logged.
		if(LOG_INFO_ENABLED == true)
		{
			Log.v(LOG_TAG, msg);
		}
	}

	/**
	 * Reads up to five lines, one per BurstlyIDsEnum slot in order. An I/O error on one line is
	 * swallowed and the loop moves on, leaving that slot unchanged.
	 */
	public static void ReadBurstlyIds(Context ctx, int resourceId)
	{
		LogInfo("ReadBurstlyIds");
	    final Resources resources = ctx.getResources();
	    final InputStream inputStream = resources.openRawResource(resourceId);

	    final InputStreamReader inputreader = new InputStreamReader(inputStream);
	    final BufferedReader buffreader = new BufferedReader(inputreader);

	    for(int id = 0; id < BurstlyIDsEnum.eBurstlyIDsCount.ordinal(); id++)
	    {
		    try 
		    { 
		    	String readString = buffreader.readLine();
		    	if(readString != null)
		    	{
		    		mBurstlyIds[id] = readString;
		    	}
		    } 
		    catch (Exception e) 
		    { 
		    } 
	    }
	    try
	    {
	    	// Closing the BufferedReader also closes the wrapped reader and raw resource stream. A
	    	// failure on close is ignored.
	    	buffreader.close();
	    }
	    catch (Exception e)
	    {
	    }

	}
	
	public static void SetInterstitialType(InterstitialTypeEnum interstitialType)
	{
		LogInfo("SetInterstitialType(" + interstitialType + ")");
		mInterstitialType = interstitialType;
	}
	
	public static void SetInterstitialConnectionTimeOutDelay(int timeOutDelayMS)
	{
		LogInfo("SetInterstitialConnectionTimeOutDelay(" + timeOutDelayMS + ")");
		mInterstitialConnectionTimeOutDelay = timeOutDelayMS;
	}
	
	private static String GetTimerDotAnimation(long deltaTime)
	{
		String animString = "";
		
		// A negative deltaTime matches none of these branches, so the empty string is returned.
		if(deltaTime % 3 == 0)
		{
			animString = ".  ";
		}
		else if(deltaTime % 3 == 1)
		{
			animString = ".. ";
		}
		else if(deltaTime % 3 == 2)
		{
			animString = "...";
		}
		
		return animString;
	}
	
	
	/**
	 * Returns null until ReadBurstlyIds has read the fifth line.
	 */
	public static String getPUBId() {
		return mBurstlyIds[BurstlyIDsEnum.eBurstlyPubID.ordinal()];
	}
	
	
	///////////////////////////////////////////////////////////
	// Virtual App Functions
	///////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LogInfo("onCreate");
		
		// Flags the main activity while this ad activity exists; onDestroy clears it.
		TetrisBlitzAppActivity.staticMe.isBurstly = true;
		
		mAdActivity = this;
		
		if(Utilities.IsAndroidSmallScreen(this) == true)
		{
			this.setContentView(R.layout.smallinterstitial);
		}
		else
		{
			this.setContentView(R.layout.interstitial);
		}
		
		mDotAnimationDeltaTime = 0;
		mIsLargeScreen = Utilities.IsAndroidXLargeScreen(this);
		// 0, so it adds nothing to the zone index.
		mLargeBurstlyIDOffset = BurstlyIDsEnum.ePreGameInterstitialAdZoneID.ordinal();

		mBackGround = (ImageView)findViewById(R.id.interstitialAdBackground);
		mBackGround.setVisibility(View.INVISIBLE);
		
		mTimerTextView = (TextView)findViewById(R.id.interstitialText1);	
		// The loading text stays hidden until StartThreeDotAnimation shows it.
		SetTimerTextViewVisibility(false);
		
		// The ad request goes out before the online check, so it is also sent when the device is
		// offline.
		SetupIntersitial();
		
		// When offline, no timer is created, so DoFinish finds mCountDownTimer null and finishes
		// with RESULT_CANCELED.
		if(Utilities.IsOnline(this) == true)
		{
			StartThreeDotAnimation(); 
		}
		else
		{
			// No internet access, finish right away
			DoFinish(false);
		}
		
		
	}	
	
	private void SetupIntersitial()
	{
		LogInfo("SetupIntersitial");
		
		// Zone IDs are stored in the same order as the interstitial types
		int burstlyID = mInterstitialType.ordinal();

		// For example, ePostGameInterstitial has ordinal 1 and adds 0, so it uses mBurstlyIds[1],
		// the second line of the ID resource.
		burstlyID += mLargeBurstlyIDOffset;
		
		// Cleared before the request so the timeout is not suppressed by a value from an earlier
		// state.
		mInterstitialAdPresented = false;

		mAdView = (BurstlyView) findViewById(R.id.interstitialAdView);
		mAdView.setPublisherId(mBurstlyIds[BurstlyIDsEnum.eBurstlyPubID.ordinal()]);
		mAdView.setZoneId(mBurstlyIds[burstlyID]);
		mAdView.setBurstlyViewId(mBurstlyIds[burstlyID]);
		mAdView.setBurstlyAdListener(this);
		
		if(TetrisBlitzAppActivity.IsCoppaParamsValid() == true)
		{
			mAdView.setPubTargetingParams(TetrisBlitzAppActivity.GetCoppaParams());
		}
		
		// Results arrive asynchronously through the IBurstlyAdListener methods below, because this
		// activity is the registered listener.
		mAdView.sendRequestForAd();
		
	}	
	
	
	// Android lifecycle methods that we need to forward to the BurstlyView
	// and notify of activity changes
	@Override
	public void onResume() 
	{
		LogInfo("onResume");
		// mAdView is null after onDestroy, hence the check.
		if (mAdView != null) 
		{
			LogInfo("onResume - mAdView.onShowActivity()");
			mAdView.onShowActivity();
		}

		super.onResume();
		mIsOnTop = true;
	}

	@Override
	public void onPause() 
	{
		LogInfo("onPause");
		
		mWasPaused = true;
		
		if (mAdView != null) 
		{
			LogInfo("onPause - mAdView.onHideActivity()");
			mAdView.onHideActivity();
		}
		
		super.onPause();
		mIsOnTop = false;
	}
	
	@Override
	public void onDestroy()
	{
		LogInfo("onDestroy AAA");
	    if (mAdView != null)
	    {
	    	LogInfo("onDestroy - mAdView.destroy()");
	        // Nulled after destroy so any later DoFinish, onPause or onResume skips the destroyed
	        // view.
	        mAdView.destroy();
	        mAdView = null;
	    }
	    mAdActivity = null;
	    
	    TetrisBlitzAppActivity.staticMe.isBurstly = false;
	    // Both notifications to the main activity come after the ad view is released.
	    TetrisBlitzAppActivity.staticMe.InterstitialDestroyed();
	    
	    super.onDestroy();
	}
	
	///////////////////////////////////////////////////////////
	// UI Code
	///////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		LogInfo("onKeyDown");
		boolean didProcessEvent = false;
		
		// Back is consumed on key down so the default back handling does not finish the activity.
		// onKeyUp ends it through DoFinish instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			didProcessEvent = true;
		}
		else 
		{
			didProcessEvent = super.onKeyDown(keyCode, event);
		}
		
		return didProcessEvent;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		LogInfo("onKeyUp");
		boolean didProcessEvent = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back ends the ad early with RESULT_CANCELED and still sends both native completion
			// calls.
			DoFinish(false);
			didProcessEvent = true;
		}
		else 
		{
			didProcessEvent = super.onKeyUp(keyCode, event);
		}
		
		return didProcessEvent;
	}
	
	/**
	 * adDismissed is true after an ad click or dismissal, and false for timeout, back key, offline
	 * start and display failure. It is unboxed at setResult, so callers pass a literal.
	 */
	private void DoFinish(Boolean adDismissed) 
	{
		LogInfo("DoFinish adDismissed = " + adDismissed);
		if (mAdView != null) 
		{
			LogInfo("DoFinish - mAdView.onHideActivity()");
			mAdView.onHideActivity();
		}
		
		// The timeout must not finish a second time.
		if (mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
		
		// mBackGround is set in onCreate before any path can reach this method.
		this.mBackGround.setVisibility(View.INVISIBLE);
		
		OnInterstitialComplete();
		OnInterstitialDismissed();

		final Intent intent = getIntent();
		// The launching intent is returned unchanged as the result data.
		setResult(adDismissed ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}	

	

	
	///////////////////////////////////////////////////////////
	// Animation Functions
	///////////////////////////////////////////////////////////
	private void SetTimerTextViewVisibility(boolean isVisible)
	{
		LogInfo("SetTimerTextViewVisibility:" + isVisible);
		int visibility = isVisible == true ? View.VISIBLE : View.INVISIBLE;
		mTimerTextView.setVisibility(visibility);		
	}
	
	private void StartThreeDotAnimation()
	{	
		Log.v("TetrisInterstitialActivity", "StartThreeDotAnimation()");
		SetTimerTextViewVisibility(true);
		
		// Start finish timer. If the ad is not downloaded before the finish timer has completed, the activity will terminate.
		mCountDownTimer = new CountDownTimer(mInterstitialConnectionTimeOutDelay, 1000) 
		{
			public void onTick(long millisUntilFinished) 
			{
				TetrisInterstitialAdActivity.this.mTimerTextView.setText(GetTimerDotAnimation(mDotAnimationDeltaTime));
				mDotAnimationDeltaTime += 1000;
			}
			
			public void onFinish() 
			{
				// didLoad also cancels the timer, so this check guards the case where onFinish is
				// reached anyway.
				if(mInterstitialAdPresented == false)
				{
					DoFinish(false);
				}
			}
		};
		
		mCountDownTimer.start();
	}
	
	
	///////////////////////////////////////////////////////////////
	// IBurstlyAdListener
	///////////////////////////////////////////////////////////////
	public void adNetworkWasClicked(String adName) 
	{
		LogInfo("adNetworkWasClicked");
		// A click counts as a dismissal, so the result is RESULT_OK.
		DoFinish(true);
	}

	public void attemptingToLoad(String adName) 
	{
		LogInfo("attemptingToLoad");
	}

	public void didLoad(String adName, boolean isFullScreenAd) 
	{
		LogInfo("didLoad");
		mInterstitialAdPresented = true;
		
		// Cancel the finish timer
		if(mCountDownTimer != null)
		{
			// Cancelling stops the timeout from closing the activity while the ad is on screen.
			mCountDownTimer.cancel();
		}
		
		mBackGround.setImageResource(R.drawable.blackbackground);
		mBackGround.setVisibility(View.VISIBLE);
		
		SetTimerTextViewVisibility(false);
		
		// The activity stays open after loading; a later click, dismissal or back key finishes it.
		OnInterstitialLoadSuccessful();
	}

	public void didPrecacheAd(String adName) 
	{
		LogInfo("didPrecacheAd");
	}
	
	public void failedToDisplayAds() 
	{
		LogInfo("failedToDisplayAds");
		// Native code gets the complete and dismissed calls from DoFinish before this load-failure
		// call.
		DoFinish(false);
		OnInterstitialLoadUnsuccessful();
	}	
	
	public void failedToLoad(String adName) {
		LogInfo("failedToLoad");
		// Only notifies native code; the activity stays open until the timer or another event
		// finishes it.
		OnBurstlyFailedToLoad();
	}

	public void finishRequestToServer() 
	{
		LogInfo("finishRequestToServer");
	}

	public void requestThrottled(int retryDelay) 
	{
		LogInfo("requestThrottled");
	}
	
	public void startRequestToServer() 
	{
		LogInfo("startRequestToServer");
	}
	
	public void adNetworkDismissFullScreen(String adName) 
	{
		LogInfo("adNetworkDismissFullScreen");
		// Closing the full-screen ad finishes with RESULT_OK.
		DoFinish(true);
	}

	public void adNetworkPresentFullScreen(String adName) {
		LogInfo("adNetworkPresentFullScreen");
	}
	
	public void viewDidChangeSize(AdSize oldSize, AdSize newSize) {
		LogInfo("viewDidChangeSize");
	}

	public void onHide() {
		LogInfo("onHide");
	}

	public void onShow() {
		LogInfo("onShow");
	}

	public void onExpand(boolean isExpanded) {
		LogInfo("onExpand");
	}

	public void onCollapse() {
		LogInfo("onCollapse");
	}
	
	
	/**
	 * Restarts this activity with the same intent and no transition animation. It calls finish()
	 * directly, not DoFinish, so no native callbacks or result are sent. The static ad type and
	 * timeout carry into the new instance.
	 */
	public void reload() {
		LogInfo("reload");
        final Intent intent = getIntent();
        this.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        this.overridePendingTransition(0, 0);
        startActivity(intent);
	}
	

}
