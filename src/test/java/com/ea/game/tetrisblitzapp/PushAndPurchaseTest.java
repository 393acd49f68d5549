/*
 * Robolectric tests for the push path and the purchase bridge. TetrisBroadcastReceiver forwards a
 * GCM broadcast to TetrisGCMIntentService, whose onHandleIntent is invoked directly here. A
 * message for the device language becomes a notification or a dialog. Which one depends on whether
 * Main is in front and whether the engine says a game is playing. Registration intents end up in
 * Nimble's shared preferences or its log. The last test drives TetrisNimbleMtxJNI and checks that
 * each store action reports back through Engine.calls once the main looper runs.
 */
package com.ea.game.tetrisblitzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ea.blast.Engine;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.tetrisblitz_na.Main;
import com.google.android.gcm.GCMBaseIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndPurchaseTest
{
	/**
	 * The application shared by the service, the notification manager and the shared preferences
	 * read in these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// The GCM service's worker thread handling one intent.
	private static void handle(Intent intent) throws Exception
	{
		// onHandleIntent is protected in GCMBaseIntentService, so reflection calls it on the test
		// thread. Its work, including any picture download, is finished when handle returns.
		TetrisGCMIntentService service = Robolectric.buildService(TetrisGCMIntentService.class).create().get();
		Method onHandleIntent = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
	}

	private static Intent message(String key, String text)
	{
		// A receive intent carrying one message under a language-specific key, such as
		// eamobile-message_en.
		return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra(key, text);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gcmBroadcastStartsTheTetrisService()
	{
		Intent intent = message("eamobile-message_en", "Hi");
		new TetrisBroadcastReceiver().onReceive(app, intent);
		// The receiver starts the service with the same extras rather than handling the message
		// itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TetrisGCMIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals("Hi", started.getStringExtra("eamobile-message_en"));
	}

	@Test
	public void messagesForTheLanguageArePostedWhileTheGameIsAway() throws Exception
	{
		ActivityController<Main> main = Engine.startMain();
		// Pausing and stopping Main puts the game in the background, where messages become
		// notifications.
		main.pause().stop();

		// Only the key for the device language, en under the test's default locale, is shown; the
		// French one is dropped.
		handle(message("eamobile-message_fr", "Salut"));
		assertEquals(0, notifications().size());

		handle(message("eamobile-message_en", "Your%20lives%20are%20full"));
		Notification shown = notifications().getNotification(TetrisNotificationManager.id);
		// The text is URL-decoded, so %20 becomes a space, and it is shown as big text.
		assertEquals("Your lives are full", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void aPictureMessageGetsTheBigPictureAndAButtonPerAction() throws Exception
	{
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		try
		{
			ActivityController<Main> main = Engine.startMain();
			main.pause().stop();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
			// The Picture extra is the encoded URL of the PNG. Action is the tap target, and
			// Action1 to Action3 become buttons.
			handle(message("eamobile-message_en", "New%20season").putExtra("Picture", URLEncoder.encode(url, "UTF-8"))
					.putExtra("Action", "home").putExtra("Action1", "shop").putExtra("Action2", "play").putExtra("Action3", "tour"));
		}
		finally
		{
			// The server can stop right after handle, because the picture was fetched inside it.
			server.stop(0);
		}

		assertEquals(1, notifications().size());
		Notification shown = notifications().getAllNotifications().get(0);
		assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
		// Three buttons, one per numbered action, in their numbered order.
		assertEquals(3, shown.actions.length);
		List<String> targets = new ArrayList<String>();
		for (Notification.Action action : shown.actions)
		{
			Intent launch = shadowOf(action.actionIntent).getSavedIntent();
			// Each button's intent marks an app launch, carries a positive notification id and
			// names its target.
			assertEquals(1, launch.getIntExtra("app_launch", 0));
			assertTrue(launch.getIntExtra("notification_id", -1) > 0);
			targets.add(launch.getStringExtra("target"));
		}
		assertEquals(Arrays.asList("shop", "play", "tour"), targets);
		// Tapping it opens the game with the message's extras.
		shadowOf(app).checkActivities(true);
		shown.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), opened.getComponent().getClassName());
		// The tap target comes from Action, not from the buttons, and the text arrives decoded in
		// EXTRA_TEXT.
		assertEquals("home", opened.getStringExtra("target"));
		assertEquals("New season", opened.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aRunningGameShowsTheMessageOnceNoGameIsPlayed() throws Exception
	{
		Engine.startMain();
		// The engine's game-playing answers get one true added before the service asks.
		Engine.ShadowGame.gamePlaying.add(true);
		handle(message("eamobile-message_en", "Tournament%20starts"));

		// Entry 0 comes from starting the game. The service then asks twice whether a game is
		// playing before it shows the dialog.
		assertEquals(Arrays.asList("is game playing", "is game playing"), Engine.calls.subList(1, Engine.calls.size()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Tournament starts", shadowOf(dialog).getMessage().toString());
		// With Main in front, the message appears as a dialog and no notification is posted.
		assertEquals(0, notifications().size());
	}

	@Test
	public void registrationResultsReachNimble() throws Exception
	{
		Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		handle(new Intent(registration).putExtra("registration_id", "token-1"));
		// A registration id is stored in the nimble_push preferences, and an unregistered reply
		// removes it.
		assertEquals("token-1", app.getSharedPreferences("nimble_push", 0).getString("registration_id", null));
		handle(new Intent(registration).putExtra("unregistered", "com.ea.tetrisblitz_na"));
		assertNull(app.getSharedPreferences("nimble_push", 0).getString("registration_id", null));

		handle(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		handle(new Intent(registration).putExtra("error", "ACCOUNT_MISSING"));
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Nimble GCM");
		// SERVICE_NOT_AVAILABLE is logged as a retry; any other error is logged as a plain
		// registration error.
		assertEquals("registration will be retried: SERVICE_NOT_AVAILABLE", log.get(0).msg);
		assertEquals("registration error ACCOUNT_MISSING", log.get(1).msg);
	}

	@Test
	public void purchasesGoThroughNimble()
	{
		// Earlier tests' Main instances were never destroyed: only this one listens.
		if (TetrisNimbleMtxJNI.m_MTXReceiver != null)
		{
			LocalBroadcastManager.getInstance(app).unregisterReceiver(TetrisNimbleMtxJNI.m_MTXReceiver);
		}
		ActivityController<Main> main = Engine.startMain();
		// While Main is resumed, Nimble sees it as the current activity and reports the app as
		// running.
		assertSame(main.get(), ApplicationEnvironment.getCurrentActivity());
		assertTrue(ApplicationEnvironment.isMainApplicationRunning());
		// Drops the calls made while starting, so the list checked below holds only store results.
		Engine.calls.clear();

		// The refresh fails (no store here), and the engine still learns that it has ended.
		TetrisNimbleMtxJNI.onRefreshCatalogItems();
		// Results are posted to the main looper, so nothing is recorded until the looper idles.
		idle();
		assertEquals(Arrays.asList("catalog refreshed"), Engine.calls);

		TetrisNimbleMtxJNI.onRestorePurchases();
		idle();
		// A restore first queries the purchased items, then reports success.
		assertEquals(Arrays.asList("catalog refreshed", "purchased queried", "restored true"), Engine.calls);

		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("nimble.notification.mtx.transactionsrecovered"));
		idle();
		// A recovered-transactions broadcast makes the engine query the recovered items, recorded
		// after the three earlier calls.
		assertEquals("recovered queried", Engine.calls.get(3));

		main.pause().stop();
		// After pause and stop, Nimble no longer reports the app as running.
		assertFalse(ApplicationEnvironment.isMainApplicationRunning());
	}
}
