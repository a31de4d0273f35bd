/*
 * Builds MainActivity under the plain Robolectric runner with native graphics, so its window can
 * be drawn into a real bitmap. The surface is created and one frame is drawn on the GL thread, the
 * engine's recorded calls are printed, and the window is saved as a PNG.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.NativeEngine;

/**
 * The start: builds MainActivity, plays the GL thread's part (the surface is created, then one
 * frame is drawn), prints what the engine received, and saves the window to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void run() throws Exception {
		// The lifecycle is taken up to visible so that the decor view is laid out and has a size
		// for the bitmap.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		final CountDownLatch drawn = new CountDownLatch(1);
		// Both renderer calls run in one queued event, so the surface exists before the frame is
		// drawn.
		activity.wrapperView.queueEvent(new Runnable() {
			public void run() {
				activity.wrapperRenderer.onSurfaceCreated(null, null);
				activity.wrapperRenderer.onDrawFrame(null);
				drawn.countDown();
			}});
		drawn.await(5, TimeUnit.SECONDS);
		for (NativeEngine.Call call : NativeEngine.calls)
			System.out.println("engine: " + call);

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory is not there.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
