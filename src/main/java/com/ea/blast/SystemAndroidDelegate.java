/*
 * Reports device, build and application facts as strings or counts, and opens URLs through the
 * main activity. Field initializers read MainActivity.instance and its package manager before the
 * constructor body runs, so that instance must already exist when this object is built. The
 * constructor then caches the app's package info and checks once whether InputDevice can be
 * loaded. The input-device counters read that flag and report zero when it is false. Other
 * hardware counts come from package-manager feature checks, and floating-point support comes from
 * scanning /proc/cpuinfo.
 */
package com.ea.blast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Locale;

public class SystemAndroidDelegate
{
	SystemAndroidDelegate()
	{
		try
		{
			// Flags of 0 ask for no extra package details; if the lookup throws, mPackageInfo
			// stays null.
			mPackageInfo = mPackageManager.getPackageInfo( mMainActivity.getPackageName(), 0 );
		}
		catch ( Exception e ){}
		
		try
		{
			// Loading the class by name tests whether it exists on this platform without referring
			// to it directly; the flag is set only if loading succeeds.
			Class.forName( kInputDeviceStr );
			kClass_InputDevice = true;
		}
		catch ( Exception e ){}
	}

	public String GetPlatformVersion() { return android.os.Build.VERSION.RELEASE; }
	public String GetApiLevel() { return android.os.Build.VERSION.SDK; }

	public String GetApplicationVersion() { return mPackageInfo.versionName; }
	public int GetApplicationVersionCode() { return mPackageInfo.versionCode; }

	public String GetDeviceName() { return android.os.Build.DEVICE; }
	public String GetDeviceModel() { return android.os.Build.MODEL; }
	public String GetFirmware() { return android.os.Build.ID; }
	public String GetManufacturer() { return android.os.Build.MANUFACTURER; }
	
	public String GetChipset()
	{
		// No chipset lookup is made, so callers always get an empty string.
		String chipset = "";
		
		return chipset;
	}
	
	public String GetLocale() { return Locale.getDefault().toString(); }
	public String GetLanguage() { return Locale.getDefault().getLanguage(); }
	public String GetProcessorArchitecture() { return android.os.Build.CPU_ABI + " " + android.os.Build.CPU_ABI2; }
	
	public String GetHardwareFloatingPointSupport()
	{ 
		String fpSupport = "false";

		try
		{
			// read /proc/cpuinfo without dipping down into C
			
			BufferedInputStream cpuInputStream = new BufferedInputStream( new FileInputStream( "/proc/cpuinfo" ) );
			
			// The file is read in 512-byte chunks, and each chunk is appended before matching, so
			// a Features line split across two reads still matches once its second part arrives.
			byte[] bytes = new byte[512];
	
			// scan the text read so far, chunk by chunk, for a VFP entry in the Features line
			String cpuInfo = "";
			int count;
			while ( ( count = cpuInputStream.read( bytes ) ) != -1 )
			{
				cpuInfo += new String(bytes, 0, count);
				// matches() must cover the whole text. [\s\S]* spans newlines, while ".*" keeps
				// "Features" and "vfp" on one line.
				if ( cpuInfo.matches( "[\\s\\S]*Features.*vfp(v3)?[\\s\\S]*" ) )
				{
					// The result is never reset once set, so an exception after a match still
					// returns "true", while one before any match leaves "false".
					fpSupport = "true";
				}
			}
			
			cpuInputStream.close();
		}
		catch ( Exception e )
		{
		}
		
		return fpSupport;
	}

	public int GetAccelerometerCount() { return mPackageManager.hasSystemFeature( "android.hardware.sensor.accelerometer" ) ? 1 : 0; }
	public int GetCompassCount() { return mPackageManager.hasSystemFeature( "android.hardware.sensor.compass" ) ? 1 : 0; }
	public int GetGyroscopeCount() { return mPackageManager.hasSystemFeature( "android.hardware.sensor.gyroscope" ) ? 1 : 0; }
	
	public int GetVibratorCount()
	{
 		Vibrator vib = (Vibrator) mMainActivity.getSystemService( Context.VIBRATOR_SERVICE );
 		
 		// Vibrator.hasVibrator is called by reflection only from Honeycomb on; older releases and
 		// any reflection failure report one vibrator.
 		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
 		{
			try
			{ 
				return (Boolean) vib.getClass().getMethod( "hasVibrator" ).invoke( vib ) ? 1 : 0; 
			}
			catch ( Exception e ){ return 1; }
 		}
 		else
 		{
 			return 1;
 		}
	}
	
	public int GetTouchPadCount()
	{
		int count = 0;

		if ( kClass_InputDevice )
		{
			// Ids whose device comes back null are skipped, and a device counts only if its source
			// mask contains every touchpad bit.
			for ( int id : InputDevice.getDeviceIds() )
			{
				InputDevice device = InputDevice.getDevice( id );
				if ( device != null && ( device.getSources() & InputDevice.SOURCE_TOUCHPAD ) == InputDevice.SOURCE_TOUCHPAD )
					++count;
			}
		}
		
		return count;
	}
	
	public int GetTouchScreenCount()
	{
		int count = 0;
		
		if ( kClass_InputDevice )
		{
			for ( int id : InputDevice.getDeviceIds() )
			{
				InputDevice device = InputDevice.getDevice(id);
				// Both the pointer class bit and the touchscreen bits must be present; a device
				// with only some of them is not counted.
				if ( device != null && ( device.getSources() & ( InputDevice.SOURCE_CLASS_POINTER | InputDevice.SOURCE_TOUCHSCREEN ) ) == ( InputDevice.SOURCE_CLASS_POINTER | InputDevice.SOURCE_TOUCHSCREEN ) )
					++count;
			}
		}
		
		return count;
	}
	
	public int GetTrackBallCount()
	{	
		int count = 0;

		if ( kClass_InputDevice )
		{
			for ( int id : InputDevice.getDeviceIds() )
			{
				InputDevice device = InputDevice.getDevice(id);
				// As with touch screens, a trackball counts only when both masks are fully set in
				// its sources.
				if ( device != null && ( device.getSources() & ( InputDevice.SOURCE_TRACKBALL | InputDevice.SOURCE_CLASS_TRACKBALL ) ) == ( InputDevice.SOURCE_TRACKBALL | InputDevice.SOURCE_CLASS_TRACKBALL ) )
					++count;
			}
		}
		
		return count;
	}
	
	public int GetCameraCount()
	{
		int cameraCount = 0;

		// The result ranges from 0 to 2, one for each of the two camera features; for example, a
		// phone declaring both reports 2.
		if( mPackageManager.hasSystemFeature( "android.hardware.camera" ) )
		{
			++cameraCount;
		}
		
		if( mPackageManager.hasSystemFeature( "android.hardware.camera.front" ) )
		{
			++cameraCount;
		}

		return cameraCount; 
	}
	
	public int GetMicrophoneCount() { return mPackageManager.hasSystemFeature( "android.hardware.microphone" ) ? 1 : 0; }
	
	public boolean IntentView( String url )
	{
		try
		{
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
			// Only ActivityNotFoundException becomes false; any other exception from parsing or
			// starting reaches the caller.
			mMainActivity.startActivity( intent );
			return true;
		}
		catch ( ActivityNotFoundException e )
		{
			return false;
		}
	}
	
	
	private PackageInfo mPackageInfo;
	private final MainActivity mMainActivity = MainActivity.instance;
	private final PackageManager mPackageManager = mMainActivity.getPackageManager();
	
	private final TelephonyManager mTelephonyManager = (TelephonyManager) mMainActivity.getSystemService( Context.TELEPHONY_SERVICE );
	
	private static final String kInputDeviceStr = "android.view.InputDevice";
	/**
	 * Set by the constructor's class-loading check and read by the three input-device counters.
	 */
	private boolean kClass_InputDevice = false;
}
