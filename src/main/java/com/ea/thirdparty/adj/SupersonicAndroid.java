/*
 * Connects the IronSource rewarded-video and offerwall SDK to native code through one shared
 * instance. startup creates that instance and hands it to nativeInit. The setters store the user
 * id, age, consent and application key, and init later applies them to the SDK on the UI thread.
 * The two listeners pass SDK events back through the native callbacks. onResume and onPause read
 * instance.mActivity, so startup must run first, and destroy must not have run since.
 */
package com.ea.thirdparty.adj;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class SupersonicAndroid
{
    /**
     * Set to an empty string by startup and replaced by setUserName; it is read only when the init
     * runnable runs.
     */
    private String  mUserId;
    /**
     * Stays 0 unless setUserAge is called before init, and 0 is then sent as the segment age.
     */
    private int     mUserAge;
    private String  mApplicationKey;
    private boolean mUserConsent      = false;
    
    private Activity mActivity;
    /**
     * Shared by every static method; startup fills it, and destroy clears it.
     */
    private static SupersonicAndroid instance =  null;
    
    /**
     * Both flags start false by Java default; logInfo and logError write only when the matching
     * flag is true.
     */
    private static boolean LOG_INFO_ENABLED;
    private static boolean LOG_ERROR_ENABLED;
    private final static String LOG_TAG = SupersonicAndroid.class.getSimpleName();
    
    /**
     * Passes rewarded-video SDK events on to native code, and logs them when info logging is on.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
        {
            logInfo("onRewardedVideoAdShowFailed : " + ironSourceError.toString());
            // A failed show reaches native code through the same availability callback, as rewards
            // unavailable.
            nativeRewardsAvailable(false);
        }
        
        @Override
        public void onRewardedVideoAdOpened()
        {
            logInfo("onRewardedVideoAdOpened");
            nativeOnRewardedVideoAdOpened();
        }
        
        @Override
        public void onRewardedVideoAdClosed()
        {
            logInfo("onRewardedVideoAdClosed");
            nativeOnRewardedVideoAdClosed();
        }
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b)
        {
			logInfo("onVideoAvailabilityChanged : "  + b);
			nativeRewardsAvailable(b);
		}

		@Override
		public void onRewardedVideoAdStarted() {
			// Start, end and click events are only printed to standard output and never reach
			// native code.
			System.out.println("[ETN] onVideoStart");
		}

		@Override
		public void onRewardedVideoAdEnded() {
			System.out.println("[ETN] onVideoEnd");
		}

		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
            // The placement's name, reward name and amount pass unchanged to the native reward
            // callback.
            String placementName = placement.getPlacementName();
            String rewardName    = placement.getRewardName();
            int rewardAmount = placement.getRewardAmount();
			System.out.println("[ETN] onRewardedVideoAdRewarded: Placement = " + placementName + 
                                                                ", RewardName = " + rewardName + ", RewardAmount = " + rewardAmount);
            nativeOnRewardedVideoAdRewarded(placementName, rewardName, rewardAmount);
		}

		@Override
		public void onRewardedVideoAdClicked(Placement placement) {
			System.out.println("[ETN] onRewardedVideoAdClicked");
		}
    };
    
    /**
     * Only availability and close events reach native code; open and failure events are just
     * logged.
     */
    OfferwallListener mOfferwallListener = new OfferwallListener() {
        @Override
        public void onOfferwallAvailable(boolean b)
        {
            logInfo("onOfferwallAvailable : "  + b);
            nativeOfferWallAvailable(b);
        }
        
        @Override
        public void onOfferwallOpened()
        {
            logInfo("onOfferwallOpened");
        }

       @Override
        public void onOfferwallShowFailed(IronSourceError ironSourceError)
        {
            logInfo("onOfferwallShowFail : " + ironSourceError.toString());
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
        {
            // Returns true for every credit event and sends no credits to native code.
            return true;
        }

        @Override
        public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError){
            logInfo("onGetOfferwallCreditsFail : " + ironSourceError.toString());
        }
        
        @Override
        public void onOfferwallClosed()
        {
            logInfo("onOfferwallClosed");
            nativeOfferWallDidClose();
        }
    };
        
    public static void startup(Activity activity)
    {
        // Only the first call creates the instance; later calls are ignored, even if they pass a
        // different activity.
        if(instance == null)
        {
            instance = new SupersonicAndroid();
            // nativeInit receives the instance before mActivity, mUserId and mApplicationKey are
            // set on it.
            SupersonicAndroid.nativeInit(instance);
            instance.mActivity = activity;
            instance.mUserId = "";
            instance.mApplicationKey = "";
            logInfo("Creation()");
        }
    }
    
    public static void onResume()
    {
        IronSource.onResume(instance.mActivity);
    }
    
    public static void onPause()
    {
        IronSource.onPause(instance.mActivity);
    }
    
    public static void destroy()
    {
        // Native shutdown runs before the reference is cleared, so a later startup builds a new
        // instance and calls nativeInit again.
        SupersonicAndroid.nativeShutdown();
        instance = null;
        logInfo("destroy()");
    }
    
    public void getOfferwallCredits(){
    }

    /**
     * Each setter only stores its value, which reaches the SDK only when init's runnable next
     * runs.
     */
    public void setApplicationKey(String key){
        logInfo("setApplicationKey()");
        this.mApplicationKey = key;
    }
    
    public void setUserAge(int age){
        logInfo("setUserAge - age =" + age);
        this.mUserAge = age;
    }
    
    public void setUserName(String name){
        logInfo("setUserName() - name = " + name);
        this.mUserId = name;
    }

    public void setUserConsent(boolean consent){
        logInfo("setUserConsent() - consent = " + consent);
        this.mUserConsent = consent;
    }
    
    public void init(){
        // The work is posted to the activity's UI thread, so the fields are read when the runnable
        // runs, not when init is called.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	// The listeners are registered before IronSource.init, so events raised during
            	// startup reach them.
            	IronSource.setRewardedVideoListener(mRewardedVideoListener);
                IronSource.setOfferwallListener(mOfferwallListener);
                
            	IronSource.setUserId(SupersonicAndroid.this.mUserId);
                IronSource.setConsent(SupersonicAndroid.this.mUserConsent);
                
                // The segment carries only the age.
                IronSourceSegment segment = new IronSourceSegment();
                segment.setAge(SupersonicAndroid.this.mUserAge);
                IronSource.setSegment(segment);
                IronSource.init(SupersonicAndroid.instance.mActivity, SupersonicAndroid.this.mApplicationKey);
                
                // The integration check and adapter debug mode run on every init call.
                IntegrationHelper.validateIntegration(SupersonicAndroid.instance.mActivity);
                IronSource.setAdaptersDebug(true);
                logInfo("init()");
            }
        });
    }
    
    /**
     * Returns the SDK's state at call time, which can differ from the value last sent to
     * nativeRewardsAvailable.
     */
    public boolean IsRewardVideoAvailable(){
        return IronSource.isRewardedVideoAvailable();
    }
    
    public void showRewardedVideo(){
        // Returns before the video shows; the result arrives later through mRewardedVideoListener.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
                logInfo("showRewardedVideo()");
            }
        });
	}
    
    /**
     * placementName is final so the runnable can capture it; the SDK picks the placement by this
     * name.
     */
    public void showRewardedVideo(final String placementName){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo(placementName);
                logInfo("showRewardedVideo()");
            }
        });
	}
    
    public void showOfferWall () {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showOfferwall();
                logInfo("showOfferWall()");
            }
        });
    }
    
    public boolean isOfferWallEnabled () {
        // Like IsRewardVideoAvailable, this queries the SDK directly instead of using the last
        // onOfferwallAvailable value.
        boolean isOffwallAvailable = IronSource.isOfferwallAvailable();
        return isOffwallAvailable;
    }
    
    /**
     * Log.i is called only when LOG_INFO_ENABLED is set.
     */
    private static void logInfo(String message) {
        if (LOG_INFO_ENABLED) {
            Log.i(LOG_TAG, message);
        }
    }
    
    private static void logError(String message) {
        if (LOG_ERROR_ENABLED) {
            Log.e(LOG_TAG, message);
        }
    }
    
    private static void logError(String message, Exception e) {
        if (LOG_ERROR_ENABLED) {
            Log.e(LOG_TAG, message, e);
        }
    }

//Callbacks into native code
//-----------------------------------------    
	private static native void nativeInit(SupersonicAndroid game);
	/**
	 * These are implemented in native code; the instance given to nativeInit lets native code call
	 * this object's public methods.
	 */
	private static native void nativeShutdown();
	private static native void nativeRewardsAvailable(boolean available);
    private static native void nativeOfferWallAvailable(boolean available);
    private static native void nativeUpdateOfferWallCredit(int credits, boolean totalCreditsFlag);
    private static native void nativeOfferWallDidClose();
    private static native void nativeOnRewardedVideoAdOpened();
    private static native void nativeOnRewardedVideoAdClosed();
    private static native void nativeOnRewardedVideoAdRewarded(String placementName, String rewardName, int rewardAmount);
}
