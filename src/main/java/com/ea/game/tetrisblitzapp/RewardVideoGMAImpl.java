/*
 * Plays rewarded video ads through the Google Mobile Ads rewarded video instance and forwards its
 * events to native callbacks. _init fetches the instance on the UI thread and attaches the
 * listener; _showRewardedVideo then loads an ad for a placement unit, and the listener shows it as
 * soon as it loads, so loading and showing form one step. Load failures and the opened, started,
 * completed, closed and rewarded events each go to a native method, with the reward tagged by the
 * unit last requested. _pause, _resume and _destroy pass the activity lifecycle on to the
 * instance.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardVideoGMAImpl extends RewardVideoInterface
{
	private RewardedVideoAd m_pRewardedVideoAd;
	/**
	 * Last placement unit requested, which onRewarded reports along with the reward.
	 */
	private String m_sPlacementUnitID;
	private boolean m_bIsRewardVideoLoaded;
	private Activity m_pActivity;
	
    protected RewardVideoGMAImpl(Activity pActivity)
    {
    	logInfo("Ads::Java::RewardVideoGMAImpl : pActivity = " + pActivity);
    	m_pActivity = pActivity;
    	m_bIsRewardVideoLoaded = false;
    	LOG_TAG = RewardVideoGMAImpl.class.toString();
    }
    
    public void _resume()
    {
    	// Both lifecycle calls are skipped until _init's runnable has created the instance, and
    	// again after _destroy has cleared it.
    	if (m_pRewardedVideoAd != null)
    		m_pRewardedVideoAd.resume(m_pActivity);
    }
    
    public void _pause()
    {
    	if (m_pRewardedVideoAd != null)
    		m_pRewardedVideoAd.pause(m_pActivity);
    }
    
    public void _destroy()
    {    	
    	logInfo("Ads::Java::RewardVideoGMAImpl::_destroy()");
        if (m_pRewardedVideoAd != null)
        {
        	logInfo("Ads::Java::RewardVideoGMAImpl::_destroy() 1111");
		    // The catch covers only posting the runnable; anything thrown inside it happens later
		    // on the UI thread.
		    try
		    {
		    	m_pActivity.runOnUiThread(
		    			new Runnable() 
		    			{                                                    
		    				@Override                                                        
		    				public void run() 
		    				{
		    					m_pRewardedVideoAd.destroy(m_pActivity);
		    					// Cleared so that later pause, resume and availability checks see
		    					// no instance.
		    					m_pRewardedVideoAd = null;
		    				}
		    			}
		    			);
		    } catch (Exception e) {
		    	logInfo("Ads::Java::RewardVideoGMAImpl::_destroy() Exception = " + e.toString());
		    }
        }
    }
    
    public void _init()
    {        
    	m_pActivity.runOnUiThread(
    			new Runnable() 
    			{                                                    
    				@Override                                                        
    				public void run() 
    				{
    					m_pRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(m_pActivity);
    					// An existing listener is left in place, and only a missing one is set.
    					if (m_pRewardedVideoAd.getRewardedVideoAdListener() == null)
    						m_pRewardedVideoAd.setRewardedVideoAdListener(m_pRewardedVideoListener);
    					logInfo("Ads::Java::RewardVideoGMAImpl::_init");
    				}
    			}
    			);
    }
    
    public boolean _isRewardVideoAvailable()
    {
        logInfo("Ads::Java::RewardVideoGMAImpl::_isRewardVideoAvailable");
    	// false until the _init runnable has made the ad instance.
    	return m_pRewardedVideoAd != null && m_pRewardedVideoAd.isLoaded();
    }

    public void _showRewardedVideo()
	{
        logInfo("Ads::Java::RewardVideoGMAImpl::_showRewardedVideo forcing m_sPlacementUnitID = /220/TetrisBlitz/Android/Rewarded_Video/DefaultRewardedVideo");
        // The no-argument form always requests this fixed unit.
        m_sPlacementUnitID = "/220/TetrisBlitz/Android/Rewarded_Video/DefaultRewardedVideo";
    	_showRewardedVideo(m_sPlacementUnitID);
    }
    
    public void _showRewardedVideo(final String sPlacementName)
    {
    	m_pActivity.runOnUiThread(
    			new Runnable() 
    			{
    				@Override                                                        
    				public void run() 
    				{
    					logInfo("Ads::Java::RewardVideoGMAImpl::_showRewardedVideo with Placement " + sPlacementName);
    					m_sPlacementUnitID = sPlacementName;
    					// Needs the instance created by _init; since both go through
    					// runOnUiThread, calling _init first from the same thread keeps its
    					// runnable ahead of this one.
    					m_pRewardedVideoAd.loadAd(m_sPlacementUnitID, CreateBuilder().build());
    				}                                                        
    			}
    			);
    }
    
    RewardedVideoAdListener m_pRewardedVideoListener = new RewardedVideoAdListener()
    {
    	@Override
    	public void onRewardedVideoAdFailedToLoad(int errorCode)
    	{
    		String sError = "GMA VideoAdFailedToLoad errorCode = ";
    		// Codes outside these four leave only the prefix, while ERROR_CODE_NO_FILL, for
    		// example, yields "GMA VideoAdFailedToLoad errorCode = ERROR_CODE_NO_FILL".
    		switch (errorCode)
    		{
    		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
    			sError += "ERROR_CODE_INTERNAL_ERROR";
    			break;
    		case AdRequest.ERROR_CODE_INVALID_REQUEST:
    			sError += "ERROR_CODE_INVALID_REQUEST";
    			break;
    		case AdRequest.ERROR_CODE_NETWORK_ERROR:
    			sError += "ERROR_CODE_NETWORK_ERROR";
    			break;
    		case AdRequest.ERROR_CODE_NO_FILL:
    			sError += "ERROR_CODE_NO_FILL";
    			break;
    		}
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoAdShowFailed : " + sError);
    		// A load failure is reported to native code as a show failure, because here loading is
    		// the first half of showing.
    		nativeOnRewardedVideoAdShowFailed(sError);
    	}
    	
    	@Override
    	public void onRewardedVideoAdLoaded()
    	{
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoAdLoaded");
        	// Showing right on load is what turns the load started by _showRewardedVideo into a
        	// display.
        	if (m_pRewardedVideoAd.isLoaded()) 
            {
        		m_pRewardedVideoAd.show();
            }    
    	}
    	
    	@Override
    	public void onRewardedVideoAdOpened()
    	{
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoAdOpened");
    		nativeOnRewardedVideoAdOpened();
    	}
    	
    	@Override
    	public void onRewardedVideoStarted()
    	{
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoStarted");
    		nativeOnRewardedVideoAdStarted();
    	}
    	
    	@Override
    	public void onRewardedVideoCompleted()
    	{
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoCompleted");
    		nativeOnRewardedVideoAdEnded();
    	}
    	
    	@Override
    	public void onRewardedVideoAdClosed()
    	{
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoAdClosed");
			nativeOnRewardedVideoAdClosed();
    	}
    	
    	@Override
    	public void onRewardedVideoAdLeftApplication()
    	{
    		// Nothing is forwarded to native code for this event.
    		logInfo("Ads::Java::RewardVideoGMAImpl::onRewardedVideoAdLeftApplication");
    	}
    	
    	@Override
    	public void onRewarded(RewardItem rewardItem) 
    	{
			// The unit is read when the reward arrives, so a _showRewardedVideo call in between
			// changes which placement is credited.
			String sPlacement = m_sPlacementUnitID;
			String sRewardName = rewardItem.getType();
			int nRewardAmount = rewardItem.getAmount();
			System.out.println("Ads::Java::RewardVideoGMAImpl::onRewardedVideoAdRewarded GMA : Placement = " + sPlacement + ", RewardName = " + sRewardName + ", RewardAmount = " + nRewardAmount);
			nativeOnRewardedVideoAdRewarded(sPlacement, sRewardName, nRewardAmount); 
    	}
              
    };
      	
    public boolean _isOfferWallEnabled()
    {
        logInfo("Ads::Java::RewardVideoGMAImpl::_isOfferWallEnabled");
    	// Offer walls are not offered by this implementation, and _showOfferWall only logs.
    	return false;
    }
    
    public void _showOfferWall()
    {
        logInfo("Ads::Java::RewardVideoGMAImpl::showOfferWall");
    }
    
    private PublisherAdRequest.Builder CreateBuilder()
    {
    	PublisherAdRequest.Builder pAdRequestBuilder = new PublisherAdRequest.Builder();
    	// an unspecified child-directed setting is treated as child-directed
    	if (m_eTagForChildDirectedTreatment == RewardVideoInterface.User.TAG_FOR_CHILD_UNSPECIFIED)
    		m_eTagForChildDirectedTreatment = RewardVideoInterface.User.TAG_FOR_CHILD_TRUE;
    	// add app deliver data
        Bundle pBundle = new Bundle();
        // The language and non-personalized-ads values are taken from m_mUserData under these keys
        // and travel to the ad network as AdMob extras.
        pBundle.putString("lang", m_mUserData.get("USERDATA_USER_LANGUAGE"));
        pBundle.putString("npa", m_mUserData.get("USERDATA_USER_TAGFORNPA"));
        AdMobExtras pAdMobExtras = new AdMobExtras(pBundle);
        pAdRequestBuilder.addNetworkExtras(pAdMobExtras);
        // True only for TAG_FOR_CHILD_TRUE, which after the step above includes the unspecified
        // case; the field keeps that change for later requests.
        pAdRequestBuilder.tagForChildDirectedTreatment(m_eTagForChildDirectedTreatment == RewardVideoInterface.User.TAG_FOR_CHILD_TRUE);

    	return pAdRequestBuilder;

    }
}
