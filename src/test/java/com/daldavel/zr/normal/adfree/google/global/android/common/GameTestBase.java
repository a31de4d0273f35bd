package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NativeEngine;

/**
 * Starts MainActivity as the launcher does, and plays the GL thread's part: work is queued on the
 * GL view and waited for, as the engine's thread would run it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected MainActivity activity;

	@Before
	public void startActivity() {
		NativeEngine.calls.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// runs the work on the GL thread after all that is queued there already, and waits for it
	protected void onGlThread(final Runnable work) {
		final CountDownLatch done = new CountDownLatch(1);
		activity.wrapperView.queueEvent(new Runnable() {
			public void run() {
				work.run();
				done.countDown();
			}});
		try {
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected void surfaceCreated() {
		onGlThread(new Runnable() {
			public void run() {
				activity.wrapperRenderer.onSurfaceCreated(null, null);
			}});
	}

	protected void drawFrame() {
		onGlThread(new Runnable() {
			public void run() {
				activity.wrapperRenderer.onDrawFrame(null);
			}});
	}

	// the engine's calls of one native method, once the GL thread has run what was queued
	protected List<NativeEngine.Call> engine(String name) {
		onGlThread(new Runnable() {
			public void run() {
			}});
		return NativeEngine.named(name);
	}
}
