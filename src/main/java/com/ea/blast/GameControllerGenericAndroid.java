/*
 * Filters key and motion events down to those from gamepad or joystick sources and forwards them
 * to native code, tagged with the device id. MainActivity calls the three handlers. A true return
 * means the event was consumed, and false lets the activity handle it as usual. Key repeats are
 * dropped, so native code sees one down per press. Each joystick move reports every axis in AXES,
 * in that array's order, in one burst of calls.
 */
package com.ea.blast;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A gamepad or joystick. Native code creates it and hands it to MainActivity.SetGenericGameController;
 * the activity then gives it the first chance at every key and generic motion event.
 */
public class GameControllerGenericAndroid
{
	/**
	 * The fixed set of axes sampled on every joystick move; native code receives them in exactly
	 * this order.
	 */
	private static final int[] AXES = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
		MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y,
		MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER };

	public native void NativeOnButtonDown(int deviceId, int keyCode);
	public native void NativeOnButtonUp(int deviceId, int keyCode);
	public native void NativeOnAxisChanged(int deviceId, int axis, float value);

	private static boolean IsGameController(int source)
	{
		// The source is masked and compared with the whole constant, not just tested for nonzero.
		// Each source constant carries a class bit that other devices share, so a nonzero test
		// would also accept, for example, a keyboard.
		return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
			|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	// True when the key came from a game controller and went to native code.
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!IsGameController(event.getSource()))
		{
			return false;
		}
		// Auto-repeat events have a count above 0. Only the first down goes to native code, but
		// repeats are still reported as consumed, so the activity does not act on them either.
		if (event.getRepeatCount() == 0)
		{
			NativeOnButtonDown(event.getDeviceId(), keyCode);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (!IsGameController(event.getSource()))
		{
			return false;
		}
		// Key-ups have no repeat filtering: every one from a controller is forwarded.
		NativeOnButtonUp(event.getDeviceId(), keyCode);
		return true;
	}

	// Joystick motion: the current value of each stick, hat and trigger axis.
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Only joystick-source ACTION_MOVE events are taken; any other source or action is
		// returned unconsumed for the activity.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
			|| event.getActionMasked() != MotionEvent.ACTION_MOVE)
		{
			return false;
		}
		for (int axis : AXES)
		{
			NativeOnAxisChanged(event.getDeviceId(), axis, event.getAxisValue(axis));
		}
		return true;
	}
}
