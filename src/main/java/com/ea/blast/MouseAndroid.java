/*
 * Message and button ids for mouse events, plus the single native entry that carries them. Each
 * call passes a message id, a module id, a button, an integer delta and a float position.
 */
package com.ea.blast;

/**
 * Raw mouse messages and buttons, as MotionEventAndroid hands them to native code.
 */
class MouseAndroid
{
	// Shared with TouchSurfaceAndroid; MotionEventAndroid asserts that both are equal.
	static final int kIdUndefined = 0;
	/**
	 * Message ids start at 1 because 0 is kIdUndefined. Buttons likewise reserve 0 for none.
	 */
	static final int kIdRawMouseMove = 1;
	static final int kIdRawMouseDown = 2;
	static final int kIdRawMouseUp = 3;

	static final int kMouseButtonNone = 0;
	static final int kMouseButtonLeft = 1;
	static final int kMouseButtonRight = 2;
	static final int kMouseButtonCenter = 3;

	static native void NativeOnMouseEvent(int msgId, int moduleId, int button, int xDelta, int yDelta, float x, float y);
}
