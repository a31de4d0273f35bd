/*
 * Collects touch and key input into one first-in, first-out queue of EventItem records for the
 * game loop to drain. A touch goes from onTouch to the active listener, which reads the
 * coordinates, clamps them to the real screen and passes them to the current viewport strategy.
 * That strategy shifts the point into game coordinates in place. When a pointer crosses the game
 * area's edge, the strategy has the listener emit a synthetic release or touch and returns false,
 * so the listener skips its normal action handling. Per-pointer arrays hold the last reported
 * point, status and drag time, shared by both listeners and the strategies, while
 * PointerCountInGame tracks the pointers inside the game area.
 */
package com.daldavel.wrapper;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

/**
 * Touch listener for the game view. It turns touches and key presses into EventItem records
 * in one queue that the game polls through isEventEmpty and getEvent. Touch handling is done by a
 * single-pointer or a multi-pointer listener, chosen once by platform version.
 */
public class WrapperEventHandler implements View.OnTouchListener {
	private static WrapperEventHandler wrapperEventHandler = new WrapperEventHandler();
	/**
	 * Slot index used by the single-pointer listener; that listener resets it to 0 on release.
	 */
	private int SpointID = 0;
	private int[][] Point;
	private int[][] prevPoint;
	/**
	 * Last status code sent per pointer. A slot starts at 0, which matches no status code, so an
	 * untouched slot never triggers a synthetic release or re-entry touch.
	 */
	private int[] prevStatus;
	/**
	 * Time of the last drag event per pointer. A slot starts at 0, so the first move always passes
	 * the delay check.
	 */
	private long[] dragTime;

	private final int DRAG_DELAY_TIME = 40; // msec
	private final int DRAG_APPROVED_INTERVAL = 2; //pixel

	/**
	 * Default strategy approves every point unchanged, with no edge handling.
	 */
	private ViewPortWayBase viewPortWay = new ViewPortWayBase();
	private CustomTouchListener touchListener;
	private SingleTouchListener singleTouchListener;

    /**
     * Must be set before the per-pointer arrays are sized in the constructor, because every
     * pointer id is bounded by it.
     */
    private  int MAX_TOUCH_POINT = 1;

	private Vector<EventItem> eventQueue = new Vector<EventItem>();
	
	private int PointerCountInGame = 0;
	
	private final int CS_KEY_PRESSEVENT = 2;
	private final int CS_KEY_RELEASEEVENT = 3;
	
	private boolean holdEvent = false;
	
	private boolean isShowInputControls = false;
	
	public static WrapperEventHandler getInstance() {
		return wrapperEventHandler;
	}
	private WrapperEventHandler() {
        singleTouchListener = new SingleTouchListener();
        touchListener = singleTouchListener;
        int sdkInt = Build.VERSION.SDK_INT;
        // API level 5 and later get five slots and the multi-pointer listener; older platforms
        // keep one slot and single-pointer events.
        if (sdkInt >= Build.VERSION_CODES.ECLAIR) {
            MAX_TOUCH_POINT = 5;
            touchListener = new MultiTouchListener();
        }
		Point = new int[MAX_TOUCH_POINT][2];
		prevPoint = new int[MAX_TOUCH_POINT][2];
		prevStatus = new int[MAX_TOUCH_POINT];

		dragTime = new long[MAX_TOUCH_POINT];
	}
	
	public int GetPointCount() {
		return PointerCountInGame;
	}

	public void SetPointCount(int _PointerCountInGame) {
		PointerCountInGame = _PointerCountInGame;
	}
	
	public void setHoldEvent(boolean _holdEvent) {
		holdEvent = _holdEvent;
	}
	
	/**
	 * Values other than 0 to 3 leave the current strategy in place.
	 */
	public void setViewPortWay(int _viewPortWay) {
		switch(_viewPortWay) {
		case 0:
			viewPortWay = new ViewPortWay0();
			break;
		case 1:
			viewPortWay = new ViewPortWay1();
			break;
		case 2:
			viewPortWay = new ViewPortWay2();
			break;
		case 3:
			viewPortWay = new ViewPortWay3();
			break;
		}
	}
	
	/**
	 * Showing the input controls also holds events, so touches and keys stop reaching the queue
	 * while they are shown.
	 */
	public void setShowInputControls(boolean _isShowInputControls) {
		isShowInputControls = _isShowInputControls;
		holdEvent = isShowInputControls;
	}
	
	/**
	 * Clamps inclusively, so a point may equal the width or height itself.
	 */
	private void setIntoRealScreenRange(int[] Point) {		
	    if (Point[0] < 0) Point[0] = 0;
	    else if (Point[0] > WrapperJinterface.GetRealScreenWidth()) Point[0] = WrapperJinterface.GetRealScreenWidth();
	    if (Point[1] < 0) Point[1] = 0;
	    else if (Point[1] > WrapperJinterface.GetRealScreenHeight()) Point[1] = WrapperJinterface.GetRealScreenHeight();
	}

	/**
	 * Used on release so the coordinates sent with a release stay inside the game area even when
	 * the finger is outside it.
	 */
	private void setIntoGameScreenRange(int[] Point) {		
		if ( Point[0] < 0 ) Point[0] = 0;
		else if ( Point[0] > WrapperJinterface.GetScreenWidth() ) Point[0] = WrapperJinterface.GetScreenWidth();
		if ( Point[1] < 0 ) Point[1] = 0;
		else if ( Point[1] > WrapperJinterface.GetScreenHeight() ) Point[1] = WrapperJinterface.GetScreenHeight();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A held event is still reported as consumed, so the view does no handling of its own.
		if (holdEvent) return true;
		
		return touchListener.onTouch(v, event);
	}

	private abstract class CustomTouchListener implements View.OnTouchListener {
		protected abstract boolean innerOfGameScreenRangeAndTouchEvent(
				int[] Point, boolean isMultiTouchEvent, int PointID);

		protected abstract boolean outOfGameScreenRangeAndReleaseEvent(
				int[] Point, boolean isMultiTouchEvent, int PointID);
	}

	class SingleTouchListener extends CustomTouchListener {
		
		/**
		 * The three single-pointer codes are -2147483647, -2147483646 and -2147483645; their
		 * events carry plain x and y.
		 */
		private final int CS_APP_EVENT_TOUCH = -Integer.MAX_VALUE;
		private final int CS_APP_EVENT_DRAG = -(Integer.MAX_VALUE - 1);
		private final int CS_APP_EVENT_RELEASE_TOUCH = -(Integer.MAX_VALUE - 2);
		
		@Override
		protected boolean innerOfGameScreenRangeAndTouchEvent(int[] Point,
				boolean isMultiTouchEvent, int PointID) {
			// Re-entry into the game area after leaving it is reported as a fresh touch. Returning
			// false stops the caller from also handling the action, so only one event is queued.
			if (prevStatus[PointID] == CS_APP_EVENT_RELEASE_TOUCH) { // in-but last time is out
				prevStatus[PointID] = CS_APP_EVENT_TOUCH;
				prevPoint[PointID][0] = Point[0];
				prevPoint[PointID][1] = Point[1];
				PointerCountInGame++;
				eventQueue.add( new EventItem(CS_APP_EVENT_TOUCH, Point[0], Point[1], PointerCountInGame) );
				return false;
			}
			
			return true;
		}

		@Override
		protected boolean outOfGameScreenRangeAndReleaseEvent(int[] Point,
				boolean isMultiTouchEvent, int PointID) {
			setIntoGameScreenRange(Point);
			
			// Only a pointer that is touching or dragging gets a synthetic release, so lifting a
			// finger outside the area after it has already left queues nothing more.
			if (prevStatus[PointID] == CS_APP_EVENT_TOUCH || prevStatus[PointID] == CS_APP_EVENT_DRAG) { // in-out last time evt is touch or drag
				prevStatus[PointID] = CS_APP_EVENT_RELEASE_TOUCH;
				prevPoint[PointID][0] = Point[0];
				prevPoint[PointID][1] = Point[1];
				PointerCountInGame--;
				// Release events report the count before the decrement, which includes the pointer
				// being released: with two pointers down, the count becomes 1 and the event
				// carries 2.
				eventQueue.add( new EventItem(CS_APP_EVENT_RELEASE_TOUCH, Point[0], Point[1], PointerCountInGame+1));

			}
			
			return false;
		}
		
		private boolean GetPoint(int[] Point, MotionEvent event) {	
			Point[0] = (int) event.getX();
			Point[1] = (int) event.getY();
			setIntoRealScreenRange(Point);
			
			// The point is rewritten in game coordinates here. False means the strategy has
			// already dealt with an edge crossing.
			return viewPortWay.ApplyViewPort(Point, false, SpointID);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventAction = event.getAction();
            if(SpointID >= MAX_TOUCH_POINT) return true;
			boolean isApproved =  GetPoint(Point[SpointID], event);
			if (!isApproved) return true;
		
			if (eventAction == MotionEvent.ACTION_DOWN) {
				prevStatus[SpointID] = CS_APP_EVENT_TOUCH;
				prevPoint[SpointID][0] = Point[SpointID][0];
				prevPoint[SpointID][1] = Point[SpointID][1];
				PointerCountInGame++;
				eventQueue.add( new EventItem(CS_APP_EVENT_TOUCH, Point[SpointID][0], Point[SpointID][1], PointerCountInGame) );
								
			} else if (eventAction == MotionEvent.ACTION_MOVE) {
				long time = System.currentTimeMillis();
				// Drags are throttled: more than 40 ms since the last drag, and a move of more
				// than 2 px on either axis from the last reported point. For example, from
				// (100,100), (102,103) qualifies but (102,102) does not.
				if (time - dragTime[SpointID] > DRAG_DELAY_TIME) {
					if (Math.abs(Point[SpointID][0] - prevPoint[SpointID][0]) > DRAG_APPROVED_INTERVAL || 
				        Math.abs(Point[SpointID][1] - prevPoint[SpointID][1]) > DRAG_APPROVED_INTERVAL) {
						dragTime[SpointID] = time;
						prevStatus[SpointID] = CS_APP_EVENT_DRAG;
						prevPoint[SpointID][0] = Point[SpointID][0];
						prevPoint[SpointID][1] = Point[SpointID][1];
						eventQueue.add( new EventItem(CS_APP_EVENT_DRAG, Point[SpointID][0], Point[SpointID][1], PointerCountInGame) );	
					}
				}
			
			} else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
				prevStatus[SpointID] = CS_APP_EVENT_RELEASE_TOUCH;
				prevPoint[SpointID][0] = Point[SpointID][0];
				prevPoint[SpointID][1] = Point[SpointID][1];
				PointerCountInGame--;
				eventQueue.add( new EventItem(CS_APP_EVENT_RELEASE_TOUCH, Point[SpointID][0], Point[SpointID][1], PointerCountInGame+1));
				SpointID = 0;
			}

			return true;
		}
	}

	class MultiTouchListener extends CustomTouchListener {
		/**
		 * These codes sit 3 above the single-pointer ones (-2147483644 to -2147483642), so the
		 * game can tell the event layouts apart. Their events carry the pointer id plus one and a
		 * packed x/y value.
		 */
		private final int CS_APP_EVENT_TOUCH_EX = -Integer.MAX_VALUE +3;
		private final int CS_APP_EVENT_DRAG_EX = -(Integer.MAX_VALUE - 1) +3;
		private final int CS_APP_EVENT_RELEASE_TOUCH_EX = -(Integer.MAX_VALUE - 2) +3;
		/**
		 * Bits 8 to 15 of the action hold the index of the pointer that went down or up.
		 */
		private final int ACTION_POINTER_INDEX_MASK  = 0x0000ff00;
		
		@Override
		protected boolean innerOfGameScreenRangeAndTouchEvent(int[] Point,
				boolean isMultiTouchEvent, int PointID) {

			if (prevStatus[PointID] == CS_APP_EVENT_RELEASE_TOUCH_EX) { // in-but last time is out
				prevStatus[PointID] = CS_APP_EVENT_TOUCH_EX;
				prevPoint[PointID][0] = Point[0];
				prevPoint[PointID][1] = Point[1];
				PointerCountInGame++;
				eventQueue.add( new EventItem(
						CS_APP_EVENT_TOUCH_EX, PointID+1, MAKEWORD(Point[0],Point[1]), PointerCountInGame ) );
				return false;
			}
			
			return true;
		}

		@Override
		protected boolean outOfGameScreenRangeAndReleaseEvent(int[] Point,
				boolean isMultiTouchEvent, int PointID) {
			setIntoGameScreenRange(Point);
			
			if (prevStatus[PointID] == CS_APP_EVENT_TOUCH_EX || prevStatus[PointID] == CS_APP_EVENT_DRAG_EX ) { // in-out last evt is not release
				prevStatus[PointID] = CS_APP_EVENT_RELEASE_TOUCH_EX;
				prevPoint[PointID][0] = Point[0];
				prevPoint[PointID][1] = Point[1];
				PointerCountInGame--;
				eventQueue.add( new EventItem(
						CS_APP_EVENT_RELEASE_TOUCH_EX, PointID+1, MAKEWORD(Point[0],Point[1]), PointerCountInGame+1 ));
			}
			
			return false;
		}
		
		private boolean GetPointEx( int[] Point, MotionEvent event, int PointIndex, int PointID ) {
			Point[0] = (int) event.getX(PointIndex);
			Point[1] = (int) event.getY(PointIndex);
			setIntoRealScreenRange(Point);
			
			return viewPortWay.ApplyViewPort(Point, true, PointID);
		}
		
		/**
		 * Packs x into the high 16 bits and y into the low 16 bits, each masked to 16 bits: x=100
		 * and y=200 give 6553800.
		 */
		private int MAKEWORD(int high, int low) {
			return ((high & 0xFFFF) << 16) | (low & 0xFFFF);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int eventAction = event.getAction();
			final int PointerCount = event.getPointerCount();

			// For example, action 0x0105 is a secondary pointer down (5) at index 1.
			int PointIndex = (eventAction & ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int PointID = event.getPointerId(PointIndex);

			switch (eventAction & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				// Only ids below the slot count have array slots; any higher pointer id is
				// ignored.
				if(PointID >= MAX_TOUCH_POINT ) break;
				if (GetPointEx( Point[PointID], event, PointIndex, PointID ))
				{
					prevStatus[PointID] = CS_APP_EVENT_TOUCH_EX;
					prevPoint[PointID][0] = Point[PointID][0];
					prevPoint[PointID][1] = Point[PointID][1];
					PointerCountInGame++;

					eventQueue.add(new EventItem(
						CS_APP_EVENT_TOUCH_EX, PointID + 1, MAKEWORD(Point[PointID][0], Point[PointID][1]), PointerCountInGame));

				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				if(PointID >= MAX_TOUCH_POINT) break;
				if (GetPointEx( Point[PointID], event, PointIndex, PointID ))
				{
					prevStatus[PointID] = CS_APP_EVENT_RELEASE_TOUCH_EX;
					prevPoint[PointID][0] = Point[PointID][0];
					prevPoint[PointID][1] = Point[PointID][1];
					PointerCountInGame--;
					eventQueue.add(new EventItem(
						CS_APP_EVENT_RELEASE_TOUCH_EX, PointID + 1, MAKEWORD(Point[PointID][0], Point[PointID][1]), PointerCountInGame + 1));
					// With two pointers, the one that stays down has the other index, 1 or 0, so
					// its id is stored.
					if (PointerCount == 2) {
						SpointID = PointIndex == 0?event.getPointerId(1):event.getPointerId(0);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				final long time = System.currentTimeMillis();
				// A move event carries all active pointers, so each one is checked and throttled
				// on its own.
				for (PointIndex = 0; PointIndex < PointerCount; ++PointIndex) {
					PointID = event.getPointerId(PointIndex);

					if(PointID >= MAX_TOUCH_POINT) continue;
					if (GetPointEx(
							Point[PointID], event, PointIndex, PointID)
							&& time - dragTime[PointID] > DRAG_DELAY_TIME
							&& (Math.abs(Point[PointID][0] - prevPoint[PointID][0]) > DRAG_APPROVED_INTERVAL || 
						        Math.abs(Point[PointID][1] - prevPoint[PointID][1]) > DRAG_APPROVED_INTERVAL) ) {
						dragTime[PointID] = time;
						prevStatus[PointID] = CS_APP_EVENT_DRAG_EX;
						prevPoint[PointID][0] = Point[PointID][0];
						prevPoint[PointID][1] = Point[PointID][1];
						eventQueue.add(new EventItem(
								CS_APP_EVENT_DRAG_EX, PointID + 1, MAKEWORD(Point[PointID][0], Point[PointID][1]), PointerCountInGame));
					}
				}

				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture releases every pointer still down in the game area, as leaving
				// the area does, at the point the game last got for it.
				for (PointID = 0; PointID < MAX_TOUCH_POINT; ++PointID)
					outOfGameScreenRangeAndReleaseEvent(prevPoint[PointID], true, PointID);
				break;
			}

			return true;
		}
	}

	private class ViewPortWayBase {
		/**
		 * Returning true means the caller should handle the action normally.
		 */
		boolean ApplyViewPort(int[] Point, boolean isMultiTouchEvent, int PointID) {
			return true;
		}
	}
	
	private class ViewPortWay0 extends ViewPortWayBase {
		@Override
		boolean ApplyViewPort(int[] Point, boolean isMultiTouchEvent, int PointID) {
			// The game area starts at the top of the screen; anything below its height counts as
			// outside.
			if (Point[1] > WrapperJinterface.GetScreenHeight()) {
				return touchListener.outOfGameScreenRangeAndReleaseEvent(Point, isMultiTouchEvent, PointID);
			} else {
				return touchListener.innerOfGameScreenRangeAndTouchEvent(Point, isMultiTouchEvent, PointID);
			}
		}
	}
	
	private class ViewPortWay1 extends ViewPortWayBase {
		@Override
		boolean ApplyViewPort(int[] Point, boolean isMultiTouchEvent, int PointID) {
			// The game area is centred horizontally. With a real width of 1280 and a game width of
			// 960, the offset is 160, so x=100 becomes -60 and counts as outside.
			Point[0] -= (WrapperJinterface.GetRealScreenWidth() - WrapperJinterface.GetScreenWidth()) / 2;
			if ((Point[0] < 0 || Point[0] > WrapperJinterface.GetScreenWidth())) {
				return touchListener.outOfGameScreenRangeAndReleaseEvent(Point, isMultiTouchEvent, PointID);
			} else {
				return touchListener.innerOfGameScreenRangeAndTouchEvent(Point, isMultiTouchEvent, PointID);
			}
		}
	}

	private class ViewPortWay2 extends ViewPortWayBase {
		@Override
		boolean ApplyViewPort(int[] Point, boolean isMultiTouchEvent, int PointID) {
			// The game area is centred vertically, with half the height difference above it.
			Point[1] -= (WrapperJinterface.GetRealScreenHeight() - WrapperJinterface.GetScreenHeight()) / 2;
			if (Point[1] < 0 || Point[1] > WrapperJinterface.GetScreenHeight()) {
				return touchListener.outOfGameScreenRangeAndReleaseEvent(Point, isMultiTouchEvent, PointID);
			} else {
				return touchListener.innerOfGameScreenRangeAndTouchEvent(Point, isMultiTouchEvent, PointID);
			}
		}
	}

	private class ViewPortWay3 extends ViewPortWayBase {
		@Override
		boolean ApplyViewPort(int[] Point, boolean isMultiTouchEvent, int PointID) {
			// The game area sits at the bottom, so the whole height difference is above it.
			Point[1] -= (WrapperJinterface.GetRealScreenHeight() - WrapperJinterface.GetScreenHeight());
			if (Point[1] < 0 || Point[1] > WrapperJinterface.GetScreenHeight()) {
				return touchListener.outOfGameScreenRangeAndReleaseEvent(Point, isMultiTouchEvent, PointID);
			} else {
				return touchListener.innerOfGameScreenRangeAndTouchEvent(Point, isMultiTouchEvent, PointID);
			}
		}
	}
	
	public boolean isEventEmpty() {
		return eventQueue.isEmpty();
	}

	public EventItem getEvent() {
		// Removes the oldest event. On an empty queue Vector throws, so callers check isEventEmpty
		// first.
		return eventQueue.remove(0);
	}
	
	public void getKeyDown(int keyCode) {
		// Key events put the key code where touches put x, and -1 in the two remaining fields.
		if (!holdEvent) eventQueue.add( new EventItem(CS_KEY_PRESSEVENT, keyCode, -1, -1) );
	}
	
	public void getKeyUp(int keyCode) {
		if (!holdEvent) eventQueue.add( new EventItem(CS_KEY_RELEASEEVENT, keyCode, -1, -1) );
	}
}
