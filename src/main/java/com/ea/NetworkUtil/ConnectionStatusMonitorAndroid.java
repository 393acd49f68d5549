/*
 * Watches connectivity broadcasts and tells native code whenever the active network type, as
 * computed by ConnectionStatusAndroid, differs from the last one seen. Startup stores the activity
 * in this class's own static field, which the constructor needs in order to register for
 * CONNECTIVITY_ACTION. ConnectionStatusAndroid.Startup must also have run, because onReceive reads
 * its ConnectivityManager. pauseMonitor and resumeMonitor unregister and re-register the same
 * instance, and destroy unregisters it for good.
 */
package com.ea.NetworkUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectionStatusMonitorAndroid extends BroadcastReceiver
{
	////
	// Member Variables
	public int mOldActiveDataNetworkType = -1;
	
	public static Activity mActivity;
	public static ConnectivityManager mConnectivity;

	////
	// JNI prototypes
	public native boolean onActiveDataNetworkTypeChanged(int dataNetworkType);
	private static native void StartupNativeImpl();
	private static native void ShutdownNativeImpl();
	
	//--------------------------------
	public static void Startup(Activity activity)
	{
		mActivity = activity;
		mConnectivity = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		StartupNativeImpl();
	}
	
	//--------------------------------
	public static void Shutdown()
	{
		ShutdownNativeImpl();
	}
	
	
	
	////////
	// Public methods

	ConnectionStatusMonitorAndroid()
	{
		// First register our interest in connection status changes.
		mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	//--------------------------------
	public void destroy()
	{
		try
		{
			// Swallowing the exception lets destroy follow pauseMonitor or run twice.
			mActivity.unregisterReceiver(this);
		}
		catch (IllegalArgumentException e)
		{
			// Ignored, occurs if receiver is already unregistered.
		}
	}

	//--------------------------------
	public void pauseMonitor() 
	{
		Log.e("ConnectionStatusMonitorAndroid.pauseMonitor", "Pause Monitor");
		// Unlike destroy, this lets the IllegalArgumentException for an unregistered receiver
		// escape, so calls must alternate with resumeMonitor.
		mActivity.unregisterReceiver(this);
	}
	
	//--------------------------------
	public void resumeMonitor() 
	{
		Log.e("ConnectionStatusMonitorAndroid.resumeMonitor", "Resuming Monitor");
		mActivity.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}


	////////
	// BroadcastReceiver base class methods

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent == null)
		{
			Log.e("ConnectionStatusMonitorAndroid.onReceive", "****** intent is null");
		}
		
		String action = intent.getAction();
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			int activeDataNetworkType = ConnectionStatusAndroid.getActiveDataNetworkType();
			
			// The stored type starts at -1, which matches no code, so the first broadcast always
			// reports, e.g. Wi-Fi as 3; later broadcasts that leave the type unchanged are
			// dropped.
			if(mOldActiveDataNetworkType != activeDataNetworkType)
			{
				// Data network type has changed.
				Log.i("ConnectionStatusMonitorAndroid.onReceive", "Connectivity Changed to: " + ConnectionStatusDataNetworkTypes.dataNetworkTypeToString(activeDataNetworkType));
				// Recorded before the native callback, so the stored type is already current while
				// native code runs.
				mOldActiveDataNetworkType = activeDataNetworkType;
				onActiveDataNetworkTypeChanged(activeDataNetworkType);
			}
		}
	}

}
