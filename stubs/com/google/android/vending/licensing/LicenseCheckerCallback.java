/*
 * Stand-in for the licence verification library (com.google.android.vending.licensing, not served
 * by any registry): how a licence check answers.
 */
package com.google.android.vending.licensing;

/**
 * Unlike the library, declares no ERROR_ codes for applicationError.
 */
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
