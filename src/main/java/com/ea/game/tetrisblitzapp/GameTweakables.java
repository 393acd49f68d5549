/*
 * Groups fixed app settings: a pair of credential strings and integer timing constants for the
 * fail wait, the skip-button delay and the no-Wi-Fi screen, the last two named as milliseconds.
 */
package com.ea.game.tetrisblitzapp;

public final class GameTweakables
{
	public static final class TapJoyIDs
	{
	    public static final String kTapJoyApplicationID         = "YOUR_TAPJOY_APP_ID";
	    public static final String kTapJoyApplicationSecretKey	= "YOUR_TAPJOY_SECRET_KEY";
	}

	public static final class Constants
	{
		public static final int kWaitForFailDuration = 3000;
		public static final int kShowSkipButtonDelay = 3000;
	    public static final int kNoWifiScreenDurationInMilliseconds = 8000;
	    public static final int kNoWifiScreenIntervalDurationInMilliseconds = 1000;
	    public static final int kNoWifiScreenText2Time = 4000;        
	}
}
