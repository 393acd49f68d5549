/*
 * Wraps GLSurfaceView for native rendering. The constructor asks for an OpenGL ES 2 context, then
 * installs a renderer whose three callbacks forward straight to the matching native methods on the
 * GL thread. onDestroy switches the view to on-demand rendering.
 */
package com.ea.blast;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL ES 2 view the game draws in. Its renderer runs on the GL thread and hands the
 * surface's creation, size changes and every frame to native code.
 */
public class MainView extends GLSurfaceView
{
	public native void NativeOnSurfaceCreated();
	public native void NativeOnSurfaceChanged(int width, int height);
	public native void NativeOnDrawFrame();

	public MainView(Context context)
	{
		super(context);
		// This must come before setRenderer; GLSurfaceView throws IllegalStateException if the
		// client version is set after the renderer.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				// This can run again whenever the EGL context is recreated, and GL objects made
				// under the old context are then gone.
				NativeOnSurfaceCreated();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				NativeOnSurfaceChanged(width, height);
			}

			public void onDrawFrame(GL10 gl)
			{
				NativeOnDrawFrame();
			}
		});
	}

	// Called by MainActivity.onDestroy: no more frames are drawn.
	public void onDestroy()
	{
		// With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only after requestRender or a surface
		// change, so the continuous NativeOnDrawFrame calls stop.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
