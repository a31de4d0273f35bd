package com.daldavel.wrapper;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

/**
 * Java side of the engine's interface: the screen sizes, the input state the engine reads, the
 * text view the engine draws strings with, and the calls that hand results to the engine on the
 * GL thread.
 */
public class WrapperJinterface {

	private static WrapperJinterface wrapperJinterface = new WrapperJinterface();

	// set by the activity and the engine, read by both
	public static boolean IsShowInputControls = false;
	public static String userInputString = "";
	public static String userInputStringOrigin = "";
	public static boolean TexStoreEnable = false;
	// the game's size; setDisplay starts it at the real size and the engine may change it
	public static int ScreenWidth;
	public static int ScreenHeight;

	private static int RealScreenWidth;
	private static int RealScreenHeight;
	private static GLSurfaceView wrapperView;
	private static WifiManager wifiManager;

	private Activity activity;
	private WrapperRenderer wrapperRenderer;
	private TelephonyManager telephonyManager;
	private Vibrator vibrator;

	// the text view the engine draws strings with, and its pixel buffer
	private int textSize;
	private int textLines;
	private boolean textBold;
	private TextView textView;
	private int[] pixel;

	public static WrapperJinterface getInstance() {
		return wrapperJinterface;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
	}

	public void setGLSurfaceView(GLSurfaceView _wrapperView, WrapperRenderer _wrapperRenderer) {
		wrapperView = _wrapperView;
		wrapperRenderer = _wrapperRenderer;
	}

	public void setTelephonyManager(TelephonyManager _telephonyManager) {
		telephonyManager = _telephonyManager;
	}

	public void setVibrator(Vibrator _vibrator) {
		vibrator = _vibrator;
	}

	public void setWifiManager(WifiManager _wifiManager) {
		wifiManager = _wifiManager;
	}

	public static int GetActiveWifi() {
		return wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED ? 1 : 0;
	}

	public static int GetRealScreenWidth() {
		return RealScreenWidth;
	}

	public static int GetRealScreenHeight() {
		return RealScreenHeight;
	}

	public static int GetScreenWidth() {
		return ScreenWidth;
	}

	public static int GetScreenHeight() {
		return ScreenHeight;
	}

	public static boolean GetTexStoreEnable() {
		return TexStoreEnable;
	}

	public void initialize() {
		IsShowInputControls = false;
		userInputString = "";
		userInputStringOrigin = "";
	}

	public void setDisplay() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		RealScreenWidth = ScreenWidth = display.getWidth();
		RealScreenHeight = ScreenHeight = display.getHeight();
	}

	// text size in pixels, number of lines, and bold
	public void setTextViewHeight(int size, int lines, boolean bold) {
		textSize = size;
		textLines = lines;
		textBold = bold;
	}

	// one more line, for what reaches below the last one
	public void setTextViewAdditionalLine() {
		textLines++;
	}

	public void initTextView(Activity _activity) {
		textView = new TextView(_activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		textView.layout(0, 0, RealScreenWidth, textSize * textLines);
	}

	public void setPixel() {
		pixel = new int[textView.getWidth() * textView.getHeight()];
	}

	public int[] getPixel() {
		return pixel;
	}

	public void callNativeDownloadProcess() {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeDownloadProcess();
			}});
	}

	public void callNativeForceStopDownload() {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeForceStopDownload();
			}});
	}

	public void callNativeDefaultUserInput() {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeDefaultUserInput();
			}});
	}

	public void callNativeUserInput(final int cb, final int index, final int state) {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeUserInput(cb, index, state);
			}});
	}

	public static void callInAppResultCB(final int state, final int itemNumber, final String itemID, final int errorValue, final int errorCode) {
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				nativeInAppResultCB(state, itemNumber, itemID, errorValue, errorCode);
			}});
	}

	private static native void nativeDownloadProcess();
	private static native void nativeForceStopDownload();
	private static native void nativeDefaultUserInput();
	private static native void nativeUserInput(int cb, int index, int state);
	private static native void nativeInAppResultCB(int state, int itemNumber, String itemID, int errorValue, int errorCode);
}
