/*
 * Checks that creating the surface starts the engine. nativePreInit and then nativeInit must be
 * the first two calls recorded. preInit's second and third arguments must be the default display's
 * width and height, and the screen width must equal the real width. nativeInit must receive the
 * wrapper's pixel object and the gyro object themselves, compared by identity.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperJinterface;

import org.junit.Test;

import standin.NativeEngine;

public class StartTest extends GameTestBase {
	@Test
	public void surfaceCreatedStartsTheEngineWithTheDisplaySize() {
		surfaceCreated();

		assertEquals("nativePreInit", NativeEngine.calls.get(0).name);
		assertEquals("nativeInit", NativeEngine.calls.get(1).name);
		Object[] preInit = NativeEngine.calls.get(0).args;
		assertArrayEquals(new Object[] {activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight()}, new Object[] {preInit[1], preInit[2]});
		assertEquals(WrapperJinterface.GetRealScreenWidth(), WrapperJinterface.GetScreenWidth());
		Object[] init = NativeEngine.calls.get(1).args;
		assertSame(WrapperJinterface.getInstance().getPixel(), init[2]);
		assertSame(GyroManager.getGyro(), init[3]);
	}
}
