/*
 * Forwards the host activity's lifecycle, back-key and activity-result callbacks to an
 * OriginAgentJNI instance, with native setup before it and native teardown after it. onCreate must
 * run before the forwarding methods, because it is the only place the agent is created. onDestroy
 * undoes the onCreate steps in reverse order and then clears the static activity reference. The
 * activity and view group are held in static fields, so the most recently constructed handler's
 * values are visible process-wide.
 */
package com.ea.easp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ea.easp.origin.OriginAgentJNI;

public class EASPHandler
{
    private static final String kMODULE_TAG = "EASPHandler";
    
    /**
     * Static, so each new EASPHandler replaces the activity seen by all code; onDestroy resets
     * this to null but leaves mViewGroup as it is.
     */
    public static Activity mActivity;
    public static ViewGroup mViewGroup;
    private OriginAgentJNI mOriginAgent;
    private Handler mHandler; // main thread handler
    private TaskLauncher mTaskLauncher;
        
    public EASPHandler( Activity activity, ViewGroup viewGroup ) 
    {
        mActivity = activity;
        mViewGroup = viewGroup;
        
        // create handler to process tasks on the main thread
        mHandler = new Handler();
        // The handler binds to the looper of the thread running this constructor, so the
        // constructor must run on the main thread for tasks to land there.
        mTaskLauncher = new TaskLauncher( mHandler, null );
    }
        
    public void onCreate( Bundle savedInstanceState ) 
    {
        Debug.Log.d( kMODULE_TAG, "onCreate()..." );
        
        // Native state is initialised before the utilities and the agent, and onDestroy shuts it
        // down only after they have shut down.
        initJNI();
        
        DeviceInfoUtil.init();
        PackageUtil.init();
        // Until this line runs, every method that forwards to mOriginAgent would throw
        // NullPointerException.
        mOriginAgent = new OriginAgentJNI( mActivity );
        mOriginAgent.init( mViewGroup );
        
        mOriginAgent.onCreate( savedInstanceState );
        
        Debug.Log.d( kMODULE_TAG, "...onCreate()" );
    }

    public void onDestroy()
    {
        Debug.Log.d( kMODULE_TAG, "onDestroy()..." );
        
        // Shutdown order is the exact reverse of onCreate.
        mOriginAgent.shutdown();
        PackageUtil.shutdown();
        DeviceInfoUtil.shutdown();
        
        shutdownJNI();

        mActivity = null;

        Debug.Log.d( kMODULE_TAG, "...onDestroy()" );
    }

    public void onRestart()
    {
        mOriginAgent.onRestart();
    }

    public void onStop()
    {
        mOriginAgent.onStop();
    }

    public void onPause()
    {
         mOriginAgent.onPause();
    }

    public void onResume()
    {
         mOriginAgent.onResume();
    }

    public void onWindowFocusChanged( boolean focusChanged )
    {
         mOriginAgent.onWindowFocusChanged( focusChanged );
    }

    public void onSaveInstanceState( Bundle savedInstanceState )
    {
         mOriginAgent.onSaveInstanceState( savedInstanceState );
    }

    public void onConfigurationChanged( Configuration newConfig )
    {
        
    }
    
    public boolean onBackPressed()
    {
        return mOriginAgent.onBackPressed();
    }
 
    /**
     * Both key handlers return false, so they never consume a key event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }
    
    public void setLogEnabled(boolean enable)
    {
        // Sets a static flag, which affects Debug logging for the whole process and not only this
        // handler.
        Debug.LogEnabled = enable;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Debug.Log.i( kMODULE_TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode );
        mOriginAgent.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Implemented in native code, so the native library must be loaded before onCreate, or an
     * UnsatisfiedLinkError is thrown.
     */
    public native void initJNI();
    public native void shutdownJNI();

}
