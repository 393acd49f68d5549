/*
 * Routes rewarded-video and offerwall requests from static entry points to a single adapter object
 * chosen at startup, and declares the native callbacks that carry ad events back. onCreate must
 * store the Activity before startup, because startup(int) does nothing without it and each adapter
 * is built with it. Every static forwarder does nothing, or returns false, while the adapter
 * reference is null, which is before startup and after onDestroy. The underscore methods here are
 * empty defaults for adapters to override, and user data is parsed into a map that the adapter
 * reads.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.StringTokenizer;

public class RewardVideoInterface
{

    /**
     * Shared by all adapters; onCreate sets it, and startup hands it to the adapter constructor.
     */
    protected static Activity m_pActivity;
    /**
     * Tag for Android log calls; it stays unset until an adapter assigns it, as the IronSource
     * constructor does.
     */
    protected static String   LOG_TAG;

    private static boolean    LOG_INFO_ENABLED  = false;
    private static boolean    LOG_ERROR_ENABLED = true;

    static final String USERDATA_USER_NAME                     = "USERDATA_USER_NAME";
    static final String USERDATA_USER_CONSENT                  = "USERDATA_USER_CONSENT";
    static final String USERDATA_USER_AGE                      = "USERDATA_USER_AGE";
    static final String USERDATA_USER_LANGUAGE                 = "USERDATA_USER_LANGUAGE";
    static final String USERDATA_USER_TAGFORCHILDDIRECTEDTREATMENT = "USERDATA_USER_TAGFORCHILDDIRECTEDTREATMENT";
    static final String USERDATA_USER_TAGFORNPA                = "USERDATA_USER_TAGFORNPA";
    static final String USERDATA_APP_KEY                       = "USERDATA_APP_KEY";

    /**
     * Key/value map of one adapter, built again from nothing on each _setUserData call and read
     * later, for example by the IronSource _init.
     */
    protected HashMap<String, String> m_mUserData;

    /**
     * Order matters: startup(int) picks a value by its ordinal, so 0 is EIronSource and 1 is
     * EGoogleMediaAds.
     */
    enum RewardVideoAdapter
    {
        EIronSource,
        EGoogleMediaAds
    }

    enum User
    {
        TAG_FOR_CHILD_UNSPECIFIED,
        TAG_FOR_CHILD_TRUE,
        TAG_FOR_CHILD_FALSE
    }
    /**
     * Stays UNSPECIFIED only until the first _setUserData call, which always sets TRUE or FALSE.
     */
    protected User m_eTagForChildDirectedTreatment = User.TAG_FOR_CHILD_UNSPECIFIED;

    /**
     * The one active adapter; every static forwarder checks it for null.
     */
    private static RewardVideoInterface m_pRewardVideoInterfaceImpl;
    /**
     * Last string passed to setUserData. startup does not pass it on to a newly made adapter, so
     * user data must be set after startup to reach it.
     */
    private static String m_sUserData;

    public static void onCreate( Activity pActivity )
    {
        m_pActivity = pActivity;
    }

    public static void startup( int iRewardVideoAdapter )
    {
        logInfo( "Ads::Java::RewardVideoAdapter::startup : iRewardVideoAdapter = " + iRewardVideoAdapter );
        if( m_pActivity != null )
        {
            // An index outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException; with
            // two values, 2 already fails.
            RewardVideoAdapter eRewardVideoAdapter = RewardVideoAdapter.values()[ iRewardVideoAdapter ];

            logInfo( "Ads::Java::RewardVideoAdapter::startup : eRewardVideoAdapter = " + eRewardVideoAdapter );

            startup( eRewardVideoAdapter );
        }
    }

    public static void startup( RewardVideoAdapter eRewardVideoAdapter )
    {
        logInfo( "Ads::Java::RewardVideoAdapter::startup with Activity : eRewardVideoAdapter = " + eRewardVideoAdapter );
        // Each call builds a new adapter and replaces any earlier one without calling its
        // _destroy.
        switch( eRewardVideoAdapter )
        {
            case EIronSource:
                m_pRewardVideoInterfaceImpl = new RewardVideoIronSourceImpl( m_pActivity );
                break;

            case EGoogleMediaAds:
                m_pRewardVideoInterfaceImpl = new RewardVideoGMAImpl( m_pActivity );
                break;
        }
    }

    public static void onResume()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._resume();
        }
    }

    public static void onPause()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._pause();
        }
    }

    public static void onDestroy()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._destroy();
            m_pRewardVideoInterfaceImpl = null;
        }
    }

    public static void setUserData( String sUserData )
    {
        logInfo( "Ads::Java::RewardVideoAdapter::setUserData = " + sUserData );
        m_sUserData = sUserData;
        if( m_pRewardVideoInterfaceImpl != null )
        {
            // The map is parsed only when an adapter exists; the raw string is kept in m_sUserData
            // either way.
            m_pRewardVideoInterfaceImpl._setUserData( m_sUserData );
        }
    }

    public static void showRewardedVideo()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._showRewardedVideo( );
        }
    }

    public static void showRewardedVideo( String sPlacementName )
    {
        logInfo( "Ads::Java::RewardVideoAdapter::showRewardedVideo() = " + sPlacementName );
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._showRewardedVideo( sPlacementName );
        }
    }

    public static void init()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._init();
        }
    }

    public static boolean isRewardVideoAvailable()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            return m_pRewardVideoInterfaceImpl._isRewardVideoAvailable();
        }
        return false;
    }

    public static boolean isOfferWallEnabled()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
           return m_pRewardVideoInterfaceImpl._isOfferWallEnabled();
        }
        return false;
    }

    public static void showOfferWall()
    {
        if( m_pRewardVideoInterfaceImpl != null )
        {
            m_pRewardVideoInterfaceImpl._showOfferWall();
        }
    }

    protected void _resume()
    {
    }

    protected void _pause()
    {
    }

    protected void _destroy()
    {
    }

    protected void _init()
    {
    }

    protected boolean _isRewardVideoAvailable()
    {
        return false;
    }

    protected void _showRewardedVideo()
    {
    }

    protected void _showRewardedVideo( String sPlacementName )
    {
    }

    protected void _showOfferWall()
    {
    }

    protected boolean _isOfferWallEnabled()
    {
        return false;
    }

    /**
     * Parses sUserData into m_mUserData. A null string throws on length(), while an empty one
     * yields a map holding only the language entry, which is always overwritten with "en" after
     * parsing.
     */
    private void _setUserData( String sUserData )
    {
        if( m_mUserData != null )
        {
            m_mUserData = null;
        }
        m_mUserData = new HashMap<>(7);
        m_mUserData.clear();

        // Entries are "ID:value" pairs separated by ';'; skip parsing when empty
        if( sUserData.length() > 0 ) {
            // Example: "USERDATA_USER_AGE:25;USERDATA_APP_KEY:k1" yields two entries.
            // StringTokenizer skips empty tokens, so extra ';' between pairs does no harm.
            StringTokenizer pTokenizerUserData = new StringTokenizer(sUserData, ";");
            while (pTokenizerUserData.hasMoreTokens()) {
                String sID = pTokenizerUserData.nextToken();

                StringTokenizer pTokenizerID = new StringTokenizer(sID, ":");
                // A pair without a value, such as "USERDATA_USER_NAME" or "X:", adds nothing. In
                // "A:b:c" only b is kept, and a repeated ID keeps its last value.
                if (pTokenizerID.hasMoreTokens()) {
                    sID = pTokenizerID.nextToken();
                    if (pTokenizerID.hasMoreTokens()) {
                        String sValue = pTokenizerID.nextToken();
                        m_mUserData.put( sID, sValue );
                        logInfo( "Ads::Java::RewardVideoAdapter::_setUserData ==> sID[" + sID + "] = " + sValue );
                    }
                }
            }
        }

        //USERDATA_USER_LANGUAGE hardcoded
        m_mUserData.put( USERDATA_USER_LANGUAGE, "en" );

        // parseBoolean is true only for "true" in any letter case; a missing key gives null and so
        // false, which means absence maps to TAG_FOR_CHILD_FALSE.
        boolean bKidsAppTreatmentIndicator = Boolean.parseBoolean( m_mUserData.get( USERDATA_USER_TAGFORCHILDDIRECTEDTREATMENT ) );
        // Writes through the static adapter reference, which is the object setUserData called this
        // method on.
        m_pRewardVideoInterfaceImpl.m_eTagForChildDirectedTreatment = bKidsAppTreatmentIndicator ? User.TAG_FOR_CHILD_TRUE : User.TAG_FOR_CHILD_FALSE;
    }
/******************************************
* Logging system
******************************************/
    protected static void logInfo( String sMessage )
    {
        if( RewardVideoInterface.LOG_INFO_ENABLED )
        {
            Log.i( LOG_TAG, sMessage );
        }
    }

    protected void logError( String sMessage )
    {
        if( RewardVideoInterface.LOG_ERROR_ENABLED )
        {
            Log.e( LOG_TAG, sMessage );
        }
    }

    protected void logError( String sMessage, Exception exception )
    {
        if( RewardVideoInterface.LOG_ERROR_ENABLED )
        {
            Log.e( LOG_TAG, sMessage, exception );
        }
    }

/******************************************
* Native functions
******************************************/
// RewardedVideoListener
    protected static native void nativeOnRewardedVideoAdShowFailed( String sMsg );
    /**
     * Implemented in native code. The IronSource adapter's listeners call these to pass SDK events
     * on, with reward data given as placement name, reward name and amount.
     */
    protected static native void nativeOnRewardedVideoAdOpened();
    protected static native void nativeOnRewardedVideoAdClosed();
    protected static native void nativeOnRewardedVideoAvailabilityChanged( boolean bStatus );
    protected static native void nativeOnRewardedVideoAdStarted();
    protected static native void nativeOnRewardedVideoAdEnded();
    protected static native void nativeOnRewardedVideoAdRewarded( String sPlacementName, String sRewardName, int iRewardAmount );
    protected static native void nativeOnRewardedVideoAdClicked( String sPlacementName, String sRewardName, int iRewardAmount );

// Offerwall
    protected static native void nativeOnOfferwallOpened();
    protected static native void nativeOnOfferwallShowFailed( String sError );
    /**
     * Passes the credit counts on unchanged; the IronSource listener returns true after calling
     * it.
     */
    protected static native void nativeOnOfferwallAdCredited( int iCredits, int iTotalCredits, boolean bTotalCreditsFlag );
    protected static native void nativeOnGetOfferwallCreditsFailed( String sError );
    protected static native void nativeOnOfferwallClosed();
    protected static native void nativeOnOfferwallAvailable(boolean available);

}
