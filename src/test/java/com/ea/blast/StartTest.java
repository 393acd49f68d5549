/*
 * Checks how Main starts and how platform lifecycle, touch, mouse and key events turn into native
 * engine calls. Each test starts Main through Engine.startMain, delivers events straight to the
 * activity and then compares Engine.calls with the exact lines the shadows record. Most checks
 * skip the first entry, the "resume" from startup. Return values are asserted as well, to show
 * which events the game consumes and which it leaves to the platform.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ea.game.tetrisblitzapp.TetrisBlitzAppActivity;
import com.ea.tetrisblitz_na.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsTheGameViewUnderTheSplashScreen()
	{
		Main main = Engine.startMain().get();

		// The game publishes the running activity in a static, which other code reads.
		assertSame(main, TetrisBlitzAppActivity.staticMe);
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// The frame layout is the first child of the content view.
		assertSame(main.mFrameLayout, content.getChildAt(0));
		FrameLayout frame = main.mFrameLayout;
		assertEquals(2, frame.getChildCount());
		// Inside the frame, index 0 holds a RelativeLayout that wraps the GL view. The splash
		// image is at index 1, so it is drawn on top.
		RelativeLayout relative = (RelativeLayout) frame.getChildAt(0);
		assertSame(main.mGLView, relative.getChildAt(0));
		// The package prefix is stripped, leaving the nested class name SplashScreen$ImageView.
		assertEquals("SplashScreen$ImageView", frame.getChildAt(1).getClass().getName().replaceAll(".*\\.", ""));
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The small notification icon must be a real resource, not the -1 value.
		assertTrue(main.getNotificationSmallIconId() != -1);
	}

	@Test
	public void lifecycleReachesTheEngine()
	{
		// Visible: its window tracks a pressed key, as a device's does.
		ActivityController<Main> controller = Engine.startMain().visible();
		Main main = controller.get();
		// Running and resumed means not suspended.
		assertFalse(main.IsActivitySuspended());

		controller.pause();
		assertTrue(main.IsActivitySuspended());
		controller.resume();
		assertFalse(main.IsActivitySuspended());
		controller.pause().stop();
		// Stopped is reported separately from suspended.
		assertTrue(main.IsActivityStopped());

		// A copy, so the activity's own resource configuration is left unchanged.
		Configuration config = new Configuration(main.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(config);
		// Sent twice with the same orientation, yet the expected list has only one "orientation"
		// line.
		main.onConfigurationChanged(config);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as a key-down then a key-up; between them the engine gets "back".
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(Arrays.asList("resume", "pause", "resume", "pause", "stop", "orientation",
				"keydown " + KeyEvent.KEYCODE_BACK, "back", "keyup " + KeyEvent.KEYCODE_BACK), Engine.calls);
		// The engine receives back, but the activity doesn't finish.
		assertFalse(main.isFinishing());
	}

	private static MotionEvent touch(int action, int source, float x, float y)
	{
		// Down time 0 and meta state 0; only the action, position and source change between calls.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		event.setSource(source);
		return event;
	}

	@Test
	public void touchesAndMouseBecomePointerAndMouseEvents()
	{
		Main main = Engine.startMain().get();
		int touchScreen = ModuleCatalog.kModuleTypeIdTouchScreen;

		// A touch-screen event is consumed.
		assertTrue(main.onTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, 1, 2)));
		MotionEvent move = touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 3, 4);
		// addBatch makes (5, 6) the current sample and keeps (3, 4) as history, so the engine gets
		// two moves, oldest first.
		move.addBatch(SystemClock.uptimeMillis(), 5, 6, 1, 1, 0);
		main.onTouchEvent(move);
		main.onTouchEvent(touch(MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHSCREEN, 5, 6));
		MotionEvent click = touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_MOUSE, 7, 8);
		// A full obtain is needed to set the button state to secondary, which the engine receives
		// as kMouseButtonRight.
		click = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() },
				new MotionEvent.PointerCoords[] { coords(7, 8) }, 0, MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
		main.onTouchEvent(click);
		main.onTouchEvent(touch(MotionEvent.ACTION_UP, InputDevice.SOURCE_MOUSE, 7, 8));
		// A keyboard-source motion event is consumed but reaches neither the pointer nor the mouse
		// shadow.
		assertTrue(main.onTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_KEYBOARD, 9, 9)));

		// Expected lines, in order. The release of a mouse button carries kMouseButtonNone,
		// because no button is held.
		assertEquals(Arrays.asList(
				"pointer " + TouchSurfaceAndroid.kIdRawPointerDown + " " + touchScreen + " 0 1.0,2.0",
				"pointer " + TouchSurfaceAndroid.kIdRawPointerMove + " " + touchScreen + " 0 3.0,4.0",
				"pointer " + TouchSurfaceAndroid.kIdRawPointerMove + " " + touchScreen + " 0 5.0,6.0",
				"pointer " + TouchSurfaceAndroid.kIdRawPointerUp + " " + touchScreen + " 0 5.0,6.0",
				"mouse " + MouseAndroid.kIdRawMouseDown + " " + MouseAndroid.kMouseButtonRight + " 7.0,8.0",
				"mouse " + MouseAndroid.kIdRawMouseUp + " " + MouseAndroid.kMouseButtonNone + " 7.0,8.0"),
				Engine.calls.subList(1, Engine.calls.size()));
	}

	private static MotionEvent.PointerCoords coords(float x, float y)
	{
		// The helper fills in only x and y; other axes keep their defaults.
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		return coords;
	}

	@Test
	public void keysGoToTheEngineAndSystemKeysStayWithThePlatform()
	{
		Main main = Engine.startMain().get();
		int keyboard = InputDevice.SOURCE_KEYBOARD;

		// A first press is passed on and consumed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_A, Engine.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, keyboard)));
		// A repeated press (repeat 1) is consumed but adds no keydown line.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_A, Engine.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1, keyboard)));
		// The key-up is recorded first, followed by a "char a" line for the typed letter.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_A, Engine.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, keyboard)));
		// The engine still sees the volume keys, but the false return leaves them with the
		// platform.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, Engine.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, keyboard)));
		assertFalse(main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, Engine.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0, keyboard)));

		// Once a generic controller is set, gamepad buttons are recorded as button events rather
		// than key events.
		main.SetGenericGameController(new GameControllerGenericAndroid());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, Engine.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, InputDevice.SOURCE_GAMEPAD)));
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, Engine.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, InputDevice.SOURCE_GAMEPAD)));
		// A keyboard key-up still gives keyup followed by its character, here "char b".
		main.onKeyUp(KeyEvent.KEYCODE_B, Engine.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B, 0, keyboard));

		assertEquals(Arrays.asList("keydown " + KeyEvent.KEYCODE_A, "keyup " + KeyEvent.KEYCODE_A, "char a",
				"keydown " + KeyEvent.KEYCODE_VOLUME_UP, "keyup " + KeyEvent.KEYCODE_VOLUME_UP,
				"button down " + KeyEvent.KEYCODE_BUTTON_A, "button up " + KeyEvent.KEYCODE_BUTTON_A,
				"keyup " + KeyEvent.KEYCODE_B, "char b"), Engine.calls.subList(1, Engine.calls.size()));
	}
}
