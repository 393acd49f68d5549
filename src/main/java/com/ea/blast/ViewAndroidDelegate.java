/*
 * Moves, resizes, shows and hides native views that live in the main activity's relative layout.
 * SetViewFrame hands its layout change to the UI thread and returns at once, while SetViewState
 * changes visibility directly on the calling thread.
 */
package com.ea.blast;

import android.view.View;
import android.widget.RelativeLayout;

class ViewAndroidDelegate
{
	public ViewAndroidDelegate() { }
	
	public void SetViewFrame( int viewId, final Object view, final int x, final int y, final int width, final int height, final boolean fillScreen )
	{
		Log( "Set View Frame - App Thread: " + Thread.currentThread().toString() + "..." );

		// Objects that are not Views are ignored without any error.
		if ( view != null && view instanceof View ) 
		{
			Runnable codeToRunInUiThread = new Runnable()
			{
				public void run()
				{
					Log( "Set View Frame - UI Thread: " + Thread.currentThread().toString() + "..." );
					
					RelativeLayout.LayoutParams layoutParams; 
					View theView = (View) view;
					
					View theViewParent = (View) theView.getParent();
					
					// A full-size request is stretched to MATCH_PARENT, which drops x and y; for
					// example, 1280x720 inside a 1280x720 parent fills it even when x is 10.
					if ( theViewParent != null && ( fillScreen || ( width == theViewParent.getWidth() && height == theViewParent.getHeight() ) ) )
					{
						layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ); 
					}
					else
					{
						layoutParams = new RelativeLayout.LayoutParams( width, height );
						layoutParams.leftMargin = x;
						layoutParams.topMargin  = y;
					}
					
					MainActivity.instance.mRelativeLayout.updateViewLayout( theView, layoutParams ); 
					
					Log( "...Set View Frame - UI Thread: " + Thread.currentThread().toString() );
				}
			};
			
			MainActivity.instance.runOnUiThread( codeToRunInUiThread );
		}
		
		Log( "...Set View Frame - App Thread: " + Thread.currentThread().toString() );
	}
	
	public void SetViewState( Object view, int viewState )
	{
		View theView = (View) view;

		// Only 0 hides the view, and INVISIBLE keeps its layout space; any other value shows it.
		if ( viewState == 0 )
		{
			theView.setVisibility( View.INVISIBLE );
		}
		else
		{
			theView.setVisibility( View.VISIBLE );
		}
	}
	
	private void Log( String str )
	{
		// The flag is a constant false, so no message is ever written.
		if ( DEBUG_LOG_ENABLED )
			android.util.Log.d( "ViewAndroidDelegate", str );
	}

	
	static private final boolean DEBUG_LOG_ENABLED = false;
}
