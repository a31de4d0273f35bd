/*
 * Drives a native engine from a GLSurfaceView. On the GL thread, onDrawFrame passes queued input
 * events to nativeEvent, fires due entries of a 32-slot timer table through nativeRender, then
 * calls nativeReDraw. Pause and destroy use a handshake on suspendSyncKey: the UI thread sets a
 * flag and waits, while a runnable queued on the GL thread spins until it sees that flag, does the
 * native work and notifies. The volatile isPaused blocks drawing from the start of a pause until
 * the delayed resume runnable clears it on the GL thread.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrapperRenderer implements GLSurfaceView.Renderer 
{

	/**
	 * Slot count shared by the parallel timer arrays; each array is indexed by slot, and a timer
	 * id of 0 marks a free slot, so id 0 cannot be stored as a timer.
	 */
	private final int MAX_NUM_OF_TIMER = 32;	//	Timer list
	/**
	 * One-element arrays handed to nativeInit; UpdateCurTime rewrites element 0 in place, so these
	 * same array objects always carry the latest local time and the milliseconds since
	 * onSurfaceCreated.
	 */
	private long[] SystemCurrentTime = new long[1];
	private int[] AppUpTime = new int[1];
	private int[] timerList = new int[MAX_NUM_OF_TIMER];
	private long[] intervaltimeList = new long[MAX_NUM_OF_TIMER];
	private long[] firetimeList = new long[MAX_NUM_OF_TIMER];
	/**
	 * Lateness kept from the previous firing of a repeating timer; it is added when deciding
	 * whether the slot is due, so the next firing comes that much earlier.
	 */
	private long[] losstimeList = new long[MAX_NUM_OF_TIMER];
	/**
	 * Highest slot that may be occupied; every timer scan runs from 0 to maxIndex inclusive, and
	 * -1 means no slots are in use.
	 */
	private int maxIndex = -1;
	private long initialTime = -1;
	private int GMTOffsetTime = -1;
	protected final Object suspendSyncKey = new Object();
	
	/**
	 * Sound id paused by onNativePause, or -1 when onNativeResume has nothing to resume.
	 */
	private int pauseBGMID = -1;
	
	
	protected GLSurfaceView wrapperView;
	protected boolean isRendererInit = false;
	protected volatile boolean isPaused = false;
	protected volatile boolean isFinish = false;
	
	protected WrapperJinterface wrapperJinterface;
	protected WrapperEventHandler wrapperEventHandler;
	protected SoundManager soundManager;
	protected WrapperData wrapperData;
	protected Activity activity;
	
	public WrapperRenderer( GLSurfaceView _wrapperView, Activity _activity )
	{
		wrapperJinterface = WrapperJinterface.getInstance();
		wrapperEventHandler = WrapperEventHandler.getInstance();
		soundManager = SoundManager.getInstance();
		wrapperData = WrapperData.getInstance();
		wrapperView = _wrapperView;
		wrapperView.setRenderer( this );
		wrapperView.setFocusableInTouchMode( true );
		// The handler's pointer count is reset to 0 whenever focus is gained or lost.
		wrapperView.setOnFocusChangeListener( new View.OnFocusChangeListener(){
			public void onFocusChange(View view, boolean hasFocus) {
				wrapperEventHandler.SetPointCount( 0 );
			}} );
			
		
		activity = _activity;
	}
	
	public void onPause()
	{
		// Runs only once after initialization; calling onPause again while already paused does
		// nothing.
		if( isRendererInit && !isPaused )
		{
			if (WrapperJinterface.GetTexStoreEnable())
			{
				// Pending input is discarded so it is not replayed to the native side after
				// resume.
				while( !wrapperEventHandler.isEventEmpty() )
					wrapperEventHandler.getEvent();
				wrapperView.queueEvent( new Runnable(){
					public void run() {
						onNativePause();
					}});
				synchronized( suspendSyncKey )
				{
					// Set under the lock just before wait(): the GL runnable spins until it sees
					// this flag, then blocks on suspendSyncKey until wait() releases it, so its
					// notify cannot arrive before this thread waits.
					isPaused = true;
					
					try
					{
						suspendSyncKey.wait();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
					
					// Reached only after nativePause has finished on the GL thread, so the view is
					// paused with the native side already suspended.
					wrapperView.onPause();
					wrapperView.setOnTouchListener( null );
				}
			}
			else
			{
				// Without texture storing, a pause ends the activity through onDestroy.
				onDestroy();
			}
		}
	}
	
	public void onResume()
	{
		wrapperView.setOnTouchListener( wrapperEventHandler );
		wrapperView.onResume();
		// Input queued while paused is dropped before the native side resumes.
		while( !wrapperEventHandler.isEventEmpty() )
			wrapperEventHandler.getEvent();
		if ( isRendererInit )
		{
			// The native resume runs 300 ms later from a helper thread, so the UI thread does not
			// block. isPaused stays true until the queued runnable runs, so onDrawFrame keeps
			// skipping frames until then.
			Thread delayThread = new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep( 300 );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
					
					wrapperView.queueEvent( new Runnable(){
						public void run() {
							onNativeResume();
							isPaused = false;
						}});
				}
			};
			delayThread.start();
		}
	}

	protected void onNativePause()
	{
		// Busy-waits until the UI thread has set isPaused while holding the lock; see onPause.
		while( !isPaused )
			;
		synchronized( suspendSyncKey )
		{
			UpdateCurTime();
			nativePause();
			soundManager.StopCurrent( false );
			// Only when GetCurrentState returns 0 for the sound now playing is it paused and
			// remembered; in every other case -1 is stored, so onNativeResume resumes nothing.
			pauseBGMID = soundManager.GetCurrentPlaying( true );
			// check : curstate
			if( soundManager.GetCurrentState( pauseBGMID ) == 0 )
				soundManager.SoundPause( pauseBGMID );
			else
				pauseBGMID = -1;
			
			suspendSyncKey.notify();
		}
	}
	
	protected void onNativeResume()
	{
		// If wrapperData reports that the app is not running, nothing is resumed, but the calling
		// runnable still clears isPaused.
		if( wrapperData.isAppRunning() )
		{
			if( pauseBGMID != -1 )
			{
				soundManager.SoundResume( pauseBGMID );
				pauseBGMID = -1;
			}
			UpdateCurTime();
			nativeResume();
		}
	}
	
	public void onDestroy()
	{
		// Stops onDrawFrame at once; the timer slots up to maxIndex are then emptied so process
		// fires nothing more.
		isPaused = true;
		for( int i = 0; i <= maxIndex; ++i )
			timerList[i] = 0;
		maxIndex = -1;
		
		// Uses the same handshake as pause, with isFinish as the flag: the GL runnable waits for
		// isFinish, calls nativeDone and notifies, and only then does the UI thread pause the view
		// and finish the activity.
		activity.runOnUiThread( new Runnable(){
			public void run() {
				
				wrapperView.queueEvent( new Runnable(){
					public void run() {
						while( !isFinish );
						synchronized( suspendSyncKey )
						{
							UpdateCurTime();
							WrapperRenderer.nativeDone();
							suspendSyncKey.notify();
						}}});
				synchronized( suspendSyncKey )
				{
					try
					{
						isFinish = true;
						suspendSyncKey.wait();
						wrapperView.onPause();
						activity.finish();
						
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}

				}
			}});
	}
	
	public void onDrawFrame( GL10 gl )
	{
		if( !isPaused )
		{			
			process();
			// Checked again because a pause can begin while process is running.
			if( !isPaused )
				nativeReDraw();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)	{

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		
		// The GL context can be recreated and this callback run again; the flag keeps
		// initialization to the first time.
		if ( !isRendererInit )
		{
			wrapperJinterface.initialize();
			
			// The raw offset excludes daylight saving. initialTime is set before the first
			// UpdateCurTime, so AppUpTime starts near 0.
			GMTOffsetTime = TimeZone.getDefault().getRawOffset();
			initialTime = System.currentTimeMillis() + GMTOffsetTime;
			UpdateCurTime();
			wrapperJinterface.setDisplay();
			int [] parameter = new int[3];
			// nativePreInit fills parameter: the first two values become text view heights, and a
			// nonzero third value becomes the boolean flag.
			WrapperRenderer.nativePreInit( parameter, WrapperJinterface.GetRealScreenWidth(), WrapperJinterface.GetRealScreenHeight() );
			wrapperJinterface.setTextViewHeight( parameter[0], parameter[1], (parameter[2]!= 0 ) );
			wrapperJinterface.setTextViewAdditionalLine();
			wrapperJinterface.initTextView( activity );
			wrapperJinterface.setPixel();
			WrapperRenderer.nativeInit( SystemCurrentTime, AppUpTime, wrapperJinterface.getPixel(), GyroManager.getGyro() );
			
			isRendererInit = true;
		}

	}
	
	protected void process()
	{
		int i;
		// All pending events go to the native side before any timer, each with a freshly updated
		// time.
		while( !wrapperEventHandler.isEventEmpty() )
		{
			if( isPaused )
				return;
			
			EventItem item = wrapperEventHandler.getEvent();
			UpdateCurTime();
			WrapperRenderer.nativeEvent( item.getType(), item.getParam1(), item.getParam2(), item.getTouchCount() );
		}
		
		UpdateCurTime();
		for( i = 0; i <= maxIndex; ++i )
		{
			if( isPaused )
				break;
			// Example: firetime 1000, carried loss 0, now 1005 gives losstime 5, so the timer is
			// due; a timer not yet reached gives a negative value and is skipped.
			long losstime = SystemCurrentTime[0] - firetimeList[i] + losstimeList[i];
			if( timerList[i] != 0 && losstime >= 0 )
			{
				long oldFireTime = firetimeList[i];
				WrapperRenderer.nativeRender( timerList[i] );
				// a timer whose fire time was not rescheduled by the native side is removed
				if( oldFireTime == firetimeList[i] )
				{
					timerList[i] = 0;
					intervaltimeList[i] = 0;
					firetimeList[i] = 0;
					losstimeList[i] = 0;
					// When the freed slot was the top one, maxIndex moves down past trailing free
					// slots: with slots 0 and 3 in use and slot 3 freed, it goes 3, 2, 1, 0 and
					// stops at the occupied slot 0.
					if( i == maxIndex )
					{
						do
						{
							--maxIndex;
						}while( maxIndex >= 0 && timerList[maxIndex] == 0 );
					}
				}
				else if( intervaltimeList[i] != 0 )
				{
					// Example: fired 250 ms late with a 100 ms interval, the carried loss becomes
					// 50, so the rescheduled timer fires 50 ms before its new fire time.
					losstimeList[i] = losstime % intervaltimeList[i];
				}
				
				UpdateCurTime();
			}
		}
	}
	
	private int getAvailableIndex()
	{
		int index = -1;
		// Returns the first free slot and raises maxIndex when that slot lies above it; returns -1
		// when all 32 slots hold timers.
		for( int i = 0; i < timerList.length; ++i )
		{
			if( timerList[i] == 0 )
			{
				if( maxIndex < i )
					maxIndex = i;
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * An id already present is updated in place, and its carried lateness is cleared; otherwise
	 * the timer takes the first free slot, which may lie below maxIndex.
	 */
	public void SetTimer( int timerID, long firetime, long intervaltime )
	{
		int idx = 0;
		for( idx = 0; idx <= maxIndex; ++idx )
		{
			if( timerList[idx] == timerID )
			{
				intervaltimeList[idx] = intervaltime;
				firetimeList[idx] = firetime;
				losstimeList[idx] = 0;
				return;
			}
		}
		idx = getAvailableIndex();
		
		timerList[idx] = timerID;
		intervaltimeList[idx] = intervaltime;
		firetimeList[idx] = firetime;
		losstimeList[idx] = 0;
	}
	
	public void UnsetTimer( int timerID )
	{
		// Clears every slot in range holding this id, not just the first.
		for( int i = 0; i <= maxIndex; ++i )
		{
			if( timerList[i] == timerID )
			{
				timerList[i] = 0;
				intervaltimeList[i] = 0;
				firetimeList[i] = 0;
				losstimeList[i] = 0;
				if( i == maxIndex )
				{

					do
					{
						--maxIndex;
					}while( maxIndex >= 0 && timerList[maxIndex] == 0 );
				}
			}
		}
	}
	
	public void UpdateCurTime()
	{
		// Epoch milliseconds shifted by the raw time zone offset, i.e. local standard time.
		SystemCurrentTime[0] = System.currentTimeMillis() + GMTOffsetTime;
		AppUpTime[0] = (int)(SystemCurrentTime[0] - initialTime);
	}
	
	public void Flush()
	{
		
	}
	
	public void setPaused( boolean _isPaused )
	{
		isPaused = _isPaused;
	}
	
	private static native void nativeDone();
	private static native void nativeInit( long[] systemCurrentTime, int[] appUpTime, int[] pixel, float[] gyro );
	private static native void nativeEvent( int type, int param1, int param2, int touchCount );
	private static native void nativeRender( int timerID );
	private static native void nativePreInit( int[] parameter, int screenWidth, int screenHeight );
	private static native void nativeReDraw();
	private static native void nativePause();
	private static native void nativeResume();
	
}
