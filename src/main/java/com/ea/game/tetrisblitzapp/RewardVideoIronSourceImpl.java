package com.ea.game.tetrisblitzapp;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class RewardVideoIronSourceImpl extends RewardVideoInterface
{
    private boolean m_bIsInitialized;

    protected RewardVideoIronSourceImpl(Activity pActivity) {
        RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl : pActivity = " + pActivity);
        // Replaces the static Activity used by every static entry point.
        RewardVideoInterface.m_pActivity = pActivity;

        m_bIsInitialized = false;
        // Class.toString yields "class com.ea.game.tetrisblitzapp.RewardVideoIronSourceImpl",
        // which becomes the log tag shared by all logging.
        LOG_TAG = RewardVideoIronSourceImpl.class.toString();
    }

    // Initializing the IronSoure SDK Callbacks
    RewardedVideoListener m_pRewardedVideoListener = new RewardedVideoListener()
    {
        // Invoked when the RewardedVideo ad view has opened.
        // Your Activity will lose focus. Please avoid performing heavy
        // tasks till the video ad will be closed.
        @Override
        public void onRewardedVideoAdOpened() {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdOpened");
            RewardVideoInterface.nativeOnRewardedVideoAdOpened();
        }

        // Invoked when the RewardedVideo ad view is about to be closed.
        // Your activity will now regain its focus.
        @Override
        public void onRewardedVideoAdClosed() {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdClosed");

            RewardVideoInterface.nativeOnRewardedVideoAdClosed();
        }

        // Invoked when there is a change in the ad availability status.
        // @param - available - value will change to true when rewarded videos are *available.
        //                      you can then show the video by calling showRewardedVideo().
        //                      Value will change to false when no videos are available.
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAvailabilityChanged : " + available);
            RewardVideoInterface.nativeOnRewardedVideoAvailabilityChanged(available);
        }

        // Invoked when the user starts viewing the video.
        @Override
        public void onRewardedVideoAdStarted() {
            // Uses System.out, so this line prints even while LOG_INFO_ENABLED is false.
            System.out.println("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdStarted");
            RewardVideoInterface.nativeOnRewardedVideoAdStarted();
        }

        // Invoked when the user finishes watching the video.
        @Override
        public void onRewardedVideoAdEnded() {
            System.out.println("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdEnded");
            RewardVideoInterface.nativeOnRewardedVideoAdEnded();
        }

        // Invoked when the video ad finishes plating.
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // Here you can reward the user according to the given amount.
            String sPlacement = placement.getPlacementName();
            String sRewardName = placement.getRewardName();
            int iRewardAmount = placement.getRewardAmount();
            System.out.println("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdRewarded: Placement = " + sPlacement + ", RewardName = " + sRewardName + ", RewardAmount = " + iRewardAmount);
            // Passes the placement name, reward name and amount to native code unchanged.
            RewardVideoInterface.nativeOnRewardedVideoAdRewarded(sPlacement, sRewardName, iRewardAmount);
        }

        // Invoked when RewardedVideo call to show a rewarded vieo ad has failed.
        // IronSourceError contains the reason for the failure.
        @Override
        public void onRewardedVideoAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
            RewardVideoInterface.logInfo( "Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdShowFailed : " + error.toString() );
            // The error reaches native code only as its toString text.
            RewardVideoInterface.nativeOnRewardedVideoAdShowFailed( error.toString() );
        }

        // Invoked when the user clicks on the rewarded video ad.
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            String sPlacement = placement.getPlacementName();
            String sRewardName = placement.getRewardName();
            int iRewardAmount = placement.getRewardAmount();
            System.out.println("Ads::Java::RewardVideoIronSourceImpl::onRewardedVideoAdClicked: Placement = " + sPlacement + ", RewardName = " + sRewardName + ", RewardAmount = " + iRewardAmount);
            RewardVideoInterface.nativeOnRewardedVideoAdClicked(sPlacement, sRewardName, iRewardAmount);
        }
    };

    OfferwallListener m_pOfferwallListener = new OfferwallListener() {
        // Called when Offerwall opened successfully (after calling show, offerwall already loaded)
        @Override
        public void onOfferwallOpened() {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onOfferwallOpened");
            RewardVideoInterface.nativeOnOfferwallOpened( );
        }

        // Called when Offerwall opened failed
        @Override
        public void onOfferwallShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
            RewardVideoInterface.logInfo( "Ads::Java::RewardVideoIronSourceImpl::onOfferwallShowFailed : " + error.toString());
            RewardVideoInterface.nativeOnOfferwallShowFailed( error.toString());
        }

        // Called when ad credits succeeded
        // @param credits - credits size of ad credits
        // @param totalCredits - total credits accumulated
        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onOfferwallAdCredited : credits = " + credits + ", totalCredits = " + totalCredits + ", totalCreditsFlag = " + totalCreditsFlag );
            RewardVideoInterface.nativeOnOfferwallAdCredited( credits, totalCredits, totalCreditsFlag );
            // Return true is credits need to be given, false otherwise.
            return true;
        }

        // Called when fail to receive ad credits call
        @Override
        public void onGetOfferwallCreditsFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onGetOfferwallCreditsFailed : " + error.toString());
            RewardVideoInterface.nativeOnGetOfferwallCreditsFailed( error.toString());
        }

        // Called when Offerwall closed
        @Override
        public void onOfferwallClosed() {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onOfferwallClosed");
            RewardVideoInterface.nativeOnOfferwallClosed( );
        }

        // Called when Offerwall became available/ not available.
        @Override
        public void onOfferwallAvailable(boolean available) {
            RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::onOfferwallAvailable : " + available);
            RewardVideoInterface.nativeOnOfferwallAvailable(available);
        }
    };


    public void getOfferwallCredits() {
    }


    /**
     * Forwards the Activity lifecycle to the SDK using the shared static Activity.
     */
    public void _resume() {
        /**  CALL the Ironsource onResume method */
        IronSource.onResume( m_pActivity );
    }

    public void _pause()
    {
        /**  CALL the Ironsource onPause */
        IronSource.onPause(m_pActivity);
    }

    public void _destroy()
    {
        // Only logs; the SDK is not shut down here and m_bIsInitialized is left unchanged.
        RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::_destroy()");
    }

    public void _init()
    {
        // The flag is set at the end of the posted task. Once that task has completed, later calls
        // do nothing.
        if( !m_bIsInitialized )
        {
            // Setup runs on the UI thread, so _init returns before the SDK is initialized.
            m_pActivity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    /** Initialize the rewarded Video and Offerwall callbacks. */
                    IronSource.setRewardedVideoListener(m_pRewardedVideoListener);
                    IronSource.setOfferwallListener(m_pOfferwallListener);

                    /** Set user parameters */
                    logInfo("Ads::Java::RewardVideoIronSourceImpl::_init IronSOurce with params: USERDATA_USER_NAME = " + m_mUserData.get(USERDATA_USER_NAME) + ", USERDATA_USER_CONSENT = " + m_mUserData.get(USERDATA_USER_CONSENT) + ", USERDATA_USER_AGE = " + m_mUserData.get(USERDATA_USER_AGE) + ", USERDATA_APP_KEY = " + m_mUserData.get(USERDATA_APP_KEY) );

                    IronSource.setUserId( m_mUserData.get(USERDATA_USER_NAME) );
                    // A missing consent value parses as false.
                    IronSource.setConsent( Boolean.parseBoolean( m_mUserData.get(USERDATA_USER_CONSENT) ) );

                    // For now just that parameter from segment
                    IronSourceSegment segment = new IronSourceSegment();
                    // USERDATA_USER_AGE must be a decimal integer. A missing or non-numeric value
                    // ends this task before IronSource.init and leaves m_bIsInitialized false.
                    try {
                        segment.setAge( Integer.parseInt( m_mUserData.get(USERDATA_USER_AGE)));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    IronSource.setSegment(segment);

                    /* Initialize the Ironsource SDK */
                    String appKey = m_mUserData.get(USERDATA_APP_KEY);
                    IronSource.init(RewardVideoInterface.m_pActivity, appKey);

                    IntegrationHelper.validateIntegration( RewardVideoInterface.m_pActivity );

                    IronSource.setAdaptersDebug(true);

                    // Set only after every step above has completed without throwing.
                    m_bIsInitialized = true;

                    RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::_init");
                }
            });
        }
    }

    public boolean _isRewardVideoAvailable()
    {
        logInfo("Ads::Java::RewardVideoIronSourceImpl::_isRewardVideoAvailable");
        // Queried on the calling thread, unlike the show calls, which are posted to the UI thread.
        return IronSource.isRewardedVideoAvailable();
    }

    public void _showRewardedVideo()
    {
        // The ad is shown from the UI thread, and this method returns before it starts. The
        // outcome arrives through m_pRewardedVideoListener.
        m_pActivity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::_showRewardedVideo" );
                IronSource.showRewardedVideo( );
            }
        });
    }    

    public void _showRewardedVideo( final String sPlacementName)
    {
        m_pActivity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::_showRewardedVideo with Placement " + sPlacementName );
                // sPlacementName is final so the Runnable can capture it.
                IronSource.showRewardedVideo( sPlacementName );
            }
        });
    }    

    public void _showOfferWall()
    {
        m_pActivity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                /** Call the IronSource showOfferwall API to display the Offerwall to the user. */
                IronSource.showOfferwall();
                RewardVideoInterface.logInfo("Ads::Java::RewardVideoIronSourceImpl::_showOfferWall" );
            }
        });
    }

    public boolean _isOfferWallEnabled()
    {
        logInfo("Ads::Java::RewardVideoIronSourceImpl::_isOfferWallEnabled");
        // Offerwall availability comes straight from the SDK, whereas the base class reports
        // false.
        return IronSource.isOfferwallAvailable();
    }    
}
