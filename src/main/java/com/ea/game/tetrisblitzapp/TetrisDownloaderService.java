/*
 * Supplies the game's values to the expansion downloader: the base DownloaderService asks for the
 * licensing public key, a fixed salt and the alarm receiver class through these three overrides.
 */
package com.ea.game.tetrisblitzapp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the game's expansion files once the licence check allows it.
 */
public class TetrisDownloaderService extends DownloaderService
{
	/**
	 * Built once; getSALT returns this same array object on every call.
	 */
	private static final byte[] SALT = new byte[] { 17, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getPublicKey()
	{
		return TetrisPublicKey.BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		return TetrisAlarmReceiver.class.getName();
	}
}
