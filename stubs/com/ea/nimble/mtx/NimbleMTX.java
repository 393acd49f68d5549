/*
 * Stand-in for EA's Nimble SDK (not served by any registry), a billing service: no store can be
 * reached here and nothing is ever bought. A catalog refresh finishes failed, a restore finishes
 * with no transaction; both are announced by Nimble's local broadcasts.
 */
package com.ea.nimble.mtx;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ea.nimble.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.List;

public class NimbleMTX implements INimbleMTX
{
	public static final String NOTIFICATION_REFRESH_CATALOG_FINISHED = "nimble.notification.mtx.refreshcatalogfinished";
	public static final String NOTIFICATION_RESTORE_FINISHED = "nimble.notification.mtx.restorepurchasedtransactionsfinished";
	// The error code of a store that cannot be reached.
	public static final String ERROR_STORE_UNAVAILABLE = "10001";

	private static final NimbleMTX sComponent = new NimbleMTX();

	public static INimbleMTX getComponent()
	{
		return sComponent;
	}

	private static void announce(Intent intent)
	{
		LocalBroadcastManager.getInstance(ApplicationEnvironment.getComponent().getApplicationContext()).sendBroadcast(intent);
	}

	public void refreshAvailableCatalogItems()
	{
		announce(new Intent(NOTIFICATION_REFRESH_CATALOG_FINISHED).putExtra("result", "0").putExtra("error", ERROR_STORE_UNAVAILABLE));
	}

	public void restorePurchasedTransactions()
	{
		announce(new Intent(NOTIFICATION_RESTORE_FINISHED).putExtra("result", "1"));
	}

	public List<String> getPurchasedTransactions()
	{
		return new ArrayList<String>();
	}

	public List<String> getRecoveredTransactions()
	{
		return new ArrayList<String>();
	}
}
