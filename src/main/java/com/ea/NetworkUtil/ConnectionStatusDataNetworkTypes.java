/*
 * Turns an Android NetworkInfo into the integer network-type codes and names used by native code,
 * and classifies a connection as fast or slow. The two checks are independent: the type mapping
 * ignores whether the network is connected, while the speed check requires isConnected and then
 * judges by type and mobile subtype.
 */
package com.ea.NetworkUtil;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class ConnectionStatusDataNetworkTypes
{
	//////
	// Constants

	static final int kDataNetworkTypeUnimplemented = 0;
	/**
	 * getActiveDataNetworkTypeFromNetworkInfo returns these codes and
	 * ConnectionStatusMonitorAndroid forwards them to native code; the mapping below never
	 * produces kDataNetworkTypeUnimplemented.
	 */
	static final int kDataNetworkTypeUnconnected = 1;
	static final int kDataNetworkTypeCellular = 2;
	static final int kDataNetworkTypeWifi = 3;
	static final int kDataNetworkTypeWiMax = 4;
	
	
	//--------------------------------
	public static int getActiveDataNetworkTypeFromNetworkInfo(NetworkInfo networkInfo)
	{
		// This default covers a null NetworkInfo and any type not matched below, such as Ethernet
		// or Bluetooth.
		int activeDataNetworkType = kDataNetworkTypeUnconnected;
		
		if(networkInfo != null)
		{
			if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				activeDataNetworkType = kDataNetworkTypeCellular;
			}
			else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				activeDataNetworkType = kDataNetworkTypeWifi;
			}
			// TYPE_WIMAX requires at least SDK level 8.
			else if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) && (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX))
			{
				activeDataNetworkType = kDataNetworkTypeWiMax;
			}
		}
		
		return activeDataNetworkType;
	}
	
	//--------------------------------
	public static boolean isConnectedFast(NetworkInfo networkInfo)
	{
	    // Null or not-yet-connected info always counts as slow; e.g. a Wi-Fi network that is still
	    // connecting gives false here, though isConnectionFast(TYPE_WIFI, ...) alone would be
	    // true.
	    return (networkInfo != null && networkInfo.isConnected() 
	            && isConnectionFast(networkInfo.getType(),networkInfo.getSubtype()));
	}
	
	
	//--------------------------------
	public static String dataNetworkTypeToString(int dataNetworkType)
	{
		String dataNetworkTypeString;
		
		// Each name is the constant's own identifier, used in log output; values outside 0 to 4
		// fall to the default.
		switch(dataNetworkType)
		{
		case kDataNetworkTypeUnimplemented:
			dataNetworkTypeString = "kDataNetworkTypeUnimplemented";
			break;
		case kDataNetworkTypeUnconnected:
			dataNetworkTypeString = "kDataNetworkTypeUnconnected";
			break;
		case kDataNetworkTypeCellular:
			dataNetworkTypeString = "kDataNetworkTypeCellular";
			break;
		case kDataNetworkTypeWifi:
			dataNetworkTypeString = "kDataNetworkTypeWifi";
			break;
		case kDataNetworkTypeWiMax:
			dataNetworkTypeString = "kDataNetworkTypeWiMax";
			break;
		default:
			dataNetworkTypeString = "";
			break;
		}

		return dataNetworkTypeString;
	}
	
	// Wifi counts as fast; mobile connections are classified by their subtype.
    public static boolean isConnectionFast(int type, int subType){
        // Wi-Fi is fast whatever its subtype; every type other than Wi-Fi or mobile, WiMAX
        // included, is slow.
        if(type == ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type == ConnectivityManager.TYPE_MOBILE){
            // Worked example: TYPE_MOBILE with NETWORK_TYPE_EDGE gives false, with
            // NETWORK_TYPE_LTE gives true, and an unlisted subtype such as NETWORK_TYPE_UNKNOWN
            // gives false.
            switch(subType){
            // These 2G subtypes count as slow.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            // These 3G and newer subtypes count as fast.
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;
             }
        }else{
            return false;
        }
    }
	
}
