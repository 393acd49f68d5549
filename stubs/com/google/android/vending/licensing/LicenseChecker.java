/*
 * Stand-in for the licence verification library (com.google.android.vending.licensing, not served
 * by any registry). The licence server cannot be reached from here, and this stand-in for it
 * refuses every check: the callback always gets dontAllow(Policy.NOT_LICENSED).
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		// This stub calls the callback at once on the caller's thread, unlike the library, which
		// answers later on its own handler thread.
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
