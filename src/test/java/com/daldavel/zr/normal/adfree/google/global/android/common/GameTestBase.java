package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.daldavel.wrapper.WrapperJinterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.NativeEngine;

/**
 * Starts MainActivity as the launcher does, and plays the GL thread's part: work is queued on the
 * GL view and waited for, as the engine's thread would run it.
 */
@RunWith(GameTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected SensorManager sensorManager;

	@Before
	public void startActivity() {
		NativeEngine.calls.clear();
		NativeEngine.whenCalled = null;
		WrapperJinterface.TexStoreEnable = false;
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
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

	// sets the device's mobile or Wi-Fi network connected or not
	protected void setNetwork(int type, boolean connected) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	// sets the Wi-Fi supplicant state completed or not
	protected void setWifi(boolean active) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(active ? SupplicantState.COMPLETED : SupplicantState.UNINITIALIZED);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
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

	// the engine's calls in one frame, as text
	protected List<String> frame() {
		NativeEngine.calls.clear();
		drawFrame();
		return text(NativeEngine.calls);
	}

	// the engine's calls of one native method as text, once the GL thread has run what was queued
	protected List<String> engineText(String name) {
		return text(engine(name));
	}

	private static List<String> text(List<NativeEngine.Call> calls) {
		List<String> called = new ArrayList<String>();
		synchronized (calls) {
			for (NativeEngine.Call call : calls)
				called.add(call.toString());
		}
		return called;
	}

	// the engine's calls of one native method, once the GL thread has run what was queued
	protected List<NativeEngine.Call> engine(String name) {
		onGlThread(new Runnable() {
			public void run() {
			}});
		return NativeEngine.named(name);
	}
}
