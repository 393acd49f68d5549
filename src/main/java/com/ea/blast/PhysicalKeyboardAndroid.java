/*
 * Handles a hardware keyboard as a KeyboardAndroid. Key downs and ups are forwarded to native
 * code, and the typed character is sent on key up. System keys return false so the platform still
 * handles them; all other keys return true and are consumed. onConfigurationChanged keeps the last
 * seen hardware-keyboard and navigation states and reports only changes.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

class PhysicalKeyboardAndroid extends KeyboardAndroid
{
    //------------------------------------------------------------------------------------------------
	@Override
    int GetModuleId() 
	{
		// Identifies this keyboard to native code as the physical-keyboard module.
		return ModuleCatalog.kModuleTypeIdPhysicalKeyboard;
	}

	//------------------------------------------------------------------------------------------------
    protected boolean OnKeyDown(int keyCode, KeyEvent keyEvent) 
    {
		Log("physical keyboard OnKeyDown: " + keyCode);
		
		if (IsSystemKey(keyCode) == true)
		{
			// Auto-repeat events are skipped, so native code sees one down per press; the two
			// branches differ only in their return value.
			if (keyEvent.getRepeatCount() == 0)
			{
				boolean alt = keyEvent.isAltPressed();
				NativeOnKeyDown(keyCode, alt);
			}
			
			// Returning false leaves the key to the platform after native code has seen it.
			return false;
		}
		else
		{
			if (keyEvent.getRepeatCount() == 0)
			{
				boolean alt = keyEvent.isAltPressed();
				NativeOnKeyDown(keyCode, alt);
			}
			
			return true;
	    }
    }
    
    //------------------------------------------------------------------------------------------------
    protected boolean OnKeyUp(int keyCode, KeyEvent keyEvent) 
    {
		Log("physical keyboard OnKeyUp: " + keyCode);
		
		if (IsSystemKey(keyCode) == true)
		{
			boolean alt = keyEvent.isAltPressed();
			// Key ups are always forwarded; there is no repeat check on release.
			NativeOnKeyUp(keyCode, alt);
			
			return false;
		}
		else
		{
	    	boolean alt = keyEvent.isAltPressed();
	    	NativeOnKeyUp(keyCode, alt);
	    	
	    	// If the key pressed is capable of generating 
	    	// a text input, we should also send the character
	    	// to the native layer.
	    	int ch = keyEvent.getUnicodeChar();
	    	
	    	if(ch != 0)
	    	{
		    	NativeOnCharacter(ch);	
	    	}
		
			return true;
		}
    }
	
    //------------------------------------------------------------------------------------------------
	protected void onConfigurationChanged(Configuration newConfig)
	{
		// For physical keyboard, detect keyboard hardKeyboardHidden/Exposed states
		if(mPhysicalKeyboardVisibility != newConfig.hardKeyboardHidden)
		{
			// An undefined state matches neither case, so nothing is reported, but the state is
			// still stored below.
			switch(newConfig.hardKeyboardHidden)
			{
			case Configuration.HARDKEYBOARDHIDDEN_NO:
				NativeOnKeyboardVisibilityChanged(true);
				break;
			
			case Configuration.HARDKEYBOARDHIDDEN_YES:
				NativeOnKeyboardVisibilityChanged(false);
				break;
			
			default:
				// Do nothing.
			}
			// Storing the new value, even an undefined one, means a later return to a defined
			// state is reported again.
			mPhysicalKeyboardVisibility = newConfig.hardKeyboardHidden;
		}
		
		// Detect navigation hidden/exposed states
		if(mNavigationVisibility != newConfig.navigationHidden)
		{
			// Follows the same pattern as the keyboard check, this time for the navigation
			// control's hidden or exposed state.
			switch(newConfig.navigationHidden)
			{
			case Configuration.NAVIGATIONHIDDEN_NO:
				NativeOnNavigationVisibilityChanged(true);
				break;
			
			case Configuration.NAVIGATIONHIDDEN_YES:
				NativeOnNavigationVisibilityChanged(false);
				break;
			
			default:
				// Do nothing.
			}
			mNavigationVisibility = newConfig.navigationHidden;
		}
	}
	
    private static void Log(String message)
	{
	}
	
	/**
	 * Both start as UNDEFINED, so the first configuration with a defined state always triggers a
	 * report.
	 */
	private int mPhysicalKeyboardVisibility = Configuration.HARDKEYBOARDHIDDEN_UNDEFINED;  
	private int mNavigationVisibility = Configuration.NAVIGATIONHIDDEN_UNDEFINED;

	private final static boolean DEBUG_LOG_ENABLED = false;
	private final static String DEBUG_LOG_TAG = "EAMCore/PhysicalKeyboard";
}
