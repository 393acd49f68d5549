/*
 * Robolectric tests for ConnectionStatusAndroid and ConnectionStatusMonitorAndroid against a
 * shadowed ConnectivityManager. The first test sets the active network to several type and subtype
 * pairs and asserts the reported type and whether it counts as fast. The second feeds the monitor
 * connectivity broadcasts and checks, through the strings the Engine helper records in
 * Engine.calls, that a repeated network reports nothing new. Both tests start Main through
 * Engine.startMain and pass it to Startup before any query.
 */
package com.ea.NetworkUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ea.blast.Engine;
import com.ea.tetrisblitz_na.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusTest
{
	/**
	 * Builds a connected, available NetworkInfo for the given type and subtype; the tests pass
	 * subtype 0 for Wi-Fi and WiMAX.
	 */
	private static NetworkInfo network(int type, int subType)
	{
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void activeNetworkTypeAndSpeed()
	{
		Main main = Engine.startMain().get();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectionStatusAndroid.Startup(main);

		// Each query is asserted right after the active network changes, with no broadcast in
		// between, so the status calls must read the current network every time.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals(ConnectionStatusDataNetworkTypes.kDataNetworkTypeWifi, ConnectionStatusAndroid.getActiveDataNetworkType());
		assertTrue(ConnectionStatusAndroid.isConnectedToFastNetwork());

		// LTE counts as fast, while GPRS and EDGE on the same mobile type do not, so speed depends
		// on the subtype and not only on the type.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals(ConnectionStatusDataNetworkTypes.kDataNetworkTypeCellular, ConnectionStatusAndroid.getActiveDataNetworkType());
		assertTrue(ConnectionStatusAndroid.isConnectedToFastNetwork());
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS));
		assertFalse(ConnectionStatusAndroid.isConnectedToFastNetwork());
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertFalse(ConnectionStatusAndroid.isConnectedToFastNetwork());

		// WiMAX maps to its own network type, but the test expects it not to count as fast.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIMAX, 0));
		assertEquals(ConnectionStatusDataNetworkTypes.kDataNetworkTypeWiMax, ConnectionStatusAndroid.getActiveDataNetworkType());
		assertFalse(ConnectionStatusAndroid.isConnectedToFastNetwork());

		// No active network at all maps to the unconnected type, and the test expects it not to
		// count as fast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(ConnectionStatusDataNetworkTypes.kDataNetworkTypeUnconnected, ConnectionStatusAndroid.getActiveDataNetworkType());
		assertFalse(ConnectionStatusAndroid.isConnectedToFastNetwork());
	}

	@Test
	public void theMonitorTellsTheEngineOnlyOfChanges()
	{
		Main main = Engine.startMain().get();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectionStatusAndroid.Startup(main);
		ConnectionStatusMonitorAndroid.Startup(main);
		ConnectionStatusMonitorAndroid monitor = new ConnectionStatusMonitorAndroid();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Calls recorded during start-up are dropped, so the list holds only what the three
		// broadcasts cause.
		Engine.calls.clear();

		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		monitor.onReceive(main, change);
		// A second broadcast with an unchanged network must add nothing. The assertion below
		// expects exactly two entries, Wi-Fi then cellular, from three broadcasts.
		monitor.onReceive(main, change);
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		monitor.onReceive(main, change);

		assertEquals(Arrays.asList("network type " + ConnectionStatusDataNetworkTypes.kDataNetworkTypeWifi,
				"network type " + ConnectionStatusDataNetworkTypes.kDataNetworkTypeCellular), Engine.calls);
	}
}
