/*
 * Keeps the activity and its ConnectivityManager in static fields and answers network queries by
 * handing the active NetworkInfo to ConnectionStatusDataNetworkTypes. Startup must run before
 * either query, since both read mConnectivity; ConnectionStatusMonitorAndroid also calls
 * getActiveDataNetworkType from its broadcast handler.
 */
package com.ea.NetworkUtil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStatusAndroid
{
	public static Activity mActivity;
	public static ConnectivityManager mConnectivity;

	//--------------------------------
	public static void Startup(Activity activity)
	{
		mActivity = activity;
		mConnectivity = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Called last, so both fields are already set when the native side starts.
		StartupNativeImpl();
	}
	
	
	//--------------------------------
	public static void Shutdown()
	{
		ShutdownNativeImpl();
	}
	
	
	
	//--------------------------------
	public static int getActiveDataNetworkType()
	{
		// getActiveNetworkInfo returns null when no network is active, which the mapping reports
		// as kDataNetworkTypeUnconnected.
		NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
		
		return ConnectionStatusDataNetworkTypes.getActiveDataNetworkTypeFromNetworkInfo(networkInfo);
	}
	
	//--------------------------------
	public static boolean isConnectedToFastNetwork()
	{
		NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
		
		return ConnectionStatusDataNetworkTypes.isConnectedFast(networkInfo);
	}
	

	////
	// JNI prototypes

	private static native void StartupNativeImpl();
	
	
	private static native void ShutdownNativeImpl();

	
}
