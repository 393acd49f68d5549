/*
 * Robolectric tests for the web, video and splash screens and for the static Utilities helpers.
 * The web and video screens read their address from a static sUrl, which must be set before the
 * activity is built. The tests then drive those screens through their lifecycle and listeners
 * using Robolectric shadows. The Utilities tests change display qualifiers, network, storage and
 * Build fields between calls. The splash test draws into a canvas of a given size to see which
 * image is chosen.
 */
package com.ea.game.tetrisblitzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ea.blast.Engine;
import com.ea.tetrisblitz_na.Main;
import com.ea.tetrisblitz_na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void webScreenShowsThePageAndOneCustomView()
	{
		// Set before building, because the screen loads this address while it starts.
		TetrisWebActivity.sUrl = "http://127.0.0.1/news";
		TetrisWebActivity screen = Robolectric.buildActivity(TetrisWebActivity.class).create().start().resume().get();
		TetrisWebActivity.TBWebView web = screen.mTBWebView;
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		assertFalse(web.getSettings().getSavePassword());
		FrameLayout content = (FrameLayout) ((ViewGroup) web.getParent());
		assertEquals(R.id.main_content, content.getId());
		// The full-screen frame is a sibling of main_content, reached through their shared parent.
		FrameLayout fullScreen = (FrameLayout) ((View) content.getParent()).findViewById(R.id.fullscreen_custom_content);

		shadowOf(web).setCanGoBack(true);
		// Back goes back in the page history when it can, and the key is consumed.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		final boolean[] refused = { false, false };
		View video = new View(screen);
		// The first custom view fills the full-screen frame and makes it visible. Its callback
		// stays uncalled while the view is shown.
		chrome.onShowCustomView(video, () -> refused[0] = true);
		assertSame(video, fullScreen.getChildAt(0));
		assertEquals(View.VISIBLE, fullScreen.getVisibility());
		// A second custom view, offered while one is already shown, is refused at once through its
		// own callback, leaving a single child.
		chrome.onShowCustomView(new View(screen), () -> refused[1] = true);
		assertFalse(refused[0]);
		assertTrue(refused[1]);
		assertEquals(1, fullScreen.getChildCount());

		// Hiding calls the first view's callback, empties the frame and closes the screen.
		chrome.onHideCustomView();
		assertTrue(refused[0]);
		assertEquals(0, fullScreen.getChildCount());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void videoScreenResumesWhereItPausedAndClosesAtTheEnd()
	{
		TetrisVideoActivity.sUrl = "http://127.0.0.1/intro.mp4";
		ActivityController<TetrisVideoActivity> controller = Robolectric.buildActivity(TetrisVideoActivity.class).create().start().resume();
		TetrisVideoActivity screen = controller.get();
		VideoView video = (VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView player = shadowOf(video);
		assertEquals("http://127.0.0.1/intro.mp4", player.getVideoURIString());
		// The video starts as soon as the screen resumes.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		video.seekTo(4000);
		// Pausing saves the position and pauses playback. The seek to 0 that follows checks that
		// resume seeks back to the saved 4000 ms instead of keeping the view's current position.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		video.seekTo(0);
		controller.resume();
		assertEquals(4000, video.getCurrentPosition());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		// Reaching the end of the video closes the screen.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(TetrisVideoActivity.class).create().start().resume().get();
		assertTrue(shadowOf((VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
				.getOnErrorListener().onError(null, 1, 0));
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(TetrisVideoActivity.class).create().start().resume().get();
		// As with the interstitial, Back is consumed on key down and closes the screen on key up.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	private static Activity screenOf(String qualifiers)
	{
		// Qualifiers apply to activities created afterwards, so a fresh activity is built for each
		// call.
		RuntimeEnvironment.setQualifiers(qualifiers);
		return Robolectric.buildActivity(Activity.class).create().get();
	}

	@Test
	public void screenClassesComeFromDensityAndSize()
	{
		// Both size and density decide the class: normal counts as small at mdpi, while small does
		// not count as small at hdpi.
		assertTrue(Utilities.IsAndroidSmallScreen(screenOf("normal-mdpi")));
		assertTrue(Utilities.IsAndroidSmallScreen(screenOf("small-ldpi")));
		assertFalse(Utilities.IsAndroidSmallScreen(screenOf("small-hdpi")));
		// Normal is not xlarge at hdpi but is at xhdpi; large is xlarge at mdpi but not at ldpi;
		// xlarge is xlarge even at ldpi.
		assertFalse(Utilities.IsAndroidXLargeScreen(screenOf("normal-hdpi")));
		assertTrue(Utilities.IsAndroidXLargeScreen(screenOf("normal-xhdpi")));
		assertTrue(Utilities.IsAndroidXLargeScreen(screenOf("large-mdpi")));
		assertFalse(Utilities.IsAndroidXLargeScreen(screenOf("large-ldpi")));
		assertTrue(Utilities.IsAndroidXLargeScreen(screenOf("xlarge-ldpi")));
		// A dense normal screen is not a tablet, while a large mdpi screen is.
		assertFalse(Utilities.IsTablet(screenOf("normal-xxhdpi")));
		assertTrue(Utilities.IsTablet(screenOf("large-mdpi")));
	}

	@Test
	public void deviceUtilities()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// IsOnline follows the active network info, and null means offline.
		assertTrue(Utilities.IsOnline(activity));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(Utilities.IsOnline(activity));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = Environment.getExternalStorageDirectory();
		// Registers 100 blocks in total, 30 free and 20 available to apps. Each size is a block
		// count times the block size, and the available size uses 20, not 30.
		ShadowStatFs.registerStats(external, 100, 30, 20);
		long blockSize = new StatFs(external.getPath()).getBlockSize();
		assertEquals(100 * blockSize, Utilities.getTotalExternalMemorySize());
		assertEquals(20 * blockSize, Utilities.getAvailableExternalMemorySize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// An unmounted card gives -1 for both sizes.
		assertEquals(-1, Utilities.getAvailableExternalMemorySize());
		assertEquals(-1, Utilities.getTotalExternalMemorySize());

		// Returns the lowercase hex of the MD5 digest, including for the empty string.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utilities.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utilities.md5(""));

		assertTrue(Utilities.IsTetrisBundleIDForNA(activity));
		// Amazon with model KFTT counts as a Kindle of neither the first nor the second
		// generation, and the NA bundle check then fails.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		assertTrue(Utilities.isKindle());
		assertFalse(Utilities.isKindleGen1());
		assertFalse(Utilities.isKindleGen2());
		assertFalse(Utilities.IsTetrisBundleIDForNA(activity));
		// The model "Kindle Fire" counts as the first generation.
		ShadowBuild.setModel("Kindle Fire");
		assertTrue(Utilities.isKindleGen1());
		ShadowBuild.setManufacturer("Other");
		assertFalse(Utilities.isKindle());
	}

	// What the splash screen draws on a canvas of that size.
	private static String splashDrawing(Main main, int width, int height)
	{
		// Child 1 of the frame is the splash screen. It is laid out at the given size before
		// drawing, so it chooses its image for that size.
		View splash = main.mFrameLayout.getChildAt(1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		splash.layout(0, 0, width, height);
		splash.draw(canvas);
		// The shadow canvas describes what was drawn, naming bitmaps by their resource.
		return shadowOf(canvas).getDescription();
	}

	@Test
	public void splashScreenPicksThePhoneOrTabletImageAndCloses()
	{
		Main main = Engine.startMain().get();
		// At 1200 by 1600, the tablet image is drawn.
		assertTrue(splashDrawing(main, 1200, 1600).contains("drawable/splash_screen_tab"));
		// The trailing " at " rules out splash_screen_tab, so this proves the phone image is used
		// at 1080 by 1920.
		assertTrue(splashDrawing(main, 1080, 1920).contains("drawable/splash_screen at "));

		main.mSplashScreen.CloseSplashScreen();
		// Closing removes the splash, leaving one child in the frame.
		assertEquals(1, main.mFrameLayout.getChildCount());
	}
}
