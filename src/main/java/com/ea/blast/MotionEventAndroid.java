/*
 * Translates Android pointer MotionEvents into raw touch or mouse messages for native code.
 * onTouchEvent classifies the event source with GetBlastModuleId and maps the masked action with
 * ActionToBlastRawMsgId. It then sends one message per pointer through SendRawMotionEvent or
 * SendRawHistoricMotionEvent. Both feed SendMotionEventInternal, which picks
 * TouchSurfaceAndroid.NativeOnPointerEvent or MouseAndroid.NativeOnMouseEvent by module id. The
 * class keeps no per-event state, and onGenericMotionEvent forwards nothing: it only consumes
 * events, sometimes after a short sleep.
 */
package com.ea.blast;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

//------------------------------------------------------------------------------------
class MotionEventAndroid 
{
	// Constructor.
	MotionEventAndroid()
	{
	  // mouse and touch surface messages share the same "undefined" id
	  if(MouseAndroid.kIdUndefined 
		!= 
		TouchSurfaceAndroid.kIdUndefined)
	  {
		  // ActionToBlastRawMsgId returns TouchSurfaceAndroid.kIdUndefined even for non-touch
		  // modules, so both undefined ids must be equal for one comparison to cover every module.
		  throw new RuntimeException("ASSERTION: MouseAndroid.kIdUndefined != TouchSurfaceAndroid.kIdUndefined");
	  }

	}

	//------------------------------------------------------------------------------------
	private int GetBlastModuleId(MotionEvent event)
	{
		// Sources are compared for exact equality, so a combination not listed below falls through
		// to invalid; SOURCE_STYLUS | SOURCE_TOUCHSCREEN, for example, only matches because it is
		// spelled out.
		int eventSource = event.getSource();
		if (eventSource == InputDevice.SOURCE_TOUCHPAD)
		{
			return ModuleCatalog.kModuleTypeIdTouchPad;
		}
		else if (eventSource == InputDevice.SOURCE_TOUCHSCREEN)
		{
			return ModuleCatalog.kModuleTypeIdTouchScreen;
		}
		else if (eventSource == InputDevice.SOURCE_MOUSE)
		{
			return ModuleCatalog.kModuleTypeIdMouse;
		}
		else if (eventSource == (InputDevice.SOURCE_STYLUS | InputDevice.SOURCE_TOUCHSCREEN)
				|| eventSource == (InputDevice.SOURCE_BLUETOOTH_STYLUS | InputDevice.SOURCE_TOUCHSCREEN))
		{
			// a stylus on a touchscreen is handled as touch
			return ModuleCatalog.kModuleTypeIdTouchScreen;
		}
		else if (eventSource == (InputDevice.SOURCE_STYLUS | InputDevice.SOURCE_MOUSE)) 
		{
			return ModuleCatalog.kModuleTypeIdMouse;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// A plain stylus source is treated as a mouse only from ICE_CREAM_SANDWICH on; on
			// older levels it ends up invalid.
			if (eventSource == InputDevice.SOURCE_STYLUS) 
			{
				return ModuleCatalog.kModuleTypeIdMouse;
			}
		}
		
		// SendMotionEventInternal matches neither branch for this id, so the event is dropped.
		return ModuleCatalog.kModuleTypeIdInvalid;
	}

	//------------------------------------------------------------------------------------
	private static int ActionToBlastRawMsgId(int moduleId, int androidAction)
	{
		// Touchpad and touchscreen share one message set; DOWN and POINTER_DOWN collapse into one
		// pointer-down because onTouchEvent already chose which pointer index to send.
		if (moduleId == ModuleCatalog.kModuleTypeIdTouchPad ||
			moduleId == ModuleCatalog.kModuleTypeIdTouchScreen)
		{
			switch(androidAction)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				return TouchSurfaceAndroid.kIdRawPointerDown;
			case MotionEvent.ACTION_MOVE:
				return TouchSurfaceAndroid.kIdRawPointerMove;

			case MotionEvent.ACTION_CANCEL:
				return TouchSurfaceAndroid.kIdRawPointerCancel;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				return TouchSurfaceAndroid.kIdRawPointerUp;
				
			default:
				// Actions such as OUTSIDE still reach SendMotionEventInternal with this undefined
				// id; no filtering happens here.
				return TouchSurfaceAndroid.kIdUndefined;
			}
		}
		else if (moduleId == ModuleCatalog.kModuleTypeIdMouse)
		{
			// The mouse has no cancel mapping, so ACTION_CANCEL from a mouse source yields
			// MouseAndroid.kIdUndefined.
			switch(androidAction)
			{
			
			case MotionEvent.ACTION_MOVE:
				return MouseAndroid.kIdRawMouseMove;

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				return MouseAndroid.kIdRawMouseDown;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				return MouseAndroid.kIdRawMouseUp;
			
			default:
				return MouseAndroid.kIdUndefined;
			}
		}
		else
		{
			return TouchSurfaceAndroid.kIdUndefined;
		}
	}

	//------------------------------------------------------------------------------------
	private static int GetBlastMouseButton(MotionEvent event, int rawMsgId)
	{

		// Only mouse-down messages carry a button; moves and ups, and every message below
		// ICE_CREAM_SANDWICH, report none.
		int btn = MouseAndroid.kMouseButtonNone;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && rawMsgId == MouseAndroid.kIdRawMouseDown)
		{
			// getButtonState returns a bitmask, so each case matches only when exactly that one
			// bit is set.
			btn = event.getButtonState();

			// translate the Android button state to a Blast button id
			switch (btn)
			{
			case MotionEvent.BUTTON_PRIMARY:
				btn = MouseAndroid.kMouseButtonLeft;
				break;
			case MotionEvent.BUTTON_SECONDARY:
				btn = MouseAndroid.kMouseButtonRight;
				break;
			case MotionEvent.BUTTON_TERTIARY:
				btn = MouseAndroid.kMouseButtonCenter;
				break;
			default:
				btn = MouseAndroid.kMouseButtonNone;
			}
		}

		// only a single button is reported; combined button states map to none

		return btn;
	}


	//------------------------------------------------------------------------------------
	private void SendRawMotionEvent(MotionEvent event,
									int index,
									int rawMsgId, 
									int moduleId)
	{
		// getX/getY take a pointer index, which is the index inside this event, not the stable
		// pointer id.
		final float x = event.getX(index);
		final float y = event.getY(index);

		SendMotionEventInternal(event,
								index,
								rawMsgId,
								moduleId,
								x,
								y);
	}

	//------------------------------------------------------------------------------------
	private void SendRawHistoricMotionEvent(MotionEvent event,
											int historyIndex,
											int pointerIndex,
											int rawMsgId,
											int moduleId)
	{
		// Historical samples take the pointer index first and the position in the batch second;
		// index 0 is the oldest sample.
		final float x = event.getHistoricalX(pointerIndex,historyIndex);
		final float y = event.getHistoricalY(pointerIndex,historyIndex);
			
		SendMotionEventInternal(event,
								pointerIndex,
								rawMsgId,
								moduleId,
								x,
								y);
	}

	//------------------------------------------------------------------------------------
	private void SendMotionEventInternal(MotionEvent event,
										 int index,
										 int rawMsgId,
										 int moduleId,
										 float x,
										 float y)
	{
		// A module id other than touch or mouse matches neither branch, so nothing is sent.
		if(moduleId == ModuleCatalog.kModuleTypeIdTouchPad ||
		   moduleId == ModuleCatalog.kModuleTypeIdTouchScreen )
		{
			// The pointer id stays the same for the whole gesture, while the index can shift as
			// other pointers go down or up, so the native side receives the id.
			int pointerId = event.getPointerId(index);
			
			//----------------------------------------------------------------------------
			TouchSurfaceAndroid.NativeOnPointerEvent(rawMsgId, 
													 moduleId, 
													 pointerId, 
													 x, 
													 y);
		}
		else if(moduleId == ModuleCatalog.kModuleTypeIdMouse)
		{
			int button = GetBlastMouseButton(event,rawMsgId);

			// Mouse messages carry absolute x and y only; the deltas are fixed at zero.
			final int xDelta = 0;
			final int yDelta = 0;

			//----------------------------------------------------------------------------
			MouseAndroid.NativeOnMouseEvent(rawMsgId, 
											moduleId, 
											button, 
											xDelta,
											yDelta,
											x,
											y);
		}
	}

	//------------------------------------------------------------------------------------
	public boolean onTouchEvent(MotionEvent event)
	{
		// getActionMasked strips the pointer-index bits, so POINTER_DOWN and POINTER_UP compare
		// equal to the constants regardless of which finger changed.
		final int action = event.getActionMasked();

		final int moduleId = GetBlastModuleId(event);
		
		final int rawMsgId = ActionToBlastRawMsgId(moduleId,action);

		// Moves are batched: with a history size of 3 and 2 pointers this sends 3 × 2 = 6
		// historical messages, oldest first, and then 2 current ones, 8 in all, all sharing one
		// rawMsgId.
		if(action == MotionEvent.ACTION_MOVE)
		{
			// handle the batched points
			// of all the move events in the historical array/series
			// then play the final pointer event as the "current"
			
			final int historySize = event.getHistorySize();

			final int pointerCount = event.getPointerCount();
				    
			for(int historyIndex = 0;
				historyIndex < historySize;
				++historyIndex)
			{
				for(int pointerIndex = 0;
					pointerIndex < pointerCount;
					++pointerIndex)
				{
					SendRawHistoricMotionEvent(event, 
											   historyIndex, 
											   pointerIndex, 
											   rawMsgId,
											   moduleId);
				}
			}

			// now send the current position of every pointer
			 
			for(int pointerIndex = 0;
				pointerIndex < pointerCount;
				++pointerIndex)
			{
				SendRawMotionEvent(event,
								   pointerIndex,
								   rawMsgId,
								   moduleId);
			}
		}
		else
		{
			// only send the index that changed state

			final int actionIndex = event.getActionIndex();

			// For DOWN, UP and the POINTER variants, getActionIndex names the one pointer that
			// changed, so the other pointers are not reported on these events.
			SendRawMotionEvent(event,
							   actionIndex,
							   rawMsgId,
							   moduleId);
		}

		// Pause here to encourage UI cycles.
		try
		{
			// Blocks the calling thread for 1000 / 83 = 12 ms after integer division; an
			// interruption is swallowed and the event is still consumed.
			Thread.sleep(UI_SLEEP_TIME_MS);
		}
		catch(Exception e)
		{
		}

		// Every event is reported as handled, whatever its source or mapping.
		return true;
	}

	//------------------------------------------------------------------------
    public boolean onGenericMotionEvent (MotionEvent event)
    {
		// Below HONEYCOMB_MR1 the event is consumed at once, with no check and no sleep.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			// Unlike GetBlastModuleId, this tests a class bit, so any pointer-class source
			// matches.
			if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) 
			{
				// Hover moves and scroll events return here, consumed without being forwarded and
				// without the sleep below.
				final int action = event.getAction();
				switch (action) 
				{
				case MotionEvent.ACTION_HOVER_MOVE:
					// mouse hover event
					return true;
				case MotionEvent.ACTION_SCROLL:
					// mouse scroll wheel event
					return true;
				}				
			}
			
			// Pause here to encourage UI cycles.
			try
			{
				Thread.sleep(UI_SLEEP_TIME_MS);
			}
			catch(Exception e)
			{
			}
		}
		
		// Every path returns true, so generic motion events never reach other handlers.
		return true;
    }

    //------------------------------------------------------------------------
	private static final int UI_SLEEP_TIME_MS = 1000 / 83; // lower GL ops/sec once we intercept the pointer 	
}
