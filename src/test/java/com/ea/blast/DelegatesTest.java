/*
 * Robolectric tests of the Java delegates the engine calls: accelerometer, message box, system
 * facts, view layout, NFC and location. Most tests start Main through Engine.startMain; the NFC
 * test builds it from a launch intent. Each test then drives a delegate directly and checks the
 * result either on shadowed system services or in Engine.calls, the list of strings the Engine
 * helper records. idle() runs posted main-looper work, so changes a delegate applies on the UI
 * thread are asserted only after it.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.ea.tetrisblitz_na.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class DelegatesTest
{
	private static void idle()
	{
		// Runs every task already queued on the main looper; delegate methods that post work to
		// the UI thread take effect only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accelerometerRegistersAtItsRateAndReportsEvents()
	{
		Main main = Engine.startMain().get();
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		AccelerometerAndroidDelegate delegate = new AccelerometerAndroidDelegate();

		// Setting the rate while disabled must not register a listener.
		delegate.SetUpdateFrequency(SensorManager.SENSOR_DELAY_GAME);
		assertFalse(shadowSensors.hasListener(delegate));
		delegate.SetEnabled(true);
		// Enabling registers the delegate for the one accelerometer added above.
		assertTrue(shadowSensors.hasListener(delegate, accelerometer));
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 1f, 2f, 9.5f }).build());
		// The three values arrive as one recorded engine call, in order, with floats in Java's
		// default formatting.
		assertEquals("acceleration 1.0 2.0 9.5", Engine.calls.get(Engine.calls.size() - 1));

		// Changing the rate while enabled leaves the delegate registered. The test checks only
		// that a listener is present, not the new rate.
		delegate.SetUpdateFrequency(SensorManager.SENSOR_DELAY_UI);
		assertTrue(shadowSensors.hasListener(delegate, accelerometer));
		delegate.SetEnabled(false);
		// Disabling removes every registration of the delegate.
		assertFalse(shadowSensors.hasListener(delegate));
	}

	// Plays the engine's thread: JavaMessageBox blocks it until a button is clicked.
	private static int messageBox(int clickedButton, boolean pauseInstead, ActivityController<Main> main) throws Exception
	{
		// Clears earlier dialogs, so getLatestAlertDialog can only return the one this call opens.
		ShadowAlertDialog.reset();
		// JavaMessageBox blocks its caller until the dialog is answered. It therefore runs on a
		// separate single thread, while this thread keeps running main-looper tasks so the dialog
		// can be created.
		ExecutorService engineThread = Executors.newSingleThreadExecutor();
		Future<Integer> result = engineThread.submit(() ->
				new MessageBoxDelegate().JavaMessageBox("Quit the game?", "Tetris", 0, 3, "Yes", "Later", "No"));
		AlertDialog dialog = null;
		// Polls up to 200 times at 10 ms, about two seconds in all, running looper tasks each
		// round. A dialog still null after that makes the title check below throw.
		for (int i = 0; i < 200 && dialog == null; i++)
		{
			Thread.sleep(10);
			idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("Tetris", shadowOf(dialog).getTitle().toString());
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		// The dialog cannot be dismissed with Back; only a button click or an activity pause ends
		// it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// Pausing the activity instead of clicking must also release the blocked thread; the test
		// expects -1 for that case.
		if (pauseInstead)
		{
			main.pause();
		}
		else
		{
			dialog.getButton(clickedButton).performClick();
			idle();
		}
		// Blocks until JavaMessageBox has returned on the engine thread.
		int clicked = result.get();
		engineThread.shutdown();
		return clicked;
	}

	@Test
	public void messageBoxReturnsTheClickedButton() throws Exception
	{
		ActivityController<Main> main = Engine.startMain();
		// Positive, neutral and negative map to 0, 1 and 2, matching the order in which Yes, Later
		// and No were passed.
		assertEquals(0, messageBox(DialogInterface.BUTTON_POSITIVE, false, main));
		assertEquals(1, messageBox(DialogInterface.BUTTON_NEUTRAL, false, main));
		assertEquals(2, messageBox(DialogInterface.BUTTON_NEGATIVE, false, main));
		// The button argument is unused on the pause path; only the pause decides the result.
		assertEquals(-1, messageBox(0, true, main));

		// The activity paused above is resumed before the next call.
		main.resume();
		// Called on the test thread, which Robolectric runs as the main thread. Here the call must
		// return -2 instead of blocking.
		assertEquals(-2, new MessageBoxDelegate().JavaMessageBox("On the UI thread", "Tetris", 0, 1, "OK", null, null));
	}

	@Test
	public void deviceFactsComeFromTheSystemAndTheManifest()
	{
		Main main = Engine.startMain().get();
		// The feature flags set here drive the counts below: one accelerometer, no gyroscope, and
		// two cameras from the back and front camera flags.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, false);
		SystemAndroidDelegate system = new SystemAndroidDelegate();

		// These exact values come from the test build's configuration. GetApiLevel returns a
		// String, not an int.
		assertEquals("7.0.0", system.GetApplicationVersion());
		assertEquals(700, system.GetApplicationVersionCode());
		assertEquals(android.os.Build.VERSION.RELEASE, system.GetPlatformVersion());
		assertEquals("35", system.GetApiLevel());
		assertEquals(android.os.Build.MODEL, system.GetDeviceModel());
		assertEquals(Locale.getDefault().toString(), system.GetLocale());
		assertEquals(Locale.getDefault().getLanguage(), system.GetLanguage());
		assertEquals(1, system.GetAccelerometerCount());
		assertEquals(0, system.GetGyroscopeCount());
		assertEquals(2, system.GetCameraCount());

		// With activity checking on, starting an intent that nothing resolves throws in
		// Robolectric. IntentView must therefore report false for the second URL rather than fail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Only this exact VIEW intent resolves, to the fake browser entry.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.example.com")), browser);
		assertTrue(system.IntentView("http://www.example.com"));
		assertFalse(system.IntentView("nothing://handles.this"));
	}

	@Test
	public void viewFramesAndStates()
	{
		Main main = Engine.startMain().get();
		RelativeLayout layout = main.mRelativeLayout;
		View view = new View(main);
		layout.addView(view);
		ViewAndroidDelegate delegate = new ViewAndroidDelegate();

		// The arguments become left and top margins of 10 and 20 and a size of 100 by 50. They are
		// visible only after idle, so the delegate applies them through a posted task.
		delegate.SetViewFrame(1, view, 10, 20, 100, 50, false);
		idle();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(100, params.width);
		assertEquals(50, params.height);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);

		// With the last argument true, the width becomes MATCH_PARENT whatever size was passed.
		delegate.SetViewFrame(1, view, 10, 20, 100, 50, true);
		idle();
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
		// The parent is laid out at 300 by 200. The test then expects MATCH_PARENT height for a
		// frame of exactly that size, passed with false and an offset of 5.
		layout.layout(0, 0, 300, 200);
		delegate.SetViewFrame(1, view, 5, 5, 300, 200, false);
		idle();
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);

		// State 0 hides the view with INVISIBLE, not GONE, and 1 shows it. Both take effect at
		// once, without idle.
		delegate.SetViewState(view, 0);
		assertEquals(View.INVISIBLE, view.getVisibility());
		delegate.SetViewState(view, 1);
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	private static NdefMessage text(String payload)
	{
		return new NdefMessage(new NdefRecord[] { NdefRecord.createMime("text/plain", payload.getBytes()) });
	}

	@Test
	public void nfcMessagesOfTheLaunchIntentReachTheEngineOldestFirst()
	{
		// Resets MainActivity's static NFC state, which earlier tests in the same JVM may have
		// left, so the launch intent's two messages are the only ones queued.
		MainActivity.activityExists = false;
		MainActivity.mPendingNFCList.clear();
		Intent launch = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { text("first"), text("second") });
		Main main = Robolectric.buildActivity(Main.class, launch).create().start().resume().get();
		// The test expects the activity's intent to be null after start-up, with both messages
		// queued for GetPendingNFC.
		assertNull(main.getIntent());
		// A beamed message of the app's own type is sent to Main.
		Intent beamed = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
		// Resolution goes through the manifest's intent filters for the text/plain type.
		assertEquals(Main.class.getName(), main.getPackageManager().resolveActivity(beamed, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

		NearFieldCommunicationAndroid nfc = new NearFieldCommunicationAndroid();
		// Messages come out first in, first out, followed by null once the queue is empty.
		assertEquals("first", nfc.GetPendingNFC());
		assertEquals("second", nfc.GetPendingNFC());
		assertNull(nfc.GetPendingNFC());
		// Both IsAvailable and Init are expected to be false in this test environment.
		assertFalse(nfc.IsAvailable());
		assertFalse(nfc.Init());

		// An empty text yields no message at all.
		Engine.ShadowNFC.text = "";
		assertNull(nfc.createNdefMessage(null));
		Engine.ShadowNFC.text = "score:42";
		NdefRecord[] records = nfc.createNdefMessage(null).getRecords();
		// Two records: the text as a text/plain MIME record, then a second whose payload is the
		// package name. EnableAAR(false) drops that second record.
		assertEquals(2, records.length);
		assertEquals("text/plain", records[0].toMimeType());
		assertArrayEquals("score:42".getBytes(), records[0].getPayload());
		assertEquals("com.ea.tetrisblitz_na", new String(records[1].getPayload()));
		nfc.EnableAAR(false);
		assertEquals(1, nfc.createNdefMessage(null).getRecords().length);
	}

	@Test
	public void locationFollowsItsProviderAndOptions()
	{
		Main main = Engine.startMain().get();
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager locations = shadowOf(manager);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationManagerAndroid location = new LocationManagerAndroid();
		// Replaces the package's declared permissions through the shadow; with only coarse
		// location listed, access is still reported as granted.
		PackageInfo packageInfo = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
		packageInfo.requestedPermissions = new String[] { "android.permission.ACCESS_COARSE_LOCATION" };
		assertTrue(location.IsAccessGranted());

		// A period and distance set while disabled register nothing.
		location.SetMinPeriodMs(5000);
		location.SetMinDistance(10);
		idle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());

		// With the network provider off and GPS on, enabling registers on GPS with an interval of
		// 5000 ms and a distance of 10 m.
		location.SetEnabled(true);
		idle();
		assertEquals(Arrays.asList(location), locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
		assertEquals(5000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(10f, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0f);

		// Changing the period while enabled replaces the request instead of adding one: there is
		// still a single request, now at 1000 ms.
		location.SetMinPeriodMs(1000);
		idle();
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(1000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(-73.5);
		fix.setAccuracy(8f);
		// Calling onLocationChanged directly sends latitude, longitude and accuracy to the engine,
		// in that order.
		location.onLocationChanged(fix);
		assertEquals("location 45.5 -73.5 8.0", Engine.calls.get(Engine.calls.size() - 1));

		// GPS goes away while the network provider comes back: updates move to the best provider.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(Arrays.asList(location), locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));

		// Disabling drops the registration on every provider.
		location.SetEnabled(false);
		idle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withEveryProviderOffTheListenerWaitsOnItsProvider()
	{
		Main main = Engine.startMain().get();
		ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		// The passive provider is off too, so no provider at all is enabled.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER })
		{
			locations.setProviderEnabled(provider, false);
		}
		LocationManagerAndroid location = new LocationManagerAndroid();

		location.SetEnabled(true);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs at most 20 tasks one at a time. A delegate that kept re-posting itself would leave
		// the looper busy and fail the isIdle check instead of hanging the test.
		for (int task = 0; task < 20 && !looper.isIdle(); task++)
		{
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
		// Even with every provider off, the delegate ends up registered, as the only listener.
		assertEquals(Arrays.asList(location), locations.getLocationUpdateListeners());
	}
}
