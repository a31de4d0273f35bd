/*
 * Checks the download dialogs, the download view, the background image and the skin views around
 * the game. press shows a dialog by id, clicks a button, lets the main looper run what the click
 * posted, and returns the newest dialog. A title check on that dialog therefore reads the dialog
 * the click led to. The storage state set through ShadowEnvironment and the Wi-Fi state set
 * through setWifi decide which dialog follows. Dialog ids are used as numbers only.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.wrapper.WrapperJinterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The download dialogs, download view, background image, skins. */
public class ScreenTest extends GameTestBase {

	// shows the dialog, presses one of its buttons, and answers the dialog shown after it
	private AlertDialog press(int id, int button) {
		activity.showDialog(id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Without idling the looper, a dialog the click posts would not exist yet, and the latest
		// dialog would still be the one just pressed.
		shadowOf(activity.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void downloadDialogsRouteBySdCardAndWifi() {
		// Before storage is set mounted, yes on 16 leads to "SD-Card Notice". With storage
		// mounted, yes on 17 or 20 leads to a notice or an error depending on the supplicant
		// state. Once storage is unmounted, 17 leads to "SD-Card Error".
		int yes = DialogInterface.BUTTON_POSITIVE, no = DialogInterface.BUTTON_NEGATIVE;
		assertEquals("SD-Card Notice", title(press(16, yes)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setWifi(true);
		assertEquals("Wi-fi Notice", title(press(17, yes)));
		setWifi(false);
		assertEquals("Wi-fi Error", title(press(17, yes)));
		assertEquals("Wi-fi recheck error", title(press(20, yes)));
		setWifi(true);
		assertEquals("Wi-fi Notice", title(press(20, yes)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("SD-Card Error", title(press(17, yes)));

		// Each of these three presses reaches the engine, giving three nativeDownloadProcess
		// calls, and none of them finishes the activity.
		press(19, yes);
		press(20, DialogInterface.BUTTON_NEUTRAL);
		press(21, yes);
		assertEquals(3, engine("nativeDownloadProcess").size());
		assertTrue(!activity.isFinishing());

		// Each pair is a dialog id and the button that must finish the activity. resetIsFinishing
		// clears the shadow's flag so that each pair is judged on its own.
		int[][] finishing = {{16, no}, {17, no}, {18, yes}, {19, no}, {20, no}, {21, no}, {22, yes}};
		for (int[] exit : finishing) {
			press(exit[0], exit[1]);
			assertTrue("dialog " + exit[0], activity.isFinishing());
			shadowOf(activity).resetIsFinishing();
		}

		// A full Back press, down then up, leaves dialog 22 showing.
		activity.showDialog(22);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void downloadViewStopsShowsAndPlacesTheProgress() {
		View exit = activity.findViewById(R.id.DView_Exit_Btn);
		View status = activity.findViewById(R.id.ProgressStatus);
		// The exit button's click is wired up here; one click must reach the engine as exactly one
		// forced stop.
		activity.initializeDownloadView();
		exit.performClick();
		assertEquals(1, engine("nativeForceStopDownload").size());

		activity.showDownloadView(true);
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(View.VISIBLE, status.getVisibility());
		activity.showDownloadView(false);
		assertEquals(View.GONE, exit.getVisibility());
		assertEquals(View.GONE, status.getVisibility());

		// While the bottom skin is hidden, the progress status is aligned to the parent's bottom.
		// After that skin becomes visible, initializing again places the status above it.
		activity.InitializeProgressStatus("Loading");
		ProgressBar bar = activity.findViewById(R.id.progress_bar);
		assertEquals("Loading", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(0, bar.getProgress());
		int[] rules = ((RelativeLayout.LayoutParams) status.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		activity.findViewById(R.id.Skin_for_CENTER_BOTTOM).setVisibility(View.VISIBLE);
		activity.InitializeProgressStatus("Loading");
		rules = ((RelativeLayout.LayoutParams) status.getLayoutParams()).getRules();
		assertEquals(R.id.Skin_for_CENTER_BOTTOM, rules[RelativeLayout.ABOVE]);

		// 3 of 8 is 37.5 percent, and the bar must show 37, with the fraction dropped.
		activity.ProgressBarStatus(3, 8);
		assertEquals(37, bar.getProgress());
	}

	@Test
	public void backgroundImageShowsScalesAndHides() {
		ImageView image = activity.findViewById(R.id.image_bg);
		activity.initializeBackgroundImage();
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		ImageView.ScaleType[] types = {ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END};
		// Flags 1, 2 and 3 map to FIT_START, FIT_CENTER and FIT_END, in the order of types.
		for (int flag = 1; flag <= 3; flag++) {
			activity.setBackgroundImageProperty(flag);
			assertEquals(types[flag - 1], image.getScaleType());
		}
		activity.dismissBackgroundImage();
		assertEquals(View.GONE, image.getVisibility());
	}

	@Test
	public void skinsFillWhatTheGameLeavesOfTheDisplay() {
		// The surface is created first so that engine start sets the WrapperJinterface screen size
		// the skins are measured against. At full size, mode 2 leaves no gap, so every skin stays
		// gone.
		surfaceCreated();
		View top = activity.findViewById(R.id.Skin_for_CENTER_TOP), bottom = activity.findViewById(R.id.Skin_for_CENTER_BOTTOM),
				left = activity.findViewById(R.id.Skin_for_CENTER_LEFT), right = activity.findViewById(R.id.Skin_for_CENTER_RIGHT);
		activity.setSkinProperty(2);
		for (View skin : new View[] {top, bottom, left, right})
			assertEquals(View.GONE, skin.getVisibility());

		// This shrinks the game area by 47 rows and 32 columns. Mode 1 puts all 47 rows below the
		// game, so the bottom skin is 47 high and the top and left skins stay gone.
		WrapperJinterface.ScreenHeight -= 47;
		WrapperJinterface.ScreenWidth -= 32;
		activity.setSkinProperty(1);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(47, bottom.getLayoutParams().height);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, left.getVisibility());

		// Mode 2 centres the game. The 47 rows are split into 24 above and 24 below, one row more
		// than was freed, and the 32 columns into 16 on each side.
		activity.setSkinProperty(2);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(24, top.getLayoutParams().height);
		assertEquals(24, bottom.getLayoutParams().height);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(16, left.getLayoutParams().width);
		assertEquals(16, right.getLayoutParams().width);

		// Mode 3 puts all 47 rows above the game and shows no side skins.
		activity.setSkinProperty(3);
		assertEquals(47, top.getLayoutParams().height);
		assertEquals(View.GONE, left.getVisibility());
	}
}
