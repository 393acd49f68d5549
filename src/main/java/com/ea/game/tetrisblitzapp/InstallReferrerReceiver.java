/*
 * Handles the Play Store install-referrer broadcast. It reads the "referrer" extra, picks one of
 * two Analytics tracking IDs from a bundle-ID check, and sends an app-view hit carrying campaign
 * fields taken from the referrer. Then it passes the same intent on to the library's
 * CampaignTrackingReceiver. getReferrerMapFromUri turns the parsed referrer into those fields, and
 * any exception inside onReceive is caught and only logged.
 */
package com.ea.game.tetrisblitzapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	private static final String SCREEN_LABEL = "Home Screen";
	private static final String GA_TRACKING_ID_NA = "UA-XXXXXXXX-1";
	private static final String GA_TRACKING_ID_ROW = "UA-XXXXXXXX-2";
	private static final String GA_TRACKING_NAME = "install_tracking";
	
	private static final String CAMPAIGN_SOURCE_PARAM = "utm_source"; // Campaign source ID analytics parameter

    /**
     * While this is false, LogInfo writes nothing, so every diagnostic in this class is silent.
     */
    private static final boolean LOG_INFO_ENABLED = false;
    private static final String  LOG_TAG          = "===== InstallReferrerReceiver::";
    private static void LogInfo(String message) {
        if(LOG_INFO_ENABLED) {Log.i(LOG_TAG, message);}
    }
	
	// ===========================================================
	// onReceive
	// ===========================================================

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogInfo("onReceive");
				 
		// A null action makes equals throw here; the catch below then ends processing without
		// forwarding the intent.
		try {
			// Make sure intent is the install referrer broadcast
			if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				LogInfo("intent action != INSTALL_REFERRER");
			} else {
				
				Bundle bundleOfExtras = intent.getExtras();
				if(bundleOfExtras == null) {
					LogInfo("extras == null");
				} else {
					String referrerString = bundleOfExtras.getString("referrer");
					LogInfo("referrer='" + referrerString + "'");
					
					// The NA ID is used when the utility reports the NA bundle ID, and the other
					// ID in every other case.
					String GA_TRACKING_ID = Utilities.IsTetrisBundleIDForNA(context) ? GA_TRACKING_ID_NA : GA_TRACKING_ID_ROW;
					LogInfo("tracking id '" + GA_TRACKING_ID + "'");
					
					// Enable debug messages
					GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
					
					// Create Google Analytics tracker.
					Tracker tracker = GoogleAnalytics.getInstance(context).getTracker(GA_TRACKING_NAME, GA_TRACKING_ID);
					
					// Set custom dimension.
					tracker.set("&cd", SCREEN_LABEL);
	
					// Builds a campaign hit from install referrer url.
			        Uri uri = Uri.parse(referrerString);  
										
					if(uri == null) {
						LogInfo("uri == null");
					} else {		
						LogInfo("uri='" + uri + "'");
						
					    // The referrer fields are merged into an app-view hit; when the referrer
					    // matches none of the recognized shapes the map is empty and a plain app
					    // view is sent.
					    MapBuilder paramMap = MapBuilder.createAppView();
				        tracker.send(paramMap.setAll(getReferrerMapFromUri(uri)).build());
					}
					
					// Pass the broadcast on to the campaign tracking receiver
			        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
			        // This forwarding runs even when the parsed URI was null, so the library's own
			        // campaign handling still gets the broadcast.
			        receiver.onReceive(context, intent);
				}
			}
	    } catch (Exception e) {
	    	LogInfo("exception: " + e.getMessage());
	    	LogInfo(Log.getStackTraceString(e));
	    }
	}
	
  
	// ===========================================================
	// getReferrerMapFromUri
	// ===========================================================

    Map<String, String> getReferrerMapFromUri(Uri uri) {		        
		MapBuilder paramMap = new MapBuilder();
        if(uri == null) {
            LogInfo("getReferrerMapFromUri 0");
        } else if(uri.toString().indexOf(CAMPAIGN_SOURCE_PARAM) != -1) {
        	LogInfo("getReferrerMapFromUri 1: '" + uri.toString() + "'");
        	paramMap.setCampaignParamsFromUrl(uri.toString());
        } else if(uri.getAuthority() != null) { 			
        	LogInfo("getReferrerMapFromUri 2: '" + uri.getAuthority() + "'");
	        paramMap.set("&cm", "referral");
	        paramMap.set("&cs", uri.getAuthority());
        }		        
        return paramMap.build();
	}
}
