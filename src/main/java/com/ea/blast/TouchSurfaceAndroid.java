/*
 * Message ids for raw pointer events, plus the single native call that carries one together with a
 * module id, a pointer id and a position. Cancel has its own id, 4, distinct from up.
 */
package com.ea.blast;

/**
 * Raw pointer messages of a touch screen or touch pad, as MotionEventAndroid hands them to native
 * code.
 */
class TouchSurfaceAndroid
{
	// Shared with MouseAndroid; MotionEventAndroid asserts that both are equal.
	static final int kIdUndefined = 0;
	static final int kIdRawPointerDown = 1;
	static final int kIdRawPointerMove = 2;
	static final int kIdRawPointerUp = 3;
	static final int kIdRawPointerCancel = 4;

	static native void NativeOnPointerEvent(int msgId, int moduleId, int pointerId, float x, float y);
}
