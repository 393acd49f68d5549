/*
 * Plays one video full screen from the static URL and closes itself when playback ends, when it
 * fails, or when the back key is released. onCreate builds a VideoView with a media controller,
 * makes this activity its prepared, error and completion listener, and sets the URI only when sUrl
 * is non-empty. onPrepared then starts playback. onPause records the position and pauses, and
 * onResume seeks back to that position and restarts, so the video keeps its place while the
 * activity is in the background.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

public class TetrisVideoActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Read only in onCreate, so it must hold the address before the activity starts. An empty
	 * string leaves the view with no source, and nothing plays.
	 */
	public static String sUrl = "";   
    private static void LogInfo(final String theString)
    {
    	if (LOG_INFO_ENABLED)
    		Log.i(LOG_TAG, theString);
    }
    
    private static final String LOG_TAG = "TetrisVideoActivity::";
    private static final boolean LOG_INFO_ENABLED = false;
    
    private VideoView mVideoView;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume. It starts at
     * 0, so the first onResume seeks to the beginning.
     */
    private int mStopPosition;
     
       
    boolean mIsOnTop = false;
	boolean mWasPaused = false; 
	boolean mWasCreated = false; 
	
    // Constructor.
    public TetrisVideoActivity()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogInfo("onCreate");
        
        mVideoView = new VideoView(this)
        {
        	// Always measure with the larger spec as the width.
        	@Override
        	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        	{		
        		if(widthMeasureSpec > heightMeasureSpec)
        			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        		else
        			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        	}
        };
        
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        
                
		// All three callbacks come back into this activity: completion and error both call finish,
		// and prepared starts playback.
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
        
        if (TetrisVideoActivity.sUrl.length() > 0) 
		{
			String trueVideoUrl = TetrisVideoActivity.sUrl;
			
			LogInfo("mVideoView.setVideoURI(\"" +  trueVideoUrl + "\")");
			
			// Playback does not begin here; it begins once onPrepared is called.
			mVideoView.setVideoURI(Uri.parse(trueVideoUrl)); 
		}
              
        setContentView(mVideoView);
        // The root view's background is set after setContentView, so any area around the video
        // shows black.
        mVideoView.getRootView().setBackgroundColor(Color.BLACK);
        mWasCreated = true;
    }
    
    
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
    	super.onSaveInstanceState( outState ); 
    }
      
    /**
	 * Called when the Activity goes inactive (is no longer visible to the
	 * user).
	 */
	@Override
	public void onStop()
	{
		super.onStop();		
		LogInfo("onStop");
	}
	
	/**
	 * The final cleanup that occurs, right before the Activity is destroyed. 
	 */
	@Override
	public void onDestroy()
	{
		LogInfo("onDestroy()");
		
		super.onDestroy();
	}
	


	@Override 
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		LogInfo("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " intent:" + data);

		super.onActivityResult( requestCode, resultCode, data );
	}
	
	/**
	 * Called when the window focus changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{	
		LogInfo("onWindowFocusChanged(" + hasFocus + ")");
	}
	
	/**
	 * The Activity is going inactive (into background), so remember the
	 * playback position and pause the video.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();		
		LogInfo("onPause");
		
		// The position must be read before pausing so that onResume can seek back to it.
		mStopPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}
	

	@Override
    protected void onResume() 
	{
		super.onResume();		
		LogInfo("onResume");	
		
		// Seeking first restores the spot saved by onPause. start also runs on the first resume,
		// alongside the start in onPrepared.
		mVideoView.seekTo(mStopPosition);
		mVideoView.start();	

		LogInfo("onResume - end");	
	}	
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		LogInfo("onKeyDown " + event);
		
		// The back press is consumed here after the base class sees it. The activity is finished
		// on the release, in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// We handle the back button. 
			super.onKeyDown(keyCode, event);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event)
	{
		LogInfo("onKeyUp " + event);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{			
			// Releasing back closes the player at any point in playback.
			finish();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) 
	{	
		LogInfo("onCompletion:");
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) 
	{
		LogInfo("onError(what=" + what + ", extra="+extra+")");
		finish();
		// Returning true marks the error as handled, so the completion listener is not called as
		// well; finish alone ends the activity.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		LogInfo("onPrepared");
		// Starts playback as soon as the media is ready, so the user does not need to tap the
		// controller.
		mVideoView.start();
	}	
  
}
