/*
 * Connects native game code to Google Mobile Ads banners and interstitials. startup builds one
 * shared instance, stores the activity and view group, and passes the instance to native code
 * through nativeInit. Banners are kept in mBanners and looked up by ad unit id, while
 * interstitials are kept in a static map keyed by the same kind of id. Most banner and
 * interstitial operations post a Runnable to the UI thread. GoogleMobileAdsAdsListener forwards
 * each ad event to a native callback, and after an interstitial closes or fails to load it
 * replaces that interstitial with a new one.
 */
package com.ea.thirdparty.Ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMobileAdsImpl
{  
    /**
     * Every LogInfo message starts with this prefix and is written at verbose level under the tag
     * "TETRIS".
     */
    private static final String LOG_TAG = "TetrisAdMobBanners::";
    
    private Activity mActivity = null;
    private ViewGroup mViewGroup = null;
    
    /**
     * Holds a CopyOnWriteArrayList, so each iterator walks a snapshot taken when it was created; a
     * banner added or removed during a loop is not seen by that loop.
     */
    private List<PublisherAdView> mBanners = null;
    /**
     * Reused scratch reference shared by the create, destroy and show paths and by the listener;
     * each use reloads it from mPublisherInterstitialMap rather than relying on what it held
     * before.
     */
    private PublisherInterstitialAd mInterstitial = null;
    
    /**
     * Maps ad unit id to its interstitial and is allocated in startup, so the interstitial methods
     * need startup to have run. createInterstitial skips ids already present, which keeps at most
     * one entry per id.
     */
    private static HashMap<String, PublisherInterstitialAd> mPublisherInterstitialMap;
    
    /**
     * Stays unspecified until tagForChildDirectedTreatment is called. CreateBuilder then turns
     * unspecified into TAG_FOR_CHILD_TRUE, so requests default to child-directed treatment.
     */
    private User mTagForChildDirectedTreatment = User.TAG_FOR_CHILD_UNSPECIFIED;
    /**
     * Either "1" or "0"; the default "1" marks requests non-personalized until tagForNPA(false) is
     * called.
     */
    private String mTagForNPA = "1";
    private String mTestDeviceId = null;
    /**
     * Replaced with new params each time a banner is created.
     */
    private FrameLayout.LayoutParams mBannerLayout = null;
    /**
     * Static and read at each CreateBuilder call, so enableTestAds affects only requests built
     * afterwards.
     */
    private static boolean mEnableTestAds = false;

    private String mLanguage = "en";
    
    /**
     * Set once by startup; the static lifecycle methods do nothing while it is null.
     */
    private static GoogleMobileAdsImpl instance = null;
    private static boolean LOG_INFO_ENABLED = false;  // change to true to enable log to Android Studio via Logcat tab
     
    static private boolean POPUP_ENABLED = false;  // change to true to enable debug popup dialogs
    
    private static final String TAG = "GoogleMobileAdsImpl";
    
    /**
     * Each event callback passes the ad unit id so native code can tell which ad the event belongs
     * to.
     */
    private static native void nativeInit(GoogleMobileAdsImpl me);
    private static native void nativeOnAdClosed(String id);
    private static native void nativeOnAdFailedToLoad(String id,int errorcode);
    private static native void nativeOnAdLeftApplication(String id);
    private static native void nativeOnAdLoaded(String id);
    private static native void nativeOnAdOpened(String id);
    private static native void nativeShutdown();
    
	/**
	 * Only the first call has any effect; later calls, even with another activity or group, are
	 * ignored. Both collections are created before nativeInit, so they exist by the time the
	 * instance reaches native code.
	 */
	public static void startup(final Activity activity, ViewGroup group)
	{
	    LogInfo("startup mActivity=" + activity + " group=" + group);
	    if (GoogleMobileAdsImpl.instance == null)
	    {
	    	GoogleMobileAdsImpl.instance = new GoogleMobileAdsImpl();
	    	GoogleMobileAdsImpl.instance.mActivity = activity;
	    	GoogleMobileAdsImpl.instance.mViewGroup = group;
	    	
            GoogleMobileAdsImpl.instance.mBanners = new CopyOnWriteArrayList<PublisherAdView>();
            mPublisherInterstitialMap = new HashMap<String, PublisherInterstitialAd>();
	    	GoogleMobileAdsImpl.nativeInit(GoogleMobileAdsImpl.instance);
	    }
	}

	public void tagForChildDirectedTreatment(boolean value)
	{
	    // Passing false is the only way to avoid the child-directed default that CreateBuilder
	    // applies to an unspecified value.
	    mTagForChildDirectedTreatment =  value ? User.TAG_FOR_CHILD_TRUE : User.TAG_FOR_CHILD_FALSE;
	}

	public void tagForNPA(boolean value)
	{
	    // The string goes into both the "npa" and "tfua" extras of each later request.
	    mTagForNPA =  value ? "1" : "0";
	}

	public void setLanguage(String lang)
	{
	    // Sent as the "lang" extra only on requests built after this call; ads already loaded keep
	    // their earlier request.
	    mLanguage = lang;
	}	
	
	enum  BannerGravity {	HCENTER,
							VCENTER,
							BOTTOM,
							TOP,
							LEFT,
							RIGHT
						}
	
	/**
	 * Order matters: getAdSizeFromInt indexes values() with the int it receives, so 0 is BANNER
	 * and 4 is SMART_BANNER. Reordering these constants changes which size a given number selects.
	 */
	enum  BannerSize {	BANNER,
						FULL_BANNER,
						LEADERBOARD,
						MEDIUM_RECTANGLE,
						SMART_BANNER,
						WIDE_SKYSCRAPPER
					}
	
	enum User {	TAG_FOR_CHILD_UNSPECIFIED,
				TAG_FOR_CHILD_TRUE,
				TAG_FOR_CHILD_FALSE
			  }	
	    
    /**
     * Maps the number to BannerSize and then to the SDK size; for example 2 gives LEADERBOARD and
     * then AdSize.LEADERBOARD. A value outside 0..5 throws ArrayIndexOutOfBoundsException from the
     * array lookup.
     */
    private AdSize getAdSizeFromInt(int elementAtIndex)
    {
        BannerSize bannerSize = BannerSize.values()[elementAtIndex];
        switch (bannerSize)
        {
            case FULL_BANNER:
                return AdSize.FULL_BANNER;
            case LEADERBOARD:
                return AdSize.LEADERBOARD;
            case MEDIUM_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            case SMART_BANNER:
                return AdSize.SMART_BANNER;
            case WIDE_SKYSCRAPPER:
                return AdSize.WIDE_SKYSCRAPER;
            case BANNER:
            default:
                return AdSize.BANNER;
        }
    }

    /**
     * Linear scan that returns the first banner whose ad unit id equals id, or null if none does.
     * Interstitial ids never match because interstitials are not stored in mBanners.
     */
    private PublisherAdView getAdViewById(String id)
    {
        PublisherAdView ad = null;
        Iterator<PublisherAdView> iterator = mBanners.iterator();
        while(iterator.hasNext())
        {
            ad = iterator.next();
            if(ad.getAdUnitId().equals(id))
                return ad;
        }
        return null;
    }
    
    /**
     * Resumes every tracked banner.
     */
    public static void onResume() 
    {
        LogInfo("onResume instance= "+ (instance!=null?instance:null));
        if(instance != null)
        {
            Iterator<PublisherAdView> iterator = instance.mBanners.iterator();
            while(iterator.hasNext())
            {
                PublisherAdView ad = iterator.next();
                ad.resume();
                LogInfo("AdView with ID= " + ad.getAdUnitId() + " resumed.");

            }
        }
    }

    /**
     * Pauses every tracked banner.
     */
    public static void onPause() 
    {
        LogInfo("onPause instance= "+ (instance!=null?instance:null));
        if(instance != null)
        {
            Iterator<PublisherAdView> iterator = instance.mBanners.iterator();
            while(iterator.hasNext())
            {
                PublisherAdView ad = iterator.next();
                ad.pause();
                LogInfo("AdView with ID= " + ad.getAdUnitId() + " paused.");
            }
        }
    }

    /**
     * Removes each banner from the view group, destroys it, and then empties the list. This
     * touches views on the calling thread, and Android requires view changes on the UI thread.
     * Interstitials in the map are left untouched.
     */
    public static void onDestroy() 
    {
        LogInfo("onDestroy instance= "+ (instance!=null?instance:null));

        if(instance != null)
        {
            Iterator<PublisherAdView> iterator = instance.mBanners.iterator();
            while(iterator.hasNext())
            {
                PublisherAdView ad = iterator.next();
                instance.mViewGroup.removeView(ad);
                ad.destroy();
                LogInfo("AdView with ID= " + ad.getAdUnitId() + " destroyed.");

            }
            instance.mBanners.clear();
        }
    }

    
 
    /**
     * A non-static inner class, so it can use the enclosing instance's fields and methods. Each ad
     * gets its own listener that remembers the ad's unit id.
     */
    public class GoogleMobileAdsAdsListener extends AdListener
    {
        private String adUnitId = "";
        
        public GoogleMobileAdsAdsListener(String id)
        {
            adUnitId = id;
        }
        
        @Override
        public void onAdClosed()
        {
            LogInfo("onAdClosed() id=" + adUnitId);
            nativeOnAdClosed(adUnitId);
            // An ad counts as an interstitial only if its id contains "Interstitial". Destroy and
            // create post their work in that order, so the map entry is removed before create
            // checks for it, and a new ad is built and starts loading.
            if (adUnitId.contains("Interstitial"))
            {
                destroyInterstitial(adUnitId);
                createInterstitial(adUnitId);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            LogInfo("onAdFailedToLoad("+errorCode+" ) id=" + adUnitId);
            // For a banner this finds the view so its mediation adapter can be logged; for an
            // interstitial it returns null.
            PublisherAdView ad = getAdViewById(adUnitId);
            if (ad != null) 
            {            	
            	LogInfo("ADS          onAdFailedToLoad("+errorCode+" ) id=" + adUnitId +"       Mediator"+ ad.getMediationAdapterClassName() );
            	showPopupMessage(" onAdFailedToLoad ", "ADS          onAdFailedToLoad("+errorCode+" ) id=" + adUnitId +"       Mediator"+ ad.getMediationAdapterClassName() );

            }
            
            mInterstitial = mPublisherInterstitialMap.get( adUnitId );
            if(adUnitId.contains("Interstitial"))
            {
            	showPopupMessage(" onAdFailedToLoad ", "CREATING NEW INTERSTITIAL onAdFailedToLoad("+errorCode+" ) id=" + adUnitId  );
            	destroyInterstitial(adUnitId);
                createInterstitial(adUnitId);
            }
            // Native code is told of the failure after any replacement interstitial has been
            // posted.
            nativeOnAdFailedToLoad(adUnitId, errorCode);
        }

        @Override
        public void onAdLoaded()
        {
            LogInfo("onAdLoaded() id=" + adUnitId);
            PublisherAdView ad = getAdViewById(adUnitId);
            if (ad != null)             	
            {            	
            	LogInfo("ADS onAdLoaded() id=" + adUnitId +"  Mediator"+ ad.getMediationAdapterClassName() );            	
            	showPopupMessage("ON ADLOADED ", " Ad with Unit ID "+adUnitId+"Is Loaded");

            }
            // Asks the group to lay out again now that the banner has content.
            mViewGroup.requestLayout();
            nativeOnAdLoaded(adUnitId);
        }

        @Override
        public void onAdOpened()
        {
            LogInfo("onAdOpened() id=" + adUnitId);
            nativeOnAdOpened(adUnitId);
        }

        @Override
        public void onAdLeftApplication()
        {
            LogInfo("onAdLeftApplication id=" + this.adUnitId);
            nativeOnAdLeftApplication(adUnitId);
        }
    }
    
    /**
     * size is a BannerSize ordinal. The banner is created without a request; showBanner loads it.
     * Because the duplicate check runs inside the UI task, two quick calls with the same id still
     * produce only one banner.
     */
    public void createBanner(final String id, int size, int gravity)
    {
        LogInfo("createBanner( "+id +", "+size+", "+gravity+" )");
        
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if(getAdViewById(id) != null)
                {
                    LogInfo("Banner already exist: ID= " +id);
                	showPopupMessage("CREATE BANNER", " Banner already exist ID=  : " +id);
                    return;
                }
                PublisherAdView ad = new PublisherAdView(mActivity);
                mBanners.add(ad);
                ad.setAdSizes(getAdSizeFromInt(size));
                ad.setAdUnitId(id);
                ad.setAdListener(new GoogleMobileAdsImpl.GoogleMobileAdsAdsListener(id));
                
                // The layout is the full screen width by 50dp, anchored at the bottom and centered
                // horizontally.
                int screenWidthInPixels = instance.mActivity.getResources().getDisplayMetrics().widthPixels;
                
                float dp = 50f;
                // Converts dp to pixels using the display density; for example, 50dp at density
                // 2.0 becomes 100 pixels.
                int bannerHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, instance.mActivity.getResources().getDisplayMetrics());
                
                mBannerLayout = new FrameLayout.LayoutParams(screenWidthInPixels, bannerHeightInPixels); 
                mBannerLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                
                mViewGroup.addView(ad, mBannerLayout);    
            }   
        };
        mActivity.runOnUiThread(runnable);
    }

    /**
     * Removes the banner from the list and from the view group, then destroys it. An unknown id is
     * only logged.
     */
    public void destroyBanner(final String id)
    {
        LogInfo("destroyBanner(" + id + ")");

        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                PublisherAdView ad = getAdViewById(id);
                if (ad != null)
                {
                    mBanners.remove(ad);
                    mViewGroup.removeView(ad);
                    ad.destroy();
                    LogInfo("Removing banner: ID=" + id);
                    showPopupMessage("Destroy banner", " Removing banner ID= " + id);

                }
                else
                {
                    LogInfo("Attempt to destroy nonexistent banner: ID=" + id);
                    showPopupMessage("Destroy banner", " Attempt to destroy nonexistent banner: ID= " + id);

                }

            }
        };
        mActivity.runOnUiThread(runnable);
    }    

    /**
     * Reads the list on the caller's thread, so it returns false for a banner whose createBanner
     * task has not yet run on the UI thread.
     */
    public boolean isBannerCreated(final String id)
    {
        return getAdViewById(id) != null;
    }
    
    /**
     * Each call makes the banner visible, brings it to the front and issues a new request, so
     * showing the banner repeatedly reloads it each time.
     */
    public void showBanner(final String id)
    {
        LogInfo("showBanner(" + id + ")");
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                PublisherAdView ad = getAdViewById(id);
                if (ad != null)
                {
                    ad.setVisibility(View.VISIBLE);
                    ad.bringToFront();
                    ((PublisherAdView) ad).loadAd(CreateBuilder().build());
                    LogInfo("Show Banner ID=" + id);
                    showPopupMessage("Show Banner", " Loading Existing Banner ID= " + id);
                }
                else
                {
                    LogInfo("Attempt to show nonexistent banner: ID=" + id);
                    showPopupMessage("Show Banner", " Attempt to show nonexistent banner: ID= " + id);
                }
            }
        };
        mActivity.runOnUiThread(runnable);
    }

     /**
      * Builds a new request builder on each call. It sets mTestDeviceId when test ads are on and
      * permanently changes an unspecified child tag to TAG_FOR_CHILD_TRUE. The "coppa" and
      * "underage" extras are "yes" only when the tag is TAG_FOR_CHILD_TRUE, and
      * "max_ad_content_rating" is always "G".
      */
     PublisherAdRequest.Builder CreateBuilder()
     {
         PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

         if(mEnableTestAds)
         {
             mTestDeviceId = GetDeviceId(mActivity);
             LogInfo("Admob is in testing mode; test device id '" + mTestDeviceId + "'");
             builder.addTestDevice(mTestDeviceId);
         }
         if (mTagForChildDirectedTreatment == User.TAG_FOR_CHILD_UNSPECIFIED)
         {
             mTagForChildDirectedTreatment = User.TAG_FOR_CHILD_TRUE;
         }

         Bundle extras = new Bundle();
         extras.putString("lang", mLanguage);
         extras.putString("npa", mTagForNPA);
         extras.putString("tfua", mTagForNPA);
         extras.putString("optout", (mTagForNPA == "1")?"yes":"no");

         extras.putString("coppa",   (mTagForChildDirectedTreatment == User.TAG_FOR_CHILD_TRUE)?"yes":"no");
         extras.putString("underage", (mTagForChildDirectedTreatment == User.TAG_FOR_CHILD_TRUE)?"yes":"no");
         extras.putString("max_ad_content_rating", "G");

         AdMobExtras adMobExtras = new AdMobExtras(extras);
         builder.addNetworkExtras(adMobExtras);
         builder.tagForChildDirectedTreatment(mTagForChildDirectedTreatment == User.TAG_FOR_CHILD_TRUE);

         return builder;
     }

    /**
     * INVISIBLE keeps the banner's layout space and its loaded ad; showBanner makes it visible
     * again and reloads it.
     */
    public void hideBanner(final String id)
    {
        LogInfo("hideBanner(" + id + ")");
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                PublisherAdView ad = getAdViewById(id);
                if (ad != null)
                {
                    ad.setVisibility(View.INVISIBLE);
                }
                else
                {
                    LogInfo("Attempt to hide nonexistent banner: ID=" + id);
                }

            }
        };
        mActivity.runOnUiThread(runnable);
    }
    
    /**
     * Issues a new request for an existing banner without changing its visibility.
     */
    public void refreshBanner(final String id) {
        LogInfo("refreshBanner(" + id + ")");
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                PublisherAdView ad = getAdViewById(id);
                if (ad != null) 
                {
                    ((PublisherAdView)ad).loadAd(CreateBuilder().build());
                    LogInfo("Show Banner ID="+id);                    
                    showPopupMessage("Refresh Banner", " Refreshing Existing Banner ID= " + id);

                } else 
                {
                    LogInfo("Attempt to refresh a nonexistent banner: ID=" + id);                    
                }
            }
        };
        mActivity.runOnUiThread(runnable);
    }
        
    /**
     * Creates, registers and immediately loads a new interstitial whose listener uses the same id.
     * An id already in the map is left alone, even if its ad is not loaded.
     */
    public void createInterstitial(final String id) 
    {
        LogInfo("createInterstitial(" + id + ")");
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run()
            {
                mInterstitial = mPublisherInterstitialMap.get(id);

                if(mInterstitial == null)
                {
                    mInterstitial = new PublisherInterstitialAd(mActivity);                    
                    mInterstitial.setAdUnitId(id);
                    mInterstitial.setAdListener(new GoogleMobileAdsImpl.GoogleMobileAdsAdsListener(id));
                    mPublisherInterstitialMap.put(id, mInterstitial);

                    LogInfo("Interstitial does not exist: ID= " + id +  " so we will just load it");
                    showPopupMessage(" Create Interstitial", "Interstitial does not exist: ID= " + id +  " so Loading It");

                    mInterstitial.loadAd(CreateBuilder().build());
                }
                else
                {
                    LogInfo("Interstitial already exist: ID= "+id +" so we will just report about it");
                    showPopupMessage(" Create Interstitial",  "Interstitial already exist: ID= "+id +" so we will ignore This Call");
                }

            }   
        };
        mActivity.runOnUiThread(runnable);
    }

    /**
     * Looks up the map on the caller's thread but removes the entry on the UI thread, and only if
     * the stored ad's unit id matches. The ad object is only dropped, with no destroy call. A null
     * id removes nothing.
     */
    public void destroyInterstitial(final String id) 
    {
        mInterstitial = mPublisherInterstitialMap.get(id);
        LogInfo("destroyInterstitial() mInterstitial=" + mInterstitial);
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                if (id != null)
                {
                    if (mInterstitial != null && id.equals(mInterstitial.getAdUnitId()))
                    {
                        mInterstitial = null;
                        mPublisherInterstitialMap.remove(id);
                    }   
                    else
                    {
                        LogInfo("Attempt to destroy nonexistent mInterstitial: ID=" + id);                            
                    }
                }
            }
        };
        mActivity.runOnUiThread(runnable);
    }

    /**
     * Shows the interstitial if it is loaded and only reports if it is not. If no interstitial
     * exists for the id, it creates one, which starts loading, so a later call can show it.
     */
    public void showInterstitial(final String id) {
        mInterstitial = mPublisherInterstitialMap.get(id);
        LogInfo("showInterstitial() mInterstitial=" + mInterstitial);
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                if (id != null)
                {
                    // Read when this task runs, so a later call for another id does not take its place.
                    mInterstitial = mPublisherInterstitialMap.get(id);
                    boolean shouldCreateInterstitial = false;
                	if (mInterstitial != null && id.equals(mInterstitial.getAdUnitId()))
                	{
                		if (mInterstitial.isLoaded())
                		{

                            shouldCreateInterstitial = false;
                            LogInfo("ADS          Interestial Loaded() id=" + id +"       check Mediator");
                            if(mInterstitial!=null)
                            {
                                LogInfo("ADS Interestial Loaded() id=" + id +"       Mediator"+ mInterstitial.getMediationAdapterClassName());
                                showPopupMessage("Show Interstitial","ADS Interestial Loaded() id=" + id +"       Mediator"+ mInterstitial.getMediationAdapterClassName());
                            }

                            // When the shown ad is closed, the listener's onAdClosed replaces it
                            // with a newly loaded interstitial.
                            mInterstitial.show();

                        }
                        else
                        {
                            showPopupMessage("Show Interstitial","Interstitial " + id + " not loaded");
                            LogInfo("Interstitial "+ id +" not loaded");
                        }
                    }
                    // No interstitial exists for this id yet: create one so it can be loaded
                    else
                    {
                    	shouldCreateInterstitial = true;
                    	LogInfo("Interstitial "+ id +" Not created created create new");
                    	showPopupMessage("Show Interstitial","Interstitial "+ id +" not Loaded, creating new Interstitial");
                    }
                    if(shouldCreateInterstitial)
                        createInterstitial(id);
                }

            }
        };
        mActivity.runOnUiThread(runnable);
    }

    /**
     * The upper-cased MD5 of ANDROID_ID, the form in which test mode registers the test device.
     */
    public static String GetDeviceId(Context context)
    {
    	return com.ea.game.tetrisblitzapp.Utilities.md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    /**
     * Static switches that can be set before startup and apply to every message that follows.
     */
    public static void enableLog(boolean enable)
    {
        LOG_INFO_ENABLED = enable;
    }

    public static void enableDebugPopup(boolean enable)
    {
        POPUP_ENABLED = enable;
    }
    
    public static void enableTestAds(boolean enable)
    {
        mEnableTestAds = enable;
    }
    
	/**
	 * Builds a non-cancelable alert on mActivity with a single "Ok" button that dismisses it;
	 * nothing is built while POPUP_ENABLED is false.
	 */
	private void showPopupMessage(String title, String message)
	{
   	if(POPUP_ENABLED)
   	{
   		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
   		builder.setTitle(title).setMessage(message).setCancelable(false).setNegativeButton("Ok",
   				new DialogInterface.OnClickListener()
                       {
                   public void onClick(DialogInterface dialog, int id)
                       {
                       dialog.cancel();
                       }
                   });

   		AlertDialog alert = builder.create();
   		alert.show();
   	  }
   }
    
    
    /**
     * Writes nothing unless logging was enabled through enableLog.
     */
    private static void LogInfo(String text)
    {
        if (LOG_INFO_ENABLED)
            Log.v("TETRIS", LOG_TAG + text);
    }
}
