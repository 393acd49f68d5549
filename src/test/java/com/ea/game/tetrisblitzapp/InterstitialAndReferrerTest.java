/*
 * Robolectric tests for TetrisInterstitialAdActivity and InstallReferrerReceiver, checked through
 * the logs they write, the Activity result they set and the strings recorded in Engine.calls. Each
 * interstitial test starts the game and sets the ad ids, the post-game type and a 3000 ms
 * connection timeout. It then drives the screen's lifecycle and moves the main looper's clock by
 * hand. The stub BurstlyView answers every ad request with failedToLoad on that looper. The
 * referrer test feeds install-referrer intents straight to onReceive and reads the analytics hits
 * logged under the GAv3 tag.
 */
package com.ea.game.tetrisblitzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ea.blast.Engine;
import com.ea.tetrisblitz_na.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndReferrerTest
{
	@Before
	public void startGame()
	{
		Engine.startMain();
		// Five ids. The request logged in the first test shows the fifth one used as the publisher
		// and the second one as the zone for the post-game type.
		TetrisInterstitialAdActivity.mBurstlyIds = new String[] { "pre", "post", "launch", "offers", "publisher" };
		TetrisInterstitialAdActivity.SetInterstitialType(TetrisInterstitialAdActivity.InterstitialTypeEnum.ePostGameInterstitial);
		// The tests idle the clock around this 3000 ms: at 1500 ms the screen is still waiting,
		// and at 3500 ms it is past the timeout.
		TetrisInterstitialAdActivity.SetInterstitialConnectionTimeOutDelay(3000);
		// Drops the logs from starting the game, so that get(0) in each test is the screen's own
		// first message.
		ShadowLog.clear();
	}

	/**
	 * Returns the messages under one tag in the order they were logged.
	 */
	private static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	private static void idleFor(long millis)
	{
		// Runs every main-looper task that falls due within the given span, so delayed timeout
		// work fires without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static float textSize(Activity screen)
	{
		TextView text = (TextView) screen.findViewById(R.id.interstitialText1);
		// Dividing the pixel size by the size of one sp on this display gives the size in sp
		// whatever the density, for example 16 on the default screen and 24 on xlarge-hdpi.
		return text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, screen.getResources().getDisplayMetrics());
	}

	@Test
	public void withoutAnAdTheScreenWaitsForTheTimeoutThenCancels()
	{
		ActivityController<TetrisInterstitialAdActivity> controller = Robolectric.buildActivity(TetrisInterstitialAdActivity.class).create().start().resume();
		TetrisInterstitialAdActivity screen = controller.get();

		assertEquals(16f, textSize(screen), 0.01f);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.interstitialAdBackground).getVisibility());
		assertTrue(TetrisBlitzAppActivity.staticMe.isBurstly);
		// The stub logs "request publisher <publisher id> zone <zone id>", so this pins publisher
		// "publisher" and zone "post".
		assertEquals("request publisher publisher zone post", log("BurstlyView").get(0));

		// At 1500 ms of the 3000 ms timeout, the failed ad has not closed the screen, and the text
		// shows waiting dots.
		idleFor(1500);
		assertFalse(screen.isFinishing());
		TextView dots = (TextView) screen.findViewById(R.id.interstitialText1);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertTrue(dots.getText().toString().startsWith("."));
		// This makes 3500 ms in total, past the timeout, so the screen finishes as cancelled.
		idleFor(2000);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		// Destroying the screen clears isBurstly and leaves "interstitial destroyed" as the
		// engine's last call.
		controller.pause().stop().destroy();
		assertFalse(TetrisBlitzAppActivity.staticMe.isBurstly);
		assertEquals("interstitial destroyed", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test
	public void largeScreensUseTheFullLayoutAndOfflineCancelsAtOnce()
	{
		RuntimeEnvironment.setQualifiers("xlarge-hdpi");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen cancels during create, before start or resume.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		TetrisInterstitialAdActivity screen = Robolectric.buildActivity(TetrisInterstitialAdActivity.class).create().get();

		assertEquals(24f, textSize(screen), 0.01f);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void aLoadedAdStaysUntilClickedDismissedOrBack()
	{
		TetrisInterstitialAdActivity screen = Robolectric.buildActivity(TetrisInterstitialAdActivity.class).create().start().resume().get();
		screen.didLoad("post", true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.interstitialAdBackground).getVisibility());
		// 5000 ms is past the 3000 ms timeout, yet a loaded ad keeps the screen open.
		idleFor(5000);
		assertFalse(screen.isFinishing());
		screen.adNetworkWasClicked("post");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		screen = Robolectric.buildActivity(TetrisInterstitialAdActivity.class).create().start().resume().get();
		screen.didLoad("post", true);
		screen.adNetworkDismissFullScreen("post");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		screen = Robolectric.buildActivity(TetrisInterstitialAdActivity.class).create().start().resume().get();
		// Cleared after the screen is built, so only the calls made from Back onward are counted.
		Engine.calls.clear();
		// Key down is consumed without closing the screen; the screen closes on key up, as
		// cancelled.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// The timeout that Back beat finishes nothing a second time.
		idleFor(5000);
		assertEquals(Arrays.asList("interstitial complete"), Engine.calls);
	}

	private static Intent referrer(String value)
	{
		// Builds an intent with the install-referrer action and the raw referrer in the "referrer"
		// extra.
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
	}

	@Test
	public void installReferrerSendsOneAppViewWithItsCampaign()
	{
		Context context = RuntimeEnvironment.getApplication();
		InstallReferrerReceiver receiver = new InstallReferrerReceiver();

		// Each utm_ field maps to one hit key: source to &cs, medium to &cm, campaign to &cn, term
		// to &ck and content to &cc. The hit is an appview of "Home Screen", and a second log line
		// carries the raw campaign string.
		receiver.onReceive(context, referrer("utm_source=news&utm_medium=email&utm_campaign=spring&utm_term=blocks&utm_content=top"));
		assertEquals("hit {&cc=top, &cd=Home Screen, &ck=blocks, &cm=email, &cn=spring, &cs=news, &t=appview, &tid=UA-XXXXXXXX-1}",
				log("GAv3").get(0));
		assertEquals("campaign utm_source=news&utm_medium=email&utm_campaign=spring&utm_term=blocks&utm_content=top", log("GAv3").get(1));

		ShadowLog.clear();
		// A URL referrer becomes medium "referral", with the URL's host as the source.
		receiver.onReceive(context, referrer("http://friends.example.com/invite"));
		assertEquals("hit {&cd=Home Screen, &cm=referral, &cs=friends.example.com, &t=appview, &tid=UA-XXXXXXXX-1}", log("GAv3").get(0));

		ShadowLog.clear();
		// A missing referrer extra, a different action and an empty intent each log nothing.
		receiver.onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER"));
		receiver.onReceive(context, new Intent(Intent.ACTION_VIEW).putExtra("referrer", "utm_source=x"));
		receiver.onReceive(context, new Intent());
		assertTrue(log("GAv3").isEmpty());
	}
}
