/*
 * Tests, on the Robolectric activity from GameTestBase, what the native engine is told. The tests
 * cover the order of calls in a frame, the codes for touches and keys, and how viewports shift and
 * clip touch points. They also cover what pause and resume do to events, volume and the
 * accelerometer, and how destroy ends the process. Input comes from synthetic MotionEvents
 * dispatched to the GL view, key down-and-up pairs, shadow sensor events and an advanced system
 * clock. Each frame's engine calls are then compared as text.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperEventHandler;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperRenderer;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import standin.NativeEngine;

/** The frame, touch, keys, pause and resume, exit, accelerometer. */
public class EngineTest extends GameTestBase {
	/**
	 * Prefixes of nativeEvent for a touch, a drag and a release. The rest of each call is the
	 * pointer number, the packed position and the count of pointers down, counting the one being
	 * released.
	 */
	private static final String TOUCH = "nativeEvent(-2147483644, ", DRAG = "nativeEvent(-2147483643, ",
			RELEASE = "nativeEvent(-2147483642, ";

	/**
	 * Packs a point the way the engine gets it, with x in the high 16 bits and y in the low ones:
	 * word(10, 20) is 10 * 65536 + 20 = 655380.
	 */
	private static String word(int high, int low) {
		return String.valueOf((high << 16) | low);
	}

	/**
	 * Moves the Robolectric clock, which the renderer's timers and the spacing of drags in these
	 * tests depend on.
	 */
	private void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	private void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	// a touch with pointer ids 0, 1, ... at the given x, y pairs
	private void touch(int action, float... xy) {
		// Pointer ids are 0, 1 and so on in pair order, and the engine numbers pointers from 1, so
		// id 0 shows up as pointer 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event is built with zero times, no meta or button state and precision 1, so only the
		// action, the ids and the coordinates matter.
		activity.wrapperView.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Sends an accelerometer reading to whichever listeners are registered with the sensor manager
	 * at that moment, so it reaches the game only while its listener is registered.
	 */
	private void accelerate(float... values) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
	}

	@Test
	public void frameHandsEventsThenFiresDueTimersThenRedraws() {
		surfaceCreated();
		// The first argument of nativeInit is the long array the timer due times are based on. The
		// hook below reads its first entry each time it runs.
		final long[] now = (long[]) engine("nativeInit").get(0).args[0];
		final WrapperRenderer renderer = activity.wrapperRenderer;
		key(KeyEvent.KEYCODE_A);
		// Timer 7 fires only once, while timer 8 carries an interval of 50 and the hook sets it
		// again whenever it fires.
		renderer.SetTimer(7, now[0] + 100, 0);
		renderer.SetTimer(8, now[0] + 100, 50);
		// the engine sets timer 8 again each time it fires
		NativeEngine.whenCalled = call -> {
			if (call.toString().equals("nativeRender(8)"))
				renderer.SetTimer(8, now[0] + 50, 50);
		};

		// Queued key events come first, then any due timers, then the redraw; at this point no
		// timer is due yet.
		assertEquals(Arrays.asList("nativeEvent(2, 29, -1, -1)", "nativeEvent(3, 29, -1, -1)", "nativeReDraw()"), frame());
		advance(100);
		// After 100 ms both timers fire, 7 before 8. After 100 more only 8 fires, since the hook
		// set it again, and after UnsetTimer(8) the frame holds nothing but the redraw.
		assertEquals(Arrays.asList("nativeRender(7)", "nativeRender(8)", "nativeReDraw()"), frame());
		advance(100);
		assertEquals(Arrays.asList("nativeRender(8)", "nativeReDraw()"), frame());
		renderer.UnsetTimer(8);
		advance(100);
		assertEquals(Arrays.asList("nativeReDraw()"), frame());
	}

	@Test
	public void touchesGivePointerCodesThrottledDrags() {
		surfaceCreated();
		WrapperEventHandler.getInstance().setViewPortWay(0);
		// Gets the clock past the start, and the 41 ms advance below lets the first move through
		// as a drag.
		advance(100);
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 20, 30, 40);
		advance(41);
		touch(MotionEvent.ACTION_MOVE, 12, 22, 40, 40);
		// A second move with no time passed sends no drag, yet the release of pointer 2 still
		// reports its last position, 50,40.
		touch(MotionEvent.ACTION_MOVE, 12, 22, 50, 40);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 12, 22, 50, 40);
		touch(MotionEvent.ACTION_UP, 12, 22);

		// Pointer 1's small move to 12,22 sends no drag, but its release carries that position,
		// with count 1 since only it is still down.
		assertEquals(Arrays.asList(TOUCH + "1, " + word(10, 20) + ", 1)", TOUCH + "2, " + word(30, 40) + ", 2)",
				DRAG + "2, " + word(40, 40) + ", 2)", RELEASE + "2, " + word(50, 40) + ", 2)",
				RELEASE + "1, " + word(12, 22) + ", 1)", "nativeReDraw()"), frame());

		// a cancelled gesture releases every pointer still down
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 20, 30, 40);
		// Cancel releases each pointer still down, giving counts 2 and then 1, and leaves the
		// handler's point count at 0.
		touch(MotionEvent.ACTION_CANCEL, 10, 20, 30, 40);
		assertEquals(Arrays.asList(TOUCH + "1, " + word(10, 20) + ", 1)", TOUCH + "2, " + word(30, 40) + ", 2)",
				RELEASE + "1, " + word(10, 20) + ", 2)", RELEASE + "2, " + word(30, 40) + ", 1)", "nativeReDraw()"), frame());
		assertEquals(0, WrapperEventHandler.getInstance().GetPointCount());
	}

	@Test
	public void viewportsShiftPointsAndLeavingTheGameAreaReleasesOnce() {
		surfaceCreated();
		WrapperEventHandler handler = WrapperEventHandler.getInstance();
		// Makes the game area 160 narrower and 100 shorter than the real screen, which gives the
		// viewports room to shift it.
		WrapperJinterface.ScreenWidth -= 160;
		WrapperJinterface.ScreenHeight -= 100;
		handler.setViewPortWay(1);
		// Viewport 1 shifts x by 80, half of 160, so x 100 becomes 20. Moving to 50, which is x
		// -30, leaves the area and releases once at x 0. Moving to 40 stays outside and sends
		// nothing. Moving to 120, which is x 40, touches again, and the up releases there.
		touch(MotionEvent.ACTION_DOWN, 100, 20);
		for (int x : new int[] {50, 40, 120}) {
			advance(41);
			touch(MotionEvent.ACTION_MOVE, x, 20);
		}
		touch(MotionEvent.ACTION_UP, 120, 20);
		assertEquals(Arrays.asList(TOUCH + "1, " + word(20, 20) + ", 1)", RELEASE + "1, " + word(0, 20) + ", 1)",
				TOUCH + "1, " + word(40, 20) + ", 1)", RELEASE + "1, " + word(40, 20) + ", 1)", "nativeReDraw()"), frame());

		// The y shift per viewport, indexed by way: 0 for way 0, 50 (half of 100) for way 2 and
		// 100 for way 3. The entry for way 1 is not used by this loop.
		int[] shifts = {0, 0, 50, 100};
		for (int way : new int[] {0, 2, 3}) {
			handler.setViewPortWay(way);
			touch(MotionEvent.ACTION_DOWN, 10, 300);
			touch(MotionEvent.ACTION_UP, 10, 300);
			assertEquals(TOUCH + "1, " + word(10, 300 - shifts[way]) + ", 1)", frame().get(0));
		}
		// below the game area of viewport 0 nothing is touched
		handler.setViewPortWay(0);
		// A point below viewport 0's shortened game area gives no touch at all.
		touch(MotionEvent.ACTION_DOWN, 10, 400);
		assertEquals(Collections.singletonList("nativeReDraw()"), frame());
	}

	@Test
	public void keysReachTheEngineButVolumeBackAndHeldKeysDoNot() {
		surfaceCreated();
		// Volume keys send nothing. Back sends only its down, as code 4, and onKeyDown returns
		// true without finishing the activity. B sends nothing while the input controls show, and
		// C sends its down and up once they are hidden.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.showInputControls(true);
		key(KeyEvent.KEYCODE_B);
		activity.showInputControls(false);
		key(KeyEvent.KEYCODE_C);

		assertEquals(Arrays.asList("nativeEvent(2, 4, -1, -1)", "nativeEvent(2, 31, -1, -1)",
				"nativeEvent(3, 31, -1, -1)", "nativeReDraw()"), frame());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pauseWithTexStoreHoldsEventsAndSwapsVolumesThenResumes() throws Exception {
		// With TexStoreEnable set, a pause calls nativePause instead of ending the engine, unlike
		// in the next test.
		WrapperJinterface.TexStoreEnable = true;
		surfaceCreated();
		// Zeroes the static gyro array, which may still hold values from another test, so the
		// check after the pause means something.
		accelerate(0, 0, 0);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The sleeps give the volume changes time to take effect before each one is read.
		Thread.sleep(500);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		touch(MotionEvent.ACTION_DOWN, 10, 20);

		// The pause calls nativePause once and releases the held touch. It also stops the
		// accelerometer, so the reading 4,5,6 leaves gyro at 0, and it drops the music volume to
		// 0.
		controller.pause();
		assertEquals(1, NativeEngine.named("nativePause").size());
		assertEquals(0, WrapperEventHandler.getInstance().GetPointCount());
		accelerate(4, 5, 6);
		assertEquals(0, GyroManager.getGyro()[0], 0);
		key(KeyEvent.KEYCODE_A);
		Thread.sleep(500);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The 3 set while paused is not kept. Resume puts back the in-game 5, calls nativeResume
		// once and listens to the accelerometer again.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		controller.resume();
		Thread.sleep(600);
		assertEquals(1, engine("nativeResume").size());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		accelerate(4, 5, 6);
		assertEquals(4, GyroManager.getGyro()[0], 0);
		// The first frame after resume holds neither the touch from before the pause nor the key
		// pressed during it.
		assertEquals(Collections.singletonList("nativeReDraw()"), frame());
	}

	@Test
	public void pauseWithoutTexStoreEndsTheEngineAndTheActivity() {
		surfaceCreated();
		// Without TexStoreEnable, the pause calls nativeDone once and finishes the activity.
		controller.pause();
		assertEquals(1, engine("nativeDone").size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyFreesTheAdsAndEndsTheProcess() throws Exception {
		// Installs a security manager that records the exit status instead of letting the process
		// end, and puts the previous one back in finally.
		SecurityManager before = System.getSecurityManager();
		ExitGuard guard = new ExitGuard();
		System.setSecurityManager(guard);
		try {
			controller.pause().stop().destroy();
			// Destroy drops the ad manager at once. The exit comes later, hence the wait, and must
			// carry status 0.
			assertNull(activity.getMobclixManager());
			Thread.sleep(600);
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, guard.exitStatus.get());
	}

	// refuses System.exit and keeps its status; not instrumented, so its checks call no shadow
	@DoNotInstrument
	static class ExitGuard extends SecurityManager {
		/**
		 * Starts at -1, so reading 0 after the test shows that an exit with status 0 was actually
		 * attempted.
		 */
		final AtomicInteger exitStatus = new AtomicInteger(-1);

		/**
		 * Lets every other permission check pass, so only the exit is refused.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			// Records the status and then throws, which stops System.exit, so the test JVM keeps
			// running.
			exitStatus.set(status);
			throw new SecurityException("exit");
		}
	}

	@Test
	public void accelerometerValuesReachTheGyroArray() {
		surfaceCreated();
		// The fourth argument of nativeInit is the same array GyroManager fills, so readings show
		// up in it with no further call.
		float[] gyro = (float[]) engine("nativeInit").get(0).args[3];
		accelerate(1, 2, 3);
		assertArrayEquals(new float[] {1, 2, 3}, gyro, 0);
	}
}
