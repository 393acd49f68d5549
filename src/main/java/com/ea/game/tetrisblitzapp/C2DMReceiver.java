/*
 * Customises the base push-message receiver in three ways. Notifications are posted only for adult
 * users, with a fixed notification icon and an app-launch extra. Each incoming message first
 * reloads the user's language code from shared preferences into a static field. Payload extraction
 * uses that stored code to pick the URL-encoded extra whose key starts with "eamobile-message" and
 * ends with the language code.
 */
package com.ea.game.tetrisblitzapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ea.tetrisblitz_na.R;

import java.net.URLDecoder;

public class C2DMReceiver extends com.ea.blast.C2DMReceiver
{
    static final String TAG = "C2DMReceiver easpexample";
    
	/**
	 * Shared by all receiver instances, and replaced each time HandleMessage runs; ExtractPayload
	 * reads the last stored value.
	 */
	static String langStr = "en";
	
    @Override
    protected void GenerateNotification( Context aContext, int aIconID, String aTitle, String aMessage, Intent aNotificationIntent, int aNotificationID, String aNotificationTag ) 
    {
    	// notifications are only shown to adult users
    	TetrisBlitzAppActivity staticMe = TetrisBlitzAppActivity.staticMe;
		// When the user is not an adult, nothing is posted; otherwise the caller's aIconID is
		// ignored in favour of the notification icon resource.
		if( TetrisBlitzAppActivity.IsAdult() )
		{
			// mark the notification intent as an app launch
	        aNotificationIntent.putExtra("app_launch", 1);    	
	        
	        super.GenerateNotification( aContext, R.drawable.icon_notification, aTitle, aMessage, aNotificationIntent, aNotificationID, aNotificationTag);	
		}
    }

    @Override
    protected void HandleMessage( Context aContext, Intent aIntent ) 
    {
    	// set local language string
    	final String PREFS_NAME = "SHARED_PREF"; 
		SharedPreferences preferences = aContext.getSharedPreferences( PREFS_NAME, 0 );
		// Mode 0 is MODE_PRIVATE, and a missing "lang_code" falls back to "en".
		langStr = preferences.getString("lang_code", "en");
		
    	super.HandleMessage( aContext, aIntent );
    }
	       
	@Override
	protected String ExtractPayload( Intent aNotificationIntent ) 
	{
		Log.d(TAG, "C2DMReceiver.ExtractPayload()...");
		
		String payloadString = "";
		
        Bundle bundle = aNotificationIntent.getExtras();
        // The first matching key wins: with langStr "en", "eamobile-message_en" matches but
        // "eamobile-message_fr" does not.
        for(String key: bundle.keySet())
        {
            if (key.startsWith("eamobile-message") && key.endsWith(langStr)) 
            {
                try 
                {
                    // A value such as "Hi%20there" decodes to "Hi there"; a null value or a decode
                    // failure is caught and leaves the payload empty.
                    payloadString = URLDecoder.decode(bundle.getString(key), "UTF-8");
                }
                catch(Exception e) {}
                break;
            }
        }

        Log.d(TAG, "...C2DMReceiver.ExtractPayload()");
        
        // if payload has no length, return null
        if( payloadString.length() == 0 )
        	payloadString = null;
		// An empty result, from no matching key or a failed decode, is returned as null.
		return payloadString;
	}

	
}
