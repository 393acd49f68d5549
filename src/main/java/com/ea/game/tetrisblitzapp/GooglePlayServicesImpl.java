/*
 * Connects native game code to a GameHelper that handles sign-in, cloud saves and achievements.
 * Native code calls the public methods, which forward to the helper. The helper answers through
 * the GameHelperListener callbacks, and each callback calls a native method. Save data is packed
 * as two modified UTF-8 strings, gameID then saveData, and is unpacked in the same order on load.
 * The constructor creates the helper, so every later call depends on it, while Init and Shutdown
 * mark the start and end of the native side.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GooglePlayServicesImpl implements GameHelper.GameHelperListener 
{

	public static final int CLIENT_NONE      = 0x00;
	public static final int CLIENT_GAMES     = 0x01;
	public static final int CLIENT_PLUS      = 0x02;
	public static final int CLIENT_SNAPSHOT  = 0x08;
	/**
	 * 0x01 | 0x08 gives 0x09, which is games plus snapshot; CLIENT_PLUS is not included.
	 */
	public static final int CLIENT_ALL       = CLIENT_GAMES | CLIENT_SNAPSHOT;
	
	// The game helper object. This class is mainly a wrapper around this object.
    private GameHelper 	mGameHelper;
    private Activity 	mActivity;
	private static final String		LOG_TAG = "===== GooglePlayServicesImpl::";
	
	/**
	 * While this is false, LogInfo writes nothing, so the trace messages below only show in logcat
	 * when it is set to true.
	 */
	private static final boolean LOG_INFO_ENABLED = false;
	
	
	public GooglePlayServicesImpl(Activity activity, GLSurfaceView glSurfaceView) 
	{
		mActivity = activity;
		
		mGameHelper = new GameHelper(mActivity, CLIENT_ALL, glSurfaceView);
		// Passes this object as the listener, so the helper's results come back through the
		// callbacks below.
		mGameHelper.setup(this);
	}

	public void Init() 
	{
		StartupNativeGPGS();
    }
    
	/**
	 * Only tells native code to shut down; it neither signs out nor touches the helper.
	 */
	public void Shutdown() 
	{
		ShutdownNativeGPGS();
	}
    
	/**
	 * Must be forwarded from the activity's own onActivityResult so the helper receives each
	 * activity result.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		mGameHelper.onActivityResult(requestCode, responseCode, intent);
	}
	
	
	public void onStart(boolean IsFirstStart)
    {
		// Access Google Play Service API here. You will get a success result if the user
        // has already signed in, or you will get an failure result if the user has not signed in
        // either yet or not yet authorized the game.
		mGameHelper.onStart(mActivity, IsFirstStart);
    }
    
	public void onStop()
	{
		mGameHelper.onStop();
	}
	//----------------------------------------------------------------------------------
	// GameHelperListener Callbacks
	//----------------------------------------------------------------------------------
    
	@Override
	public void onSignInFailed() { LogInfo("onSignInFailed"); SignInFailedGPGS(); }
	@Override
	public void onSignInSucceeded() { LogInfo("onSignInSucceeded"); SignInSuccessedGPGS(); }

	@Override
	public void onCloudDataLoaded(int resultStatus, byte[] data)
	{
		LogInfo("onCloudDataLoaded");
		try
		{
			// Reads two strings in the order SaveData writes them, gameID then saveData. An empty
			// or truncated blob throws EOFException, which native code learns as a failed load.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			
			String gameID = dataInputStream.readUTF();
			String saveData = dataInputStream.readUTF();
			
			LoadDataSuccessedGPGS(resultStatus, gameID, saveData); 
			
		} catch(IOException e) { LoadDataFailedGPGS(resultStatus); }
	}
	
	@Override
	public void onCloudDataSaved(int resultStatus) { LogInfo("onCloudDataSaved"); SaveDataSuccessedGPGS(resultStatus); }
	
	@Override
	public void onCloudDataLoadError(int resultStatus) { LogInfo("onCloudDataLoadError"); LoadDataFailedGPGS(resultStatus); }
	
	@Override
	public void onCloudDataSaveError(int resultStatus) { LogInfo("onCloudDataSaveError"); SaveDataFailedGPGS(resultStatus); }
	
	@Override
	public void onAchievementsLoaded() { LogInfo("onAchievementsLoaded"); AchievementsLoadedGPGS(); }
	
	@Override
	public void onAchievementsLoadFailed() { LogInfo("onAchievementsLoadFailed"); AchievementsLoadFailedGPGS(); }

	private static void LogInfo(String logMessage)
	{
		if(LOG_INFO_ENABLED)
			Log.i(LOG_TAG, logMessage);
	}
	
	@Override
	public void onSignOutSucceeded()
	{
		LogInfo("onSignOutSuceeded");
		SignOutSucceeded();
	}
    
	//----------------------------------------------------------------------------------
	// Methods that can be called by native code to control Google Play Services.
	//----------------------------------------------------------------------------------
    
	public void SignIn()
	{
		mGameHelper.beginUserInitiatedSignIn();
	}
	
	public void TryAutoSignIn()
	{
		mGameHelper.TryAutoSignIn();
	}
	
	public void SignOut()
	{
		mGameHelper.signOut();
	}
	
	public boolean IsConnected()
	{
		return mGameHelper.isSignedIn();
	}
	
	/**
	 * The reader in onCloudDataLoaded depends on this order. writeUTF puts a two-byte length
	 * before each string, so a string longer than 65535 encoded bytes throws
	 * UTFDataFormatException, an IOException. In that case nothing is saved and native code hears
	 * nothing.
	 */
	public void SaveData(String gameID, String saveData)
	{
		// Format the save data
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeUTF(gameID);
			dataOutputStream.writeUTF(saveData);
			
			mGameHelper.SaveData(byteArrayOutputStream.toByteArray(), 0);
			// Reports success to native code with count 0 right after the bytes are handed to the
			// helper, without waiting for onCloudDataSaved.
			SaveDataSuccessedGPGS(0);
		} catch(IOException e) {}
	}

	public void LoadData()
	{
		LogInfo("LoadData");
		mGameHelper.LoadData(0);
	}
	
	public void LoadAchievements()
	{
		LogInfo("LoadAchievements");
		mGameHelper.LoadAchievements();
	}
	
	public void ShowAchievements()
	{
		LogInfo("ShowAchievements");
		mGameHelper.ShowAchievements();
	}
	
	public void SyncAchievement(String achievementID, int achievementValue)
	{
		LogInfo("SyncAchievement");
		mGameHelper.SyncAchievement(achievementID, achievementValue);
	}

	//----------------------------------------------------------------------------------
	// Native GPGS methods
	//----------------------------------------------------------------------------------
	
	public native void StartupNativeGPGS();
	public native void ShutdownNativeGPGS();
	public native void SignInSuccessedGPGS();
	public native void SignInFailedGPGS();
	/**
	 * SaveCount receives a status value: 0 from SaveData, or resultStatus when the call comes from
	 * onCloudDataSaved.
	 */
	public native void SaveDataSuccessedGPGS(int SaveCount);
	public native void SaveDataFailedGPGS(int statusCode);
	/**
	 * statusCode is the helper's resultStatus, and gameID and data are the two strings read back
	 * from the cloud blob.
	 */
	public native void LoadDataSuccessedGPGS(int statusCode, String gameID, String data);
	public native void LoadDataFailedGPGS(int statusCode);
	public native void AchievementsLoadedGPGS();
	public native void AchievementsLoadFailedGPGS();
	public native void SignOutSucceeded();
}
