/*
 * Provides the game-services calls the app expects, but every method body is empty; IsConnected
 * always returns false, so any caller checking the connection sees a signed-out state.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;

public class AmazonGameServices 
{
	public AmazonGameServices(Activity activity) 
	{
	}

	public void Init() 
	{
    }
    
    public void SignIn()
    {
    }
	
	public void SignOut()
	{
	}
	
	public void SaveData(String gameID, String saveData)
	{
	    
	}

	public void LoadData()
	{
	}
	
	public boolean IsConnected()
	{
		return false;
	}
	
	public void Shutdown()
	{
	}
	
	public void onPause()
	{
	}
    
	public void onResume()
	{
	}


	public void onCloudDataSaved()
	{
	}

	public void onCloudDataSaveError()
	{
	}

	
}
