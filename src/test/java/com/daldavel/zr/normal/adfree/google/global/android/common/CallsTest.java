/*
 * Tests, on the Robolectric activity that GameTestBase provides, how purchase results, house and
 * SDK ads, WrapperUserDefined's static calls and WrapperUtility behave. Each test drives the
 * activity through its controller or calls the static wrapper methods directly. It then compares
 * the engine calls this causes, as text, with fixed expected strings, and checks the intents,
 * views and dialogs left behind.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldavel.mobclix.MobclixManager;
import com.daldavel.wrapper.WrapperInAppPurchase;
import com.daldavel.wrapper.WrapperUserDefined;
import com.daldavel.wrapper.WrapperUtility;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase result, ads, WrapperUserDefined and WrapperUtility. */
public class CallsTest extends GameTestBase {

	/**
	 * Returns the resource id of the drawable behind a view's background, read through its
	 * Robolectric shadow. The ad tests use it to tell which image a button shows.
	 */
	private int image(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns the left and top padding of a layout: the two values the ad tests use to check where
	 * each ad layout sits.
	 */
	private int[] padding(int layoutId) {
		View layout = activity.findViewById(layoutId);
		return new int[] {layout.getPaddingLeft(), layout.getPaddingTop()};
	}

	@Test
	public void purchaseResultReachesTheEngineOnceFromTheSecondFocusChange() {
		WrapperInAppPurchase purchase = WrapperInAppPurchase.getInstance();
		// Resets the shared singleton so that a state left by another test cannot be delivered
		// here.
		purchase.clearInAppPurchase();
		activity.runInAppPurchase(7, "gem", 0);
		assertEquals(7, purchase.getItemNumber());
		assertEquals("gem", purchase.getItemID());

		// With a result stored, the first focus change still sends nothing. A later one sends it
		// exactly once and resets the state to -1, so the third change finds nothing to send
		// again.
		purchase.setInAppResult(1, 3, 4);
		controller.windowFocusChanged(true);
		assertEquals(Collections.emptyList(), engineText("nativeInAppResultCB"));
		controller.windowFocusChanged(true);
		controller.windowFocusChanged(true);
		assertEquals(Arrays.asList("nativeInAppResultCB(1, 7, gem, 3, 4)"), engineText("nativeInAppResultCB"));
		assertEquals(-1, purchase.getInAppState());
	}

	@Test
	public void houseAdsArePlacedShownCycledAndClicked() {
		WrapperUserDefined.ADCreate(MobclixManager.AD_TYPE_BANNER);
		WrapperUserDefined.ADCreate(MobclixManager.AD_TYPE_RECT);
		Button banner = (Button) ((FrameLayout) activity.findViewById(R.id.MobclixAdBannerLayout)).getChildAt(0);
		Button rect = (Button) ((FrameLayout) activity.findViewById(R.id.MobclixAdRectLayout)).getChildAt(0);
		// Both ads start on the hb3d images, with the banner layout at padding 0,420 and the
		// rectangle layout at 10,88.
		assertEquals(R.drawable.hb3d_s, image(banner));
		assertEquals(R.drawable.hb3d_l, image(rect));
		assertArrayEquals(new int[] {0, 420}, padding(R.id.MobclixAdBannerLayout));
		assertArrayEquals(new int[] {10, 88}, padding(R.id.MobclixAdRectLayout));
		// Moving the rectangle changes its top padding from 88 to 75, while the same kind of call
		// on the banner leaves it at 0,420.
		WrapperUserDefined.ADSetLocation(MobclixManager.AD_TYPE_RECT, 160, 235, 80, 100, 4);
		assertArrayEquals(new int[] {10, 75}, padding(R.id.MobclixAdRectLayout));
		WrapperUserDefined.ADSetLocation(MobclixManager.AD_TYPE_BANNER, 160, 235, 0, 235, 2);
		assertArrayEquals(new int[] {0, 420}, padding(R.id.MobclixAdBannerLayout));

		// Each show-then-hide pair leaves the next image on the banner, so six rounds go through
		// the five other images and end back on hb3d_s.
		int[] images = {R.drawable.sliceit_s, R.drawable.hg_s, R.drawable.sniper_s, R.drawable.caligo_s, R.drawable.daldavel_s, R.drawable.hb3d_s};
		for (int next : images) {
			WrapperUserDefined.SetVisibleAdBanner(true);
			assertEquals(View.VISIBLE, banner.getVisibility());
			WrapperUserDefined.SetVisibleAdBanner(false);
			assertEquals(View.GONE, banner.getVisibility());
			assertEquals(next, image(banner));
		}

		// Showing the full ad makes the rectangle visible and tells the engine
		// fullAdResult(false). Hiding the rectangle afterwards moves it on to its next image.
		WrapperUserDefined.SetVisibleAdFull(true);
		assertEquals(View.VISIBLE, rect.getVisibility());
		assertEquals(Arrays.asList("fullAdResult(false)"), engineText("fullAdResult"));
		WrapperUserDefined.SetVisibleAdRect(false);
		assertEquals(R.drawable.sliceit_l, image(rect));

		// A click on the house banner reports OnAdClick(2, true) and starts an intent that opens a
		// market link for the advertised game.
		banner.performClick();
		assertEquals(Arrays.asList("OnAdClick(2, true)"), engineText("OnAdClick"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.HB3DLITE", market.getDataString());
	}

	@Test
	public void sdkCallbacksCountFailuresAndForwardClicks() {
		MobclixManager ads = activity.getMobclixManager();
		MobclixMMABannerXLAdView banner = new MobclixMMABannerXLAdView(activity);
		// The banner is still visible after three failed loads. The fourth failure hides it and
		// switches to the default banner.
		for (int failure = 1; failure <= 4; failure++) {
			assertEquals(View.VISIBLE, banner.getVisibility());
			ads.onFailedLoad(banner, -503);
		}
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(ads.adUseDefaultBanner);
		// Because the banner is hidden first, the later successful load clears the default-banner
		// flag without showing the banner again.
		ads.setVisibleAdBanner(false);
		ads.onSuccessfulLoad(banner);
		assertFalse(ads.adUseDefaultBanner);
		assertEquals(View.GONE, banner.getVisibility());

		// A click on the rectangle SDK view reports OnAdClick(1, false), unlike the house banner's
		// (2, true).
		ads.onAdClick(new MobclixIABRectangleMAdView(activity));
		assertEquals(Arrays.asList("OnAdClick(1, false)"), engineText("OnAdClick"));
		// onOpenAllocationLoad answers true for the first of these codes and false for the second.
		assertTrue(ads.onOpenAllocationLoad(banner, -10100));
		assertFalse(ads.onOpenAllocationLoad(banner, -750));
	}

	@Test
	public void userDefinedCallsOpenPagesShowPopupsAndReadTheNetwork() {
		WrapperUserDefined.GotoMoreGames();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://moregames.example/r?c=396", more.getDataString());

		// The popup takes its title and message as UTF-8 bytes. The main looper is idled because
		// the dialog appears only after work posted to it has run.
		WrapperUserDefined.alertPopup("Título".getBytes(StandardCharsets.UTF_8), "Mensaje".getBytes(StandardCharsets.UTF_8));
		shadowOf(activity.getMainLooper()).idle();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Título", shadowOf(popup).getTitle().toString());
		assertEquals("Mensaje", shadowOf(popup).getMessage().toString());

		// The network counts as usable by default. It is not usable once the mobile connection is
		// down, and is usable again once a connected wifi network is set.
		assertTrue(WrapperUserDefined.isUsableNetwork());
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertFalse(WrapperUserDefined.isUsableNetwork());
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		assertTrue(WrapperUserDefined.isUsableNetwork());
		assertTrue(WrapperUserDefined.hasVibrator());
	}

	@Test
	public void utilityDigestsAndFinishesTheActivityWhenAHackAppRuns() {
		// CC_MD5 returns an Object that holds the raw 16-byte digest, here the standard MD5 of
		// abc.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex((byte[]) WrapperUtility.CC_MD5("abc".getBytes())));
		assertFalse(WrapperUtility.isActivateHackApp(activity));

		// With no processes running the check is false. Once a process with this name is listed it
		// turns true, and a focus change then finishes the activity.
		ActivityManager.RunningAppProcessInfo hack = new ActivityManager.RunningAppProcessInfo();
		hack.processName = "cn.luomao.gamekiller";
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(hack));
		assertTrue(WrapperUtility.isActivateHackApp(activity));
		controller.windowFocusChanged(true);
		assertTrue(activity.isFinishing());
		// The finishing flag is reset so that the next check shows the pause-and-resume path
		// finishes the activity too.
		shadowOf(activity).resetIsFinishing();
		controller.pause().resume();
		assertTrue(activity.isFinishing());
	}
}
