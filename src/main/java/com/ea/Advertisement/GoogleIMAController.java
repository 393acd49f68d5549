/*
 * Shows a Google IMA video ad over a GLSurfaceView and reports the ad's progress to a native
 * layer. ShowIMAAd adds the ad views to the given FrameLayout and requests ads through an
 * AdsLoader; onAdsManagerLoaded initialises the AdsManager, and its LOADED event starts playback.
 * On JELLY_BEAN and newer, playback runs through an in-class VideoAdPlayer that drives a
 * SimpleVideoPlayer and relays its state to the callbacks in mCallbacks; older devices use a
 * DemoPlayer instead. View work goes through mTaskLauncher.runInUIThread and every native call
 * through runInGLThread, InitJNI from the constructor and ShutdownJNI from onDestroy. The flags
 * mIsAdPlaying, mCanShow and mIsPause are shared between the lifecycle methods and the SDK events.
 */
package com.ea.Advertisement;

import android.app.Activity;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.samples.demoapp.player.DemoPlayer;
import com.google.ads.interactivemedia.v3.samples.demoapp.player.TrackingVideoView;
import com.google.android.libraries.mediaframework.exoplayerextensions.ExoplayerWrapper;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.SimpleVideoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class is its own error, loaded and event listener for the IMA SDK. It is also the completion
 * callback of the DemoPlayer created on older devices.
 */
public class GoogleIMAController
	implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, TrackingVideoView.CompleteCallback
{
	private static final String TAG = "GoogleIMA";
    private static final String LOG_TAG = "GoogleIMAController::";
    /**
     * While this is false, LogInfo prints nothing; the Log.e calls elsewhere still print.
     */
    private static final boolean LOG_INFO_ENABLED = false;

	private Activity mActivity = null;
	/**
	 * Hidden when an ad asks content to pause, and shown again on resume requests and in
	 * HideIMAAd.
	 */
	private GLSurfaceView mContentView;
	private FrameLayout mFrameLayout;
	/**
	 * Hosts the SimpleVideoPlayer surface. It and adUiContainer are created only on JELLY_BEAN and
	 * newer.
	 */
	private FrameLayout mVideoHolder;
    private FrameLayout adUiContainer;
    /**
     * Created only below JELLY_BEAN and stays null otherwise.
     */
    private DemoPlayer demoPlayer;
    private AdsLoader mAdsLoader;
    /**
     * Set in onAdsManagerLoaded and null until the first ads response arrives, so HideIMAAd and
     * onDestroy check it before calling destroy.
     */
    private AdsManager mAdsManager;
    private ImaSdkFactory mSdkFactory;
    private AdDisplayContainer mAdsDisplayContainer;
    private ImaSdkSettings mSdkSettings;
    /**
     * Set by playAd, STARTED and RESUMED. Cleared by COMPLETED, SKIPPED, ALL_ADS_COMPLETED and
     * HideIMAAd. onPause and onResume act on the player only while it is true.
     */
    private boolean mIsAdPlaying;
    /**
     * While false, onAdsManagerLoaded drops any ads response and removes the views. ShowIMAAd sets
     * it back to true.
     */
    private boolean mCanShow = true;
    /**
     * True between onPause and onResume, so playback that becomes ready during that time is
     * stopped again in onStateChanged.
     */
    private boolean mIsPause = false;
    private TaskLauncher mTaskLauncher;

    /**
     * Replaced by each loadAd. It is null before the first ad, which getAdProgress checks.
     */
    private SimpleVideoPlayer mSimpleVideoPlayer;

    // The listener to receive updates from the ExoPlayer to handle SimpleVideoPlayer plays
    private final ExoplayerWrapper.PlaybackListener mPlaybackListener = new ExoplayerWrapper.PlaybackListener() {
        // Passes any ExoPlayer error on to every registered IMA callback, so the SDK learns that
        // the ad video failed.
        @Override
        public void onError(Exception e) {
        	LogInfo("ExoplayerWrapper.PlaybackListener::onError: " + e);

            for ( Iterator<VideoAdPlayer.VideoAdPlayerCallback> callbackIterator = mCallbacks.iterator(); callbackIterator.hasNext(); ) {
            	VideoAdPlayer.VideoAdPlayerCallback callback = (VideoAdPlayer.VideoAdPlayerCallback) callbackIterator.next();
            	callback.onError();
            }
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            LogInfo("ExoplayerWrapper.PlaybackListener::onStateChanged(" + playWhenReady + ", " + playbackState + ")");

            // A player that becomes ready to play while the activity is paused is paused at once
            // through stopAd, which also reports onPause to the callbacks.
            if (playWhenReady && mIsPause)
            {
            	mVideoAdPlayer.stopAd();
            }

            // Only the ended state is handled; every other state value matches no case.
            switch (playbackState) {
                case 5: // playback ended
                    for ( Iterator<VideoAdPlayer.VideoAdPlayerCallback> callbackIterator = mCallbacks.iterator(); callbackIterator.hasNext(); ) {
                    	VideoAdPlayer.VideoAdPlayerCallback callback = (VideoAdPlayer.VideoAdPlayerCallback) callbackIterator.next();
                    	// Reporting onEnded tells the SDK the ad video has finished, after which
                    	// its own events reach onAdEvent.
                    	callback.onEnded();
                    }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        	LogInfo("ExoplayerWrapper.PlaybackListener::onVideoSizeChanged("+width+", "+height+") do nothing");
        }
    };

    /**
     * Holds the callbacks the SDK registers through addCallback, plus mDebugVideoAdPlayerCallback.
     * It is created only on JELLY_BEAN and newer, the same case in which buildAdsRequest hands
     * mVideoAdPlayer to the SDK.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> mCallbacks;
    /**
     * The SDK drives this player on JELLY_BEAN and newer. Each method acts on mSimpleVideoPlayer,
     * then sends the matching event to every entry in mCallbacks.
     */
    private VideoAdPlayer mVideoAdPlayer = new VideoAdPlayer()
    {
        @Override
        public void playAd() {
        	LogInfo("VideoAdPlayer::playAd");

            // Set before playback starts, so onPause sees an ad as playing even before the STARTED
            // event arrives.
            mIsAdPlaying = true;

            mSimpleVideoPlayer.play();

            // Seeking is disabled and the chrome is hidden, made transparent or set to black, so
            // the ad fills the screen with no usable playback controls.
            mSimpleVideoPlayer.disableSeeking();
            mSimpleVideoPlayer.hide();
            mSimpleVideoPlayer.setSeekbarColor(Color.TRANSPARENT);
            mSimpleVideoPlayer.setPlaybackControlColor(Color.TRANSPARENT);
            mSimpleVideoPlayer.setChromeColor(Color.BLACK);
            mSimpleVideoPlayer.hideTopChrome();
            mSimpleVideoPlayer.setFullscreen(true);

            for ( Iterator<VideoAdPlayerCallback> callbackIterator = mCallbacks.iterator(); callbackIterator.hasNext(); ) {
            	VideoAdPlayerCallback callback = (VideoAdPlayerCallback) callbackIterator.next();
            	callback.onPlay();
            }
        }

        @Override
        public void stopAd() {
        	// Only pauses the player; the player is released later, in loadAd or
        	// removeVideoViewIsPossible.
        	mSimpleVideoPlayer.pause();

        	LogInfo("VideoAdPlayer::stopAd");
            for ( Iterator<VideoAdPlayerCallback> callbackIterator = mCallbacks.iterator(); callbackIterator.hasNext(); ) {
            	VideoAdPlayerCallback callback = (VideoAdPlayerCallback) callbackIterator.next();
            	callback.onPause();
            }
        }

		@Override
		public VideoProgressUpdate getAdProgress() {
			LogInfo("VideoAdPlayer::getAdProgress");

			// The duration stays 0 when there is no player or getDuration throws, and any value of
			// 0 or less is reported as VIDEO_TIME_NOT_READY. For example, duration 30000 at
			// position 7500 gives VideoProgressUpdate(7500, 30000).
			int duration = 0;
        	if (mSimpleVideoPlayer != null)
        	{
        		try
        		{
        			duration = mSimpleVideoPlayer.getDuration();
        		}
        		catch (Exception e)
        		{
        			LogInfo("mSimpleVideoPlayer Exception:" + e);
        		}
        	}

        	if (duration <= 0) {
				return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			}

			// Reached only with a positive duration, which in turn means mSimpleVideoPlayer was
			// non-null.
			return new VideoProgressUpdate(mSimpleVideoPlayer.getCurrentPosition(), duration);
		}

		@Override
		public void loadAd(String url) {
			LogInfo("VideoAdPlayer::loadAd(" + url + ")");

			// Every ad URL is loaded as MP4, whatever its actual media type.
			Video video = new Video(url, Video.VideoType.MP4);
	        // Each loadAd builds a new player inside mVideoHolder. The listener must be attached
	        // here, or ExoPlayer errors and end of playback would never reach the IMA callbacks.
	        // A previous player is released here first, any other in removeVideoViewIsPossible.
	        if (mSimpleVideoPlayer != null)
	        {
	        	mSimpleVideoPlayer.release();
	        }
	        // The title and the arguments after the video are the same constants for every ad.
	        mSimpleVideoPlayer = new SimpleVideoPlayer(mActivity, mVideoHolder, video, "the Title", true, 0, null);
	        LogInfo("VideoAdPlayer::loadAd try SimpleVideoPlayer play");
	        mSimpleVideoPlayer.addPlaybackListener(mPlaybackListener);
	        mSimpleVideoPlayer.moveSurfaceToForeground();
		}

		@Override
		public void addCallback(VideoAdPlayerCallback callback) {
			LogInfo("VideoAdPlayer::addCallback");
            // Duplicates are not filtered, so a callback added twice receives each event twice.
            mCallbacks.add(callback);
		}

		@Override
		public void removeCallback(VideoAdPlayerCallback callback) {
			LogInfo("VideoAdPlayer::removeCallback");
            // List.remove drops only the first matching entry.
            mCallbacks.remove(callback);
		}

        @Override
        public void resumeAd() {
        	// Called by the SDK and by onResume. It restarts playback before reporting onResume to
        	// every callback.
        	mSimpleVideoPlayer.play();
        	LogInfo("VideoAdPlayer::resumeAd");
            for ( Iterator<VideoAdPlayerCallback> callbackIterator = mCallbacks.iterator(); callbackIterator.hasNext(); ) {
            	VideoAdPlayerCallback callback = (VideoAdPlayerCallback) callbackIterator.next();
            	callback.onResume();
            }
        }

        @Override
        public void pauseAd() {
        	mSimpleVideoPlayer.pause();
        	LogInfo("VideoAdPlayer::pauseAd");
            for ( Iterator<VideoAdPlayerCallback> callbackIterator = mCallbacks.iterator(); callbackIterator.hasNext(); ) {
            	VideoAdPlayerCallback callback = (VideoAdPlayerCallback) callbackIterator.next();
            	callback.onPause();
            }
        }
    };

    /**
     * Always the first entry in mCallbacks. It only logs, and only while LOG_INFO_ENABLED is true.
     */
    private VideoAdPlayer.VideoAdPlayerCallback mDebugVideoAdPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback()
    {
        @Override
        public void onPlay() {
        	LogInfo("VideoAdPlayerCallback::onPlay");
        }

        @Override
        public void onVolumeChanged(int i) {
        	LogInfo("VideoAdPlayerCallback::onVolumeChanged to " + i);
        }

        @Override
        public void onPause() {
        	LogInfo("VideoAdPlayerCallback::onPause");
        }

        @Override
        public void onResume() {
        	LogInfo("VideoAdPlayerCallback::onResume");
        }

        @Override
        public void onError() {
        	LogInfo("VideoAdPlayerCallback::onError");
        }

        @Override
        public void onEnded() {
        	LogInfo("VideoAdPlayerCallback::onEnded");
        }
    };

    /**
     * Order matters: the factory must be set before createAdsLoader, and initUi must run before
     * any request, since buildAdsRequest uses the containers it creates.
     */
    public GoogleIMAController(FrameLayout frameLayout, Activity activity, GLSurfaceView contentView)
    {
        LogInfo("GoogleIMAController");

        // The launcher gets a Handler bound to the looper of the constructing thread, plus the GL
        // view; all later UI and GL dispatch goes through it.
        this.mTaskLauncher = new TaskLauncher(new Handler(), contentView);

		mFrameLayout = frameLayout;
		mActivity = activity;
		mContentView = contentView;

		initUi();

		mSdkFactory = ImaSdkFactory.getInstance();
        createAdsLoader();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
            mCallbacks.add(mDebugVideoAdPlayerCallback);
        }

        // InitJNI goes through runInGLThread, the same path every later native call in this class
        // takes.
        mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run() {
				//Init JNI
				InitJNI();
			}
		});
    }

    /**
     * Builds the views for the API level in use: a video holder and a touch-absorbing ad UI
     * container on JELLY_BEAN and newer, a DemoPlayer below it.
     */
    private void initUi()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
    		mVideoHolder = new FrameLayout(mActivity);
    		adUiContainer = new FrameLayout(mActivity);
    		adUiContainer.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event) {
                    // Prevent clicks on the ad UI touched view from propagating to the background
                    return true;
                }
            });
        }
        else
        {
            // The null check keeps a single DemoPlayer, with this class registered for its
            // onComplete.
            if (demoPlayer == null)
            {
                demoPlayer = new DemoPlayer(mActivity);
                demoPlayer.setCompletionCallback(this);
            }
        }
    }

    private void createAdsLoader()
    {
    	LogInfo("createAdsLoader");

        // The loader uses the settings object from getImaSdkSettings. This class listens on it for
        // errors and loaded managers, and onDestroy removes both listeners.
        mAdsLoader = mSdkFactory.createAdsLoader(mActivity, getImaSdkSettings());

        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
    }

    private ImaSdkSettings getImaSdkSettings() {
    	LogInfo("getImaSdkSettings");

		// Settings are created on first use and reused after that.
		if (mSdkSettings == null)
		{
			mSdkSettings = mSdkFactory.createImaSdkSettings();
		}

		return mSdkSettings;
	}

    private AdsRequest buildAdsRequest(String adTagUrl) {
    	LogInfo("buildAdsRequest:" + adTagUrl);

        // Each request gets a new display container that replaces the previous one in this field;
        // onResume later sets its ad container again.
        mAdsDisplayContainer = mSdkFactory.createAdDisplayContainer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	mAdsDisplayContainer.setAdContainer(adUiContainer);
            mAdsDisplayContainer.setPlayer(mVideoAdPlayer);
        }
        else
        {
            // Below JELLY_BEAN with no DemoPlayer, the container gets neither a player nor a UI
            // container.
            if (demoPlayer != null)
            {
                mAdsDisplayContainer.setPlayer(demoPlayer);
                mAdsDisplayContainer.setAdContainer(demoPlayer.getUiContainer());
            }
        }

        Log.e(TAG, "Requesting ads");

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(mAdsDisplayContainer);
        return request;
    }

    /**
     * Runs on each ShowIMAAd. Adding a view that already has a parent throws, and the catch logs
     * it, so a repeated show keeps the views already in place; below JELLY_BEAN the exception is
     * swallowed silently.
     */
    private void addVideoViewIsPossible()
    {
    	LogInfo("addVideoViewIsPossible");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	try
        	{
        		// The holder is added first, so the ad UI container stacks on top of the video.
        		mFrameLayout.addView(mVideoHolder);
        		mFrameLayout.addView(adUiContainer);
        	}
        	catch (Exception e)
        	{
        		LogInfo("addVideoViewIsPossible Exception:" + e);
        	}
        }
        else
        {
            try
            {
            	mFrameLayout.addView(demoPlayer);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Called on many paths, including ones where the views were never added. Any exception from
     * removal or release is caught and logged.
     */
    private void removeVideoViewIsPossible()
    {
    	LogInfo("removeVideoViewIsPossible");

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	try
        	{
        		mFrameLayout.removeView(mVideoHolder);
        		mFrameLayout.removeView(adUiContainer);

	        	// Releasing the player goes with removing its views. Every teardown path (error,
	        	// completion, hide, SetCanShowAds(false), destroy) goes through here.
	        	if (mSimpleVideoPlayer != null)
	        	{
	        		mSimpleVideoPlayer.hide();
	        		mSimpleVideoPlayer.release();
	        	}
        	}
        	catch (Exception e)
        	{
        		LogInfo("mSimpleVideoPlayer.release exception " + e);
        	}
        }
        else
        {
            try
            {
            	mFrameLayout.removeView(demoPlayer);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The response comes back in onAdsManagerLoaded or onAdError.
     */
    private void requestAd(String adTagUrl)
    {
    	LogInfo("requestAd:" + adTagUrl);

        mAdsLoader.requestAds(buildAdsRequest(adTagUrl));
    }

    /**
     * mCanShow is set before the UI task is queued, so the response to this request is accepted
     * unless SetCanShowAds(false) is called in between.
     */
    public void ShowIMAAd(final String adTagUrl)
    {
    	LogInfo("ShowIMAAd(" + adTagUrl + ")");

    	Log.e(TAG, "ShowIMAAd");

		mCanShow = true;

    	// This local class carries the URL into the UI-thread task. Views are added before the
    	// request so they are in place when playback begins.
    	class R implements Runnable
    	{
    		String mAdTagUrl;

    		public R(String adTagUrl)
    		{
    			mAdTagUrl = adTagUrl;
    		}

			@Override
			public void run()
			{
				addVideoViewIsPossible();
				requestAd(mAdTagUrl);
			}
		}

        mTaskLauncher.runInUIThread(new R(adTagUrl));
    }

    /**
     * Passing false tears down the views and player at once on the calling thread and makes
     * onAdsManagerLoaded drop later responses. Passing true only sets the flag.
     */
    public void SetCanShowAds(boolean canShow)
    {
    	LogInfo("SetCanShowAds:" + canShow);

    	mCanShow = canShow;

    	if (!mCanShow)
    	{
    		removeVideoViewIsPossible();
    	}
    }

    /**
     * On the UI thread, destroys any manager, removes the views and shows the game view again. It
     * clears mIsAdPlaying even if one of those steps throws; the native layer is not notified.
     */
    public void HideIMAAd()
    {
    	LogInfo("HideIMAAd");

    	Log.e(TAG,"HideIMAAd");

        mTaskLauncher.runInUIThread(new Runnable() {

			@Override
			public void run()
			{
				try
				{
	            	// No ads manager has loaded yet when the ad is hidden before it arrives.
	            	if (mAdsManager != null)
	            	{
	            		mAdsManager.destroy();
	            	}
	            	removeVideoViewIsPossible();
                    mContentView.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					Log.e(TAG,"HideIMAAd exception: " + e.getMessage());
				}

				mIsAdPlaying = false;
			}
		});
    }

    public void onPause()
    {
    	// Set first, so onStateChanged stops any playback that resumes while the activity is
    	// paused.
    	mIsPause = true;
    	LogInfo("onPause - mIsAdPlaying = " + mIsAdPlaying);
    	Log.e(TAG,"onPause");

		try
		{
	        if (mIsAdPlaying)
	        {
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	            {
	                mVideoAdPlayer.stopAd();
	            }
	            else
	            {
	            	// The same pause is applied through the DemoPlayer on older devices.
	            	demoPlayer.stopAd();
	            }
	        }
		}
		catch (Exception e)
		{
			Log.e(TAG,"onPause exception: " + e.getMessage());
		}
	 }

    /**
     * Clears mIsPause. If an ad was playing, it resumes playback and sets the ad UI container on
     * the display container again.
     */
    public void onResume()
    {
    	mIsPause = false;
    	LogInfo("onResume - mIsAdPlaying = " + mIsAdPlaying);
    	Log.e(TAG,"onResume");

		try
		{
	        if (mIsAdPlaying)
	        {
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	            {
	            	mVideoAdPlayer.resumeAd();
	                mAdsDisplayContainer.setAdContainer(adUiContainer);
	            }
	            else
	            {
	            	demoPlayer.resumeAd();
	                mAdsDisplayContainer.setAdContainer(demoPlayer.getUiContainer());
	            }
	        }
		}
		catch (Exception e)
		{
			Log.e(TAG,"onResume exception: " + e.getMessage());
		}
    }

    /**
     * Destroys any manager and removes views on the calling thread, detaches this class from the
     * loader, then queues ShutdownJNI through runInGLThread.
     */
    public void onDestroy()
    {
    	LogInfo("onDestroy");
    	if (mAdsManager != null)
    	{
    		mAdsManager.destroy();
    	}
    	removeVideoViewIsPossible();
    	mAdsLoader.removeAdErrorListener(this);
    	mAdsLoader.removeAdsLoadedListener(this);

    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run() {
				ShutdownJNI();
			}
		});
    }

    /**
     * The native side receives the numeric IMA error code, then the views and player are removed.
     */
    @Override
    public void onAdError(AdErrorEvent event)
    {
    	LogInfo("onAdError" + event.getError());
    	Log.e(TAG,"onAdError: " + event.getError());

        runInGLnativeOnIMAAdErrorReceived(event.getError().getErrorCodeNumber());

        removeVideoViewIsPossible();
    }

    /**
     * Nothing plays yet at this point: init() leads to the LOADED event, and onAdEvent calls
     * start() there.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event)
    {
    	if (!mCanShow)
    	{
        	LogInfo("onAdsManagerLoaded - cant shown");
    		removeVideoViewIsPossible();
    		return;
    	}

    	LogInfo("onAdsManagerLoaded");

        // Create ads manager
        mAdsManager = event.getAdsManager();

        // Attach event and error event listeners
        mAdsManager.addAdErrorListener(this);
        // Listeners are attached before init so that no event from it is missed.
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
    }

    /**
     * Called by the DemoPlayer's completion callback and by ALL_ADS_COMPLETED. It tells the loader
     * the content is done and removes the views, logging any failure.
     */
    @Override
    public void onComplete()
    {
    	LogInfo("onComplete");

		try
		{
	        mAdsLoader.contentComplete();
	        removeVideoViewIsPossible();
		}
		catch (Exception e)
		{
			Log.e(TAG,"onComplete exception: " + e.getMessage());
		}
    }

    /**
     * Maps IMA events to the content view's visibility, the mIsAdPlaying flag and the native
     * callbacks.
     */
    @Override
    public void onAdEvent(AdEvent event)
    {
    	LogInfo("onAdEvent:" + event.getType());
        Log.e(TAG, "Event:" + event.getType());

        switch (event.getType())
        {
        case LOADED:
            // AdEventType.LOADED will be fired when ads are ready to be played.
            // AdsManager.start() begins ad playback. This method is ignored for VMAP or
            // ad rules playlists, as the SDK will automatically start executing the
            // playlist.
            Log.e(TAG, "Calling start.");
            mAdsManager.start();

            runInGLnativeOnIMAAdReceived();
            break;
        case CONTENT_PAUSE_REQUESTED:
            // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
            // ad is played.
            if (mContentView != null)
            {
            	mContentView.setVisibility(View.INVISIBLE);
            }
            break;
        case CONTENT_RESUME_REQUESTED:
            // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
            // and you should start playing your content.
            if (mContentView != null)
            {
            	mContentView.setVisibility(View.VISIBLE);
            }

            // Views are removed here only when no ad is playing. Otherwise removal waits for
            // ALL_ADS_COMPLETED, an error, HideIMAAd or SetCanShowAds(false).
            if (!mIsAdPlaying)
            {
            	removeVideoViewIsPossible();
            }
            break;
        case STARTED:
            mIsAdPlaying = true;

            runInGLnativeOnIMAAdStarted();
            break;
        // Only clears the flag; the native side hears of a finish through ALL_ADS_COMPLETED or
        // SKIPPED.
        case COMPLETED:
            mIsAdPlaying = false;

            break;
        case SKIPPED:
            mIsAdPlaying = false;

            runInGLnativeOnIMAAdDismissed();
            break;
        case ALL_ADS_COMPLETED:
            mIsAdPlaying = false;
            // The manager is destroyed before the native side is told, and onComplete then removes
            // the views.
            mAdsManager.destroy();

            runInGLnativeOnIMAAdCompletelySeen();

            onComplete();
            break;
        case FIRST_QUARTILE:
            runInGLnativeOnIMAAdFirstQuarterSeen();
            break;
        case MIDPOINT:
            runInGLnativeOnIMAAdMidpointSeen();
            break;
        case THIRD_QUARTILE:
            runInGLnativeOnIMAAdThirdQuarterSeen();
            break;
        // Sets the flag again after a pause, so a later onPause stops playback again.
        case RESUMED:
            mIsAdPlaying = true;
            break;
        default:
            break;
        }
    }

    /**
     * A static helper, usable from the anonymous classes, that adds LOG_TAG to each message.
     */
    private static void LogInfo(String msg) {
        if (LOG_INFO_ENABLED)
            Log.i(TAG, LOG_TAG + msg);
    }

    ///////////////////////
    //////////////NATIVE METHODS
    ///////////////////////

    private void runInGLnativeOnIMAAdReceived()
    {
    	// Each runInGL helper wraps one native call in a Runnable for mTaskLauncher.runInGLThread,
    	// so SDK and UI callbacks never call native code directly.
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdReceived();
			}
		});
    }

    private void runInGLnativeOnIMAAdErrorReceived(final int errorCode)
    {
    	// errorCode is final so the anonymous Runnable can capture it.
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdErrorReceived(errorCode);
			}
		});
    }

    private void runInGLnativeOnIMAAdStarted()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdStarted();
			}
		});
    }

    private  void runInGLnativeOnIMAAdClicked()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdClicked();
			}
		});
    }

    private  void runInGLnativeOnIMAAdDismissed()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdDismissed();
			}
		});
    }

    private  void runInGLnativeOnIMAAdFirstQuarterSeen()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdFirstQuarterSeen();
			}
		});
    }

    private  void runInGLnativeOnIMAAdMidpointSeen()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdMidpointSeen();
			}
		});
    }

    private  void runInGLnativeOnIMAAdThirdQuarterSeen()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdThirdQuarterSeen();
			}
		});
    }

    private  void runInGLnativeOnIMAAdCompletelySeen()
    {
    	mTaskLauncher.runInGLThread(new Runnable() {

			@Override
			public void run()
			{
				nativeOnIMAAdCompletelySeen();
			}
		});
    }

    ///////////////////////
    ////////////////////// JNI METHODS
    ///////////////////////

    private native void InitJNI();
    /**
     * Queued from onDestroy, to match the InitJNI queued by the constructor.
     */
    private native void ShutdownJNI();

    /**
     * Native event hooks, each reached only through its runInGL wrapper above.
     */
    private native void nativeOnIMAAdReceived();
    private native void nativeOnIMAAdErrorReceived(int errorCode);
    private native void nativeOnIMAAdStarted();
    private native void nativeOnIMAAdClicked();
    private native void nativeOnIMAAdDismissed();
    private native void nativeOnIMAAdFirstQuarterSeen();
    private native void nativeOnIMAAdMidpointSeen();
    private native void nativeOnIMAAdThirdQuarterSeen();
    private native void nativeOnIMAAdCompletelySeen();
}
