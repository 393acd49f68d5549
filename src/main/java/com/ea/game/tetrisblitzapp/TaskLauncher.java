/*
 * Chooses the thread a task runs on, and neither method waits for the task. runInUIThread always
 * posts to the handler. runInGLThread queues the task on the GL view's renderer thread when a view
 * was given. TetrisBlitzAppActivity builds the handler with new Handler() in onCreate, so its
 * tasks run on the main thread.
 */
package com.ea.game.tetrisblitzapp;

import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * Runs work on the UI thread (through the handler) or on the GL thread (through the GL view's event
 * queue; on the handler when there is no GL view).
 */
public class TaskLauncher
{
	private final Handler mHandler;
	private final GLSurfaceView mGLView;

	public TaskLauncher(Handler handler, GLSurfaceView glView)
	{
		mHandler = handler;
		mGLView = glView;
	}

	public void runInUIThread(Runnable task)
	{
		mHandler.post(task);
	}

	public void runInGLThread(Runnable task)
	{
		// Without a GL view, a task meant for the GL thread runs on the handler's thread instead.
		if (mGLView != null)
		{
			mGLView.queueEvent(task);
		}
		else
		{
			mHandler.post(task);
		}
	}
}
