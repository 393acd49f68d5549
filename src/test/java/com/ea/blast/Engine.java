/*
 * Replaces the game's native engine entry points with Robolectric shadows so that each call
 * becomes one line of text in a shared list. Tests can then assert the exact order of those calls.
 * startMain first resets the static state that earlier tests may have left behind, then builds
 * Main through create, start and resume. Tests then compare Engine.calls, or its tail after the
 * first entry, with the lines they expect. A few shadows also answer back to the game: IsAdult
 * reads adult, isGamePlaying takes answers from the gamePlaying queue, and the NFC callback
 * returns text.
 */
package com.ea.blast;

import android.content.Intent;
import android.view.KeyEvent;

import com.ea.NetworkUtil.ConnectionStatusMonitorAndroid;
import com.ea.game.tetrisblitzapp.TetrisBlitzAppActivity;
import com.ea.game.tetrisblitzapp.TetrisInterstitialAdActivity;
import com.ea.game.tetrisblitzapp.TetrisNimbleMtxJNI;
import com.ea.nimble.mtx.NimbleMTX;

import com.ea.tetrisblitz_na.Main;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' view of the native engine: shadows of the com.ea classes record each engine call they
 * see as one line in {@link #calls}. robolectric.properties gives every test all of them.
 */
public class Engine
{
	/**
	 * Static, so it outlives any single activity; startMain clears it, and tests read and clear it
	 * directly.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void record(String call)
	{
		// Appends under the list's own monitor so that calls arriving from more than one thread
		// don't interleave inside the ArrayList.
		synchronized (calls)
		{
			calls.add(call);
		}
	}

	/** Main as the launcher starts it: created, started and resumed; never destroyed (System.exit). */
	public static ActivityController<Main> startMain()
	{
		// These MainActivity statics would otherwise carry a previous test's activity and queued
		// NFC data into this start.
		MainActivity.activityExists = false;
		MainActivity.mPendingNFCList.clear();
		// Cleared before the build so the start itself is recorded; StartTest's lifecycle test
		// expects "resume" as the first entry.
		calls.clear();
		// Some NotificationTest cases set this to false; without the reset they would leak that
		// into later tests.
		ShadowGame.adult = true;
		// Stops at resume; nothing destroys the activity, so tests drive pause, stop and restart
		// through the returned controller.
		return Robolectric.buildActivity(Main.class).create().start().resume();
	}

	@Implements(MainActivity.class)
	public static class ShadowMainActivity extends ShadowActivity
	{
		@Implementation protected void NativeOnPause() { record("pause"); }
		/**
		 * hasFocus is ignored, so every resume records the same line.
		 */
		@Implementation protected void NativeOnResume(boolean hasFocus) { record("resume"); }
		@Implementation protected void NativeOnStop() { record("stop"); }
		@Implementation protected void NativeOnBackPressed() { record("back"); }
		@Implementation protected void NativeOnOrientationChanged() { record("orientation"); }
	}

	@Implements(TetrisBlitzAppActivity.class)
	public static class ShadowGame extends ShadowMainActivity
	{
		/**
		 * Read by IsAdult; when false, pushed messages are not shown as notifications.
		 */
		public static boolean adult = true;

		@Implementation protected static boolean IsAdult() { return adult; }
		@Implementation protected void InterstitialDestroyed() { record("interstitial destroyed"); }
		@Implementation protected void OBBDownloaded() { record("obb downloaded"); }

		@Implementation
		protected void onNetworkRequestComplete(long listener, String response, int code) { record("request " + listener + " " + code + " " + response); }

		@Implementation
		protected void onNetworkFileRequestComplete(long listener, int code, String response, int bytes, String info)
		{
			// The response string is left out of the line; only the listener, code, byte count and
			// info are kept.
			record("file " + listener + " " + code + " " + bytes + " " + info);
		}

		@Implementation
		protected void onNetworkFileRequestUpdated(long listener, int bytes, int total, String info) { record("progress " + bytes); }

		/** The engine's answers to isGamePlaying, in turn; false once they run out. */
		public static final java.util.Deque<Boolean> gamePlaying = new java.util.concurrent.ConcurrentLinkedDeque<Boolean>();

		@Implementation
		protected static boolean isGamePlaying()
		{
			// The query is recorded before the answer is taken. For example, with [true, false]
			// queued, three calls return true, false and then false once the queue is empty.
			record("is game playing");
			Boolean answer = gamePlaying.poll();
			// poll returns null on an empty deque, which this turns into false.
			return answer != null && answer;
		}
	}

	@Implements(LocalNotificationReceiver.class)
	public static class ShadowLocalNotificationReceiver extends ShadowBroadcastReceiver
	{
		@Implementation
		protected static void NativeOnLocalNotification(Intent intent, String alertBody) { record("local " + alertBody); }

		@Implementation
		protected static void NativeOnPendingLocalNotification(Intent intent, String alertBody, int notificationId, int configFlag)
		{
			record("pending local " + alertBody);
		}
	}

	@Implements(C2DMReceiver.class)
	public static class ShadowC2DMReceiver extends ShadowBroadcastReceiver
	{
		/**
		 * registrationId goes into the line as given, for example "registered abc".
		 */
		@Implementation protected static void NativeOnRegistered(String registrationId) { record("registered " + registrationId); }
		@Implementation protected static void NativeOnUnregistered() { record("unregistered"); }
		@Implementation protected static void NativeOnRegistrationError(String error) { record("registration error " + error); }
		@Implementation protected static void NativeOnMessage(Intent intent, String message) { record("message " + message); }
		@Implementation
		protected static void NativeOnPendingMessage(Intent intent, String message, int iconId, int payloadSize)
		{
			record("pending message " + message);
		}
	}

	@Implements(TouchSurfaceAndroid.class)
	public static class ShadowTouchSurface
	{
		@Implementation
		protected static void NativeOnPointerEvent(int msgId, int moduleId, int pointerId, float x, float y)
		{
			// The floats print in Java's default form, so a touch at (1, 2) reads "1.0,2.0".
			record("pointer " + msgId + " " + moduleId + " " + pointerId + " " + x + "," + y);
		}
	}

	@Implements(MouseAndroid.class)
	public static class ShadowMouse
	{
		@Implementation
		protected static void NativeOnMouseEvent(int msgId, int moduleId, int button, int xDelta, int yDelta, float x, float y)
		{
			// The module id and the x and y deltas are left out of the line.
			record("mouse " + msgId + " " + button + " " + x + "," + y);
		}
	}

	@Implements(KeyboardAndroid.class)
	public static class ShadowKeyboard
	{
		@Implementation protected void NativeOnKeyDown(int keyCode, boolean alt) { record("keydown " + keyCode); }
		@Implementation protected void NativeOnKeyUp(int keyCode, boolean alt) { record("keyup " + keyCode); }
		/**
		 * The cast makes the line show the letter itself, for example "char a", rather than its
		 * code.
		 */
		@Implementation protected void NativeOnCharacter(int character) { record("char " + (char) character); }
	}

	@Implements(GameControllerGenericAndroid.class)
	public static class ShadowGameController
	{
		/**
		 * deviceId is dropped; only the key code is recorded.
		 */
		@Implementation protected void NativeOnButtonDown(int deviceId, int keyCode) { record("button down " + keyCode); }
		@Implementation protected void NativeOnButtonUp(int deviceId, int keyCode) { record("button up " + keyCode); }
	}

	@Implements(TetrisNimbleMtxJNI.class)
	public static class ShadowNimbleJNI
	{
		/**
		 * Does nothing and records nothing.
		 */
		@Implementation protected static void initJNI() { }
		@Implementation protected static void refreshCatalogFinishedCallback() { record("catalog refreshed"); }
		@Implementation protected static void restorePurchasedTransactionsCallback(boolean ok) { record("restored " + ok); }
	}

	/** Watches the purchase queries; the billing stand-in has nothing bought either way. */
	@Implements(NimbleMTX.class)
	public static class ShadowMTX
	{
		/**
		 * Each call returns a new empty list, so nothing a caller adds to one list shows up in the
		 * next.
		 */
		@Implementation protected List<String> getPurchasedTransactions() { record("purchased queried"); return new ArrayList<String>(); }
		@Implementation protected List<String> getRecoveredTransactions() { record("recovered queried"); return new ArrayList<String>(); }
	}

	@Implements(TetrisInterstitialAdActivity.class)
	public static class ShadowInterstitial extends ShadowActivity
	{
		@Implementation protected static void OnInterstitialComplete() { record("interstitial complete"); }
	}

	@Implements(AccelerometerAndroidDelegate.class)
	public static class ShadowAccelerometer
	{
		/**
		 * Records all three axes in x y z order.
		 */
		@Implementation protected void NativeOnAcceleration(float x, float y, float z) { record("acceleration " + x + " " + y + " " + z); }
	}

	@Implements(LocationManagerAndroid.class)
	public static class ShadowLocation
	{
		@Implementation
		protected static void NativeOnLocationChanged(double latitude, double longitude, float accuracy)
		{
			// Recorded as "location <latitude> <longitude> <accuracy>".
			record("location " + latitude + " " + longitude + " " + accuracy);
		}
	}

	@Implements(NearFieldCommunicationAndroid.class)
	public static class ShadowNFC
	{
		/** What the engine hands over to send. */
		public static String text = "";

		/**
		 * userData is ignored; a test sets text to control what the game gets.
		 */
		@Implementation protected String cbNFCProximityTX(int userData) { return text; }
	}

	@Implements(ConnectionStatusMonitorAndroid.class)
	public static class ShadowConnectionMonitor extends ShadowBroadcastReceiver
	{
		@Implementation
		protected boolean onActiveDataNetworkTypeChanged(int type)
		{
			// Records the type and always reports it as handled.
			record("network type " + type);
			return true;
		}
	}

	public static KeyEvent key(int action, int keyCode, int repeat, int source)
	{
		// Down time and event time are 0; meta state, scan code and flags are 0; the device id is
		// -1. repeat lets StartTest send a repeated key-down.
		return new KeyEvent(0, 0, action, keyCode, repeat, 0, -1, 0, 0, source);
	}
}
