/*
 * Shows a web page from the static URL in a landscape full-screen frame, and lets page content
 * switch into a full-screen custom view such as embedded video. The inner TBWebView builds its own
 * view tree: an outer frame holds an inflated layout, whose main frame contains the web view and
 * whose second frame hosts any custom view. Its chrome client swaps between the two frames, hiding
 * the web view while a custom view is up, and closing that view also finishes the activity. The
 * activity's pause, resume and back-key handlers check inCustomView, so the web view, its custom
 * view and the activity's lifetime change together.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ea.tetrisblitz_na.R;

public class TetrisWebActivity extends Activity
{
	/**
	 * Read only in onCreate, so it must be set before the activity starts. While it is empty no
	 * page is loaded.
	 */
	public static String sUrl = "";   
    private static void LogInfo(final String theString)
    {
    	if (LOG_INFO_ENABLED)
    		Log.i(LOG_TAG, theString);
    }
	
    /**
     * A non-static inner class, so the chrome client can call the activity's finish. It must be
     * constructed with an Activity as its context, because init casts the context to Activity.
     */
    public class TBWebView extends WebView 
    {    	
    	/**
    	 * Fill-parent in both directions. Used when the inflated frame is added to the outer
    	 * layout.
    	 */
    	FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
 
    	private Context mContext;      
        
        /**
         * Non-null only while a custom view is shown. inCustomView and the web view's back-key
         * handling both test this field.
         */
        private View mCustomView;
        private FrameLayout mCustomViewContainer;
        /**
         * The callback that came with the current custom view. It is told the view is gone when
         * onHideCustomView runs.
         */
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
 
        private FrameLayout mContentView;
        private FrameLayout mBrowserFrameLayout;
        /**
         * The outer frame returned by getLayout, which onCreate installs as the activity's content
         * view.
         */
        private FrameLayout mLayout;
        
        private MyWebChromeClient mWebChromeClient; 
        
        private void init(final Context context) 
        {               	
        	LogInfo("TBWebView::init 0");
        	
        	mContext = context;
        	// If the context is not an Activity, this cast throws ClassCastException.
        	Activity activity = (Activity) mContext;
        	
        	mLayout = new FrameLayout(context);            
            
            // Inflated with no parent. Both frames looked up below must exist in this layout;
            // otherwise the lookups return null and the later addView calls fail.
            mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.custom_screen, null);
           
            mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
            mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
            
            mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);   
        	
        	
        	mWebChromeClient = new MyWebChromeClient();
            // Both clients are installed inside the constructor, so they are in place before
            // onCreate calls loadUrl.
            this.setWebChromeClient(mWebChromeClient);         
            this.setWebViewClient(new MyWebViewClient());
            
            TBWebView.this.setBackgroundColor(Color.BLACK);
            WebSettings webSettings = this.getSettings();
            
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(true);                      
            // Pages get scripts, windows opened by script, plugins and DOM storage. Form data is
            // kept, but passwords are not.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);           
                  
            webSettings.setDomStorageEnabled(true);
            
            // The web view is placed inside the main content frame, not directly in mLayout. That
            // is why onDestroy removes it from mContentView.
            mContentView.addView(this);
            
            
            LogInfo("TBWebView::init 1");
        }
 
        public TBWebView(final Context context) 
        {
            super(context);
            
            init(context);
        }
        
        public FrameLayout getLayout() 
        {
            return mLayout;
        }      
        
        /**
         * Only the two custom-view callbacks are overridden; every other chrome event keeps its
         * default handling.
         */
        private class MyWebChromeClient extends WebChromeClient 
        {
        	private Bitmap mDefaultVideoPoster;
            private View mVideoProgressView;

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) 
            {
            	LogInfo("TBWebView::MyWebChromeClient::onShowCustomView 0");
            	            	
                //Show the custom view.
            	TBWebView.this.setVisibility(View.GONE);
            	
                // A second custom view that arrives while one is already up is refused at once by
                // reporting it hidden.
                if (mCustomView != null) 
                {
                	LogInfo("TBWebView::MyWebChromeClient::onShowCustomView callback.onCustomViewHidden();");
                	callback.onCustomViewHidden();                  
                    return;
                }

                // The container is made visible only after the view and callback are stored. From
                // here on, inCustomView returns true.
                mCustomViewContainer.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.setVisibility(View.VISIBLE);
                
                LogInfo("TBWebView::MyWebChromeClient::onShowCustomView 1");
            }

            @Override
            public void onHideCustomView() 
            {            
            	LogInfo("TBWebView::MyWebChromeClient::onHideCustomView 0");
            	
                // Returns without finishing when no custom view is shown, so a repeated hide has
                // no effect.
                if (mCustomView == null)
                    return;                        
                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                // The callback is notified only after the view is detached and the field is
                // cleared.
                mCustomViewCallback.onCustomViewHidden();
                
                // Leaving full-screen content ends the whole activity. Because of this, the
                // onPause path that hides a custom view also finishes the activity.
                finish();
                
                LogInfo("TBWebView::MyWebChromeClient::onHideCustomView 1");
            }

        }
       
        private class MyWebViewClient extends WebViewClient 
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) 
            {            	
                // Returning false keeps every navigation inside this web view instead of handing
                // links to another app.
                return false;
            }
        }
        
        @Override
        public boolean onKeyDown(final int keyCode, KeyEvent event) 
        {
        	if (keyCode == KeyEvent.KEYCODE_BACK )
            {
        		LogInfo("TBWebView::KEYCODE_BACK");
        		
        		// When a custom view is up, or there is no history to return to, back falls
        		// through to the default key handling.
        		if (TBWebView.this.mCustomView == null && TBWebView.this.canGoBack())
        		{
        			LogInfo("TBWebView::goBack()");
        			TBWebView.this.goBack();
        			
        			return true;
        		}        		
            } 
            
        	return super.onKeyDown(keyCode, event);
        }
        
        public boolean  inCustomView() 
        {
        	return this.mCustomView != null;
        }
        
        /**
         * Goes through the chrome client, so the state is cleared and the activity finishes the
         * same way as when the page leaves full-screen mode itself.
         */
        public void hideCustomView()
        {
        	LogInfo("TBWebView::hideCustomView");
        	mWebChromeClient.onHideCustomView();
        }
    }
    
    private static final String LOG_TAG = "===== TetrisBlitzWebActivity::";
    private static final boolean LOG_INFO_ENABLED = false;
    
    public TBWebView mTBWebView;
    
       
    boolean mIsOnTop = false;
	boolean mWasPaused = false; 
	boolean mWasCreated = false; 
	
    // Constructor.
    public TetrisWebActivity()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogInfo("onCreate");
        
        // The constructor builds the whole view tree. What becomes the content is the outer frame
        // returned by getLayout, not the web view itself.
        mTBWebView = new TBWebView(this);
              
        // When sUrl is empty nothing is loaded, and the view stays blank and black.
        if (sUrl.length() > 0) 
        {  
        	mTBWebView.loadUrl(sUrl);        	
        }
        setContentView(mTBWebView.getLayout());
        
        // Locks the screen to landscape once the content view is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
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
		
		if (mTBWebView != null)
		{
			// The view is detached from its parent frame before destroy, so a destroyed web view
			// does not stay in the hierarchy.
			mTBWebView.mContentView.removeView(mTBWebView);
			mTBWebView.destroy();
		}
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
	 * The Activity is going inactive (into background), so hide any custom
	 * view and pause the web view.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();		
		LogInfo("onPause");
		
		if (mTBWebView != null)
		{
			// Any custom view is taken down before pausing. Because hiding it finishes the
			// activity, going to the background while full-screen content plays closes this
			// screen.
			if (mTBWebView.inCustomView())
			{	
				LogInfo("onPause: OFF mTBWebView.hideCustomView();");
				mTBWebView.hideCustomView();
			}
			
			LogInfo("onPause: mTBWebView.onPause();");
			// Pauses the web view's own processing until the matching onResume call below.
			mTBWebView.onPause();
		}
	}
	

	@Override
    protected void onResume() 
	{
		super.onResume();		
		LogInfo("onResume");	
		
		if (mTBWebView != null)
		{								
			// onShowCustomView set the web view to GONE, so it is made visible again here unless a
			// custom view is still showing.
			if (!mTBWebView.inCustomView())
			{
				LogInfo("onResume: !!! mTBWebView.setVisibility(View.VISIBLE);");
				mTBWebView.setVisibility(View.VISIBLE);
			}

			if (LOG_INFO_ENABLED)
				LogInfo("onResume: mTBWebView.onResume(); mTBWebView=" + mTBWebView);
			
			mTBWebView.onResume();			
		}
	
		LogInfo("onResume - end");	
	}	
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		LogInfo("onKeyDown " + event);
		
		// Back is consumed on the press after the base class sees it. The work happens on the
		// release, in onKeyUp.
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
			// The first back release leaves full-screen content. Through onHideCustomView, that
			// also finishes the activity.
			if (mTBWebView.inCustomView())
			{
				LogInfo("onKeyUp: mTBWebView.hideCustomView();");
				mTBWebView.hideCustomView();
				
				return true;
			}			
			
			// Otherwise the release goes to the base class, and true is returned either way, so
			// the event counts as handled.
			super.onKeyUp(keyCode, event);
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}	
  
}
