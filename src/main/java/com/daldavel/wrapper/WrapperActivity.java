/*
 * Declares the shared base that the game's activity extends. Each instance takes the wrapper
 * singletons once. It keeps the sensor, audio, focus and message state that its lifecycle
 * callbacks share, and holds the per-field slots behind the native engine's text inputs. A
 * subclass must supply every engine-facing method declared abstract here: background and download
 * views, progress, billing sockets, in-app purchase, input controls and the text-input getters and
 * setters. Those text-input methods take an int handle, and every per-field array is sized by
 * MAX_TEXT_INPUT, so one index reaches the same field in all of them.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldavel.mobclix.MobclixManager;
import com.facebook.android.FacebookManager;

/**
 * Base of the game's activity: the wrapper singletons, the state the activity keeps between its
 * callbacks, the 32 text-field slots, and the methods the native engine calls on the activity.
 */
public abstract class WrapperActivity extends Activity {

	/**
	 * Sizes every g_ array below, so a text-field handle works as an index only from 0 to 31.
	 * Raising this value grows all of them together.
	 */
	private static final int MAX_TEXT_INPUT = 32;

	// Charset of the strings exchanged with the engine and the ranking server.
	public String TextEncodingType = "UTF-8";

	/**
	 * These are public so code outside the activity can reach the view and renderer directly. The
	 * tests dispatch touches to this view and set timers on this renderer.
	 */
	public GLSurfaceView wrapperView;
	public WrapperRenderer wrapperRenderer;
	protected FacebookManager wrapperFacebook;

	/**
	 * Each of these comes from getInstance and is one instance per process, so whatever this
	 * activity stores in them is what every other holder of the same instance reads.
	 */
	protected WrapperData wrapperData = WrapperData.getInstance();
	protected WrapperJinterface wrapperJinterface = WrapperJinterface.getInstance();
	protected WrapperUserDefined wrapperUserDefined = WrapperUserDefined.getInstance();
	protected WrapperStatistics wrapperStatistics = WrapperStatistics.getInstance();
	protected WrapperInAppPurchase wrapperInAppPurchase = WrapperInAppPurchase.getInstance();
	protected WrapperEventHandler wrapperEventHandler = WrapperEventHandler.getInstance();
	protected SoundManager soundManager = SoundManager.getInstance();
	/**
	 * Unlike the singletons above, this is a new listener per activity. The array it writes is
	 * static, though, so every instance updates the same three values.
	 */
	protected GyroManager gyroManager = new GyroManager();

	protected SensorManager sensorManager;
	protected Sensor accelerometer_sensor;
	protected AudioManager audioManager;
	/**
	 * Two music-volume levels kept between callbacks, one for inside the game and one for outside
	 * it.
	 */
	protected int previousMediaVolInGame;
	protected int previousMediaVolOutOfGame;

	protected boolean isGoingtostartActivity = false;
	protected boolean FOCUS_CHANGED = false;
	protected String resMsg;

	// text input fields, one slot per handle
	protected EditText g_focusededitText = null;
	protected boolean g_justSecureChanged = false;
	protected boolean g_justkeyboardChanged = false;
	/**
	 * Parallel per-field arrays: index h in each one belongs to the text field with handle h. Java
	 * starts object entries as null and numbers as 0, so an unused slot reads that way.
	 */
	protected EditText[] g_editText = new EditText[MAX_TEXT_INPUT];
	protected FrameLayout[] g_frameLayout = new FrameLayout[MAX_TEXT_INPUT];
	protected boolean[] g_checkflag = new boolean[MAX_TEXT_INPUT];
	protected String[] g_Text = new String[MAX_TEXT_INPUT];
	/**
	 * Each entry is itself an array and stays null until one is assigned, so index into it only
	 * for a slot that has been given a frame.
	 */
	protected int[][] g_frameData = new int[MAX_TEXT_INPUT][];
	protected int[] g_BackColor = new int[MAX_TEXT_INPUT];
	protected int[] g_TextColor = new int[MAX_TEXT_INPUT];
	protected int[] g_keyboardType = new int[MAX_TEXT_INPUT];
	protected int[] g_userInputCB = new int[MAX_TEXT_INPUT];
	protected TextWatcher[] g_TextWatcher = new TextWatcher[MAX_TEXT_INPUT];

	public abstract MobclixManager getMobclixManager();
	public abstract void setBackgroundImageProperty(int ViewPortFlag);
	public abstract void initializeBackgroundImage();
	public abstract void dismissBackgroundImage();
	public abstract void ProgressBarStatus(int cur, int total);
	public abstract void InitializeProgressStatus(String text);
	public abstract int NetBillGetStatus();
	public abstract void NetBillConnect(int platform);
	public abstract void NetBillSocketConnect(String addr, int port, boolean _mode, int platform);
	public abstract void NetBillSocketWrite(byte[] buf, int len, int platform);
	public abstract void NetBillSocketRead(byte[] buf, int len, int platform);
	public abstract void NetBillSocketClose(int platform);
	public abstract void NetBillClose(int platform);
	public abstract void runInAppPurchase(int itemNumber, String itemID, int byMarket);
	public abstract void showInputControls(boolean _show);
	public abstract void InitializeExitButton();
	public abstract void showDownloadView(boolean show);
	public abstract void initializeDownloadView();
	public abstract void setSkinProperty(int ViewPortFlag);
	/**
	 * All the Uic methods below take this int handle as their first argument, and with the 32
	 * slots above it can only index a slot from 0 to 31.
	 */
	public abstract int UicCreateTextInput(int x, int y, int w, int h, int type, int cb);
	public abstract int UicDestroyTextInput(int handle);
	public abstract int UicSetTextInputProperty_TEXT(int handle, String text);
	public abstract int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int handle, int align);
	public abstract int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int handle, int align);
	public abstract int UicSetTextInputProperty_FRAME(int handle, int[] frame);
	public abstract int UicSetTextInputProperty_TEXT_COLOR(int handle, int color);
	public abstract int UicSetTextInputProperty_BACK_COLOR(int handle, int color);
	public abstract int UicSetTextInputProperty_KEYBOARD_TYPE(int handle, int type);
	/**
	 * Secure and focus are set as booleans, but the getters below read them back as ints.
	 */
	public abstract int UicSetTextInputProperty_SECURE(int handle, boolean isPassword);
	public abstract int UicSetTextInputProperty_FOCUS(int handle, boolean isFocused);
	public abstract int UicSetTextInputProperty_TEXT_SIZE(int handle, int size);
	/**
	 * This is the only getter typed Object rather than int or int[], so callers must cast what it
	 * returns.
	 */
	public abstract Object UicGetTextInputProperty_TEXT(int handle);
	public abstract int UicGetTextInputProperty_TEXT_LENGTH(int handle);
	public abstract int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int handle);
	public abstract int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int handle);
	public abstract int[] UicGetTextInputProperty_FRAME(int handle);
	public abstract int UicGetTextInputProperty_TEXT_COLOR(int handle);
	public abstract int UicGetTextInputProperty_BACK_COLOR(int handle);
	public abstract int UicGetTextInputProperty_KEYBOARD_TYPE(int handle);
	public abstract int UicGetTextInputProperty_SECURE(int handle);
	public abstract int UicGetTextInputProperty_FOCUS(int handle);
	public abstract int UicGetTextInputProperty_TEXT_SIZE(int handle);
	public abstract void setEditTextInputType(int type);
}
