/*
 * Abstract base for the keyboard classes. Each subclass supplies its module id, and all of them
 * reach native code through the key, character and visibility calls declared here. IsSystemKey
 * tells a subclass which keys must still go on to the platform after native code has seen them.
 */
package com.ea.blast;

import android.view.KeyEvent;

/**
 * Base of the keyboards: the native calls they share and the keys the platform keeps handling.
 */
abstract class KeyboardAndroid
{
	abstract int GetModuleId();

	//------------------------------------------------------------------------------------------------
	// Keys the platform must still handle after native code has seen them. Back is not one: the
	// activity must track it, so that its key-up reaches onBackPressed.
	boolean IsSystemKey(int keyCode)
	{
		// Every key not listed, including Back and all character keys, falls to false.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
			return true;
		default:
			return false;
		}
	}

	/**
	 * These are non-static native methods, so each call also passes the keyboard object itself to
	 * native code.
	 */
	native void NativeOnKeyDown(int keyCode, boolean alt);
	native void NativeOnKeyUp(int keyCode, boolean alt);
	native void NativeOnCharacter(int character);
	native void NativeOnKeyboardVisibilityChanged(boolean visible);
	native void NativeOnNavigationVisibilityChanged(boolean visible);
}
