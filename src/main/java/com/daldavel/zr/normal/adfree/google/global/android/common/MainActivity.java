/*
 * Runs a native game inside a GL surface view and connects it to Android services, layout and
 * input. onCreate wires the shared wrapper objects, system services and the default text-input
 * overlay to this activity. The lifecycle callbacks hold or release engine events, swap the music
 * volume between in-game and outside values, and hide or show the soft keyboard. Native code
 * drives up to 32 dynamic text fields through the Uic methods, using a slot index as the handle:
 * setters record state on the calling thread and post view work to the UI thread, and watchers
 * report edits back through native callbacks. A chain of numbered dialogs leads to the resource
 * download, and an HTTPS XML exchange fetches friend rankings and forwards them to the game.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.mobclix.MobclixManager;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperData;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperRenderer;
import com.daldavel.wrapper.WrapperUserDefined;
import com.daldavel.wrapper.WrapperUtility;
import com.facebook.android.FacebookCallback;
import com.facebook.android.FacebookManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends WrapperActivity {	

	/**
	 * Set in onCreate to the running instance, so it is null before the first onCreate and
	 * afterwards holds the most recently created instance; inner listeners and threads use it as
	 * their Context.
	 */
	public static MainActivity mainactivity = null;
	
	private static final float __APP_PACKAGE_SIZE = 1.91f;
	private static final float __APP_SND_SIZE = 1.24f;
	
	/**
	 * Shared by every dialog built in onCreateDialog.
	 */
	private DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// consume every key so the dialog cannot be dismissed
			return true;
		}
	};
	
    /**
     * Used as the decline, refuse or exit button of the download dialogs, so refusing any step
     * finishes the activity instead of returning to the game.
     */
    private DialogInterface.OnClickListener ClicktoFinish = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		}
	};
	
    /**
     * Built in onCreate with the display size and released in onDestroy, where it is set to null,
     * so the getter returns null after destruction.
     */
    public MobclixManager mobclixManager;
    
    @Override
    public MobclixManager getMobclixManager() {
    	return mobclixManager;
    }
	
	/**
	 * Runs when the class is first loaded, before any onCreate, so native methods reached through
	 * the wrapper objects can resolve from their first call.
	 */
	static 
	{
		System.loadLibrary("game");
	}

    /**
     * Guards installDefaultSSLSocketFactory so the factory setup runs at most once for this
     * instance.
     */
    private boolean m_isSSLFactoryInstalled = false;
    /**
     * Fixed pool of 200 entries, filled with objects in onCreate and reused by every ParseRanking
     * call; only the count is reset between calls, so entry fields keep their old values until
     * overwritten.
     */
    private FaceBookRanking[] m_faceBookRanking = new FaceBookRanking[200];
	/**
	 * Number of facebookid tags seen in the last response; it keeps counting past 200, although
	 * entries beyond 200 are not stored.
	 */
	private int m_rankCount = 0;
    
    private void InitializeSecurityModule()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, and setContentView must come before any findViewById,
        // because every view used below comes from R.layout.main.
        super.onCreate(savedInstanceState);
        // Published before the wrappers are built, because their constructors and setActivity
        // calls receive this instance.
        mainactivity = this;
        
        wrapperData.setPackageName(getPackageName());
        setContentView(R.layout.main);
        
	    wrapperView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		// The renderer takes the GL view found on the line above, so the lookup must come first.
		wrapperRenderer = new WrapperRenderer(wrapperView, mainactivity);
		wrapperFacebook = new FacebookManager(new FacebookCallback(), "game", mainactivity);
		for(int i = 0; i < 200; i++) {
			m_faceBookRanking[i] = new FaceBookRanking();
		}
		
		mobclixManager = new MobclixManager(this, wrapperView, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		
		wrapperUserDefined.setActivity(mainactivity);
		wrapperJinterface.setActivity(mainactivity);
		wrapperStatistics.setActivity(mainactivity);
		wrapperInAppPurchase.setActivity(mainactivity);
		wrapperFacebook.setActivity(mainactivity);
		wrapperJinterface.setGLSurfaceView(wrapperView, wrapperRenderer);
		
		//preventing going to sleep
		Window window = getWindow();
		// Keeps the screen from turning off while this window is visible.
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		sensorManager = (SensorManager)mainactivity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is only looked up here; the listener is registered in onResume and
		// unregistered in onPause, so readings arrive only while the activity is in front.
		accelerometer_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		TelephonyManager telephonyManager = (TelephonyManager)mainactivity.getSystemService(Context.TELEPHONY_SERVICE);
		wrapperJinterface.setTelephonyManager(telephonyManager);
		
		soundManager.setActivity(mainactivity);
		
		Vibrator vibrator = (Vibrator)mainactivity.getSystemService(Context.VIBRATOR_SERVICE);
		wrapperJinterface.setVibrator(vibrator);
		m_has_vibrator = true;
		// hasVibrator is there from API level 11 on. Below it the flag stays true.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// A thrown exception also leaves the flag true.
				m_has_vibrator = vibrator.hasVibrator();
			}
			catch(Exception e) {
			}
		}
		
		WifiManager wifiManager = (WifiManager)mainactivity.getSystemService(Context.WIFI_SERVICE);
		wrapperJinterface.setWifiManager(wifiManager);
		
		audioManager = (AudioManager)mainactivity.getSystemService(Context.AUDIO_SERVICE);
		// The music volume at launch becomes the in-game volume, so the first onResume sets the
		// stream back to the same value and starting the game does not change it.
		previousMediaVolInGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Hardware volume keys adjust the music stream while this activity is in front.
		mainactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// default text input controls
		FrameLayout layout = (FrameLayout)findViewById(R.id.hideDefaultInputContainer);
		EditText editField = (EditText)findViewById(R.id.userinput);
		Button enterButton = (Button)findViewById(R.id.enter);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		// ARGB colour: black with alpha 0xbb, so the game stays partly visible behind the overlay.
		layout.setBackgroundColor(0xbb000000);
		// Starts empty; showInputControls refills it each time the overlay is shown.
		editField.setText(null);
		// Widths are percentages of the display width; on a 720 px wide display the field gets 720
		// × 0.64 + 0.5 = 461.3 → 461 px and each button 720 × 0.32 + 0.5 = 230.9 → 230 px.
		setControlWidthbyPercent(editField, 64.0);
		setControlWidthbyPercent(enterButton, 32.0);
		setControlWidthbyPercent(cancelButton, 32.0);
		setEditTextOnKeyListener(editField);
		setDefaultEditTextTextChangedListener(editField);
		setButtonOnClickListener();
		
		// The app is marked running only after the views and listeners exist; onPause clears the
		// mark and onResume sets it again.
		wrapperData.setAppRunning(true);
		
		PackageManager packManager = mainactivity.getPackageManager();
		try {
			// sourceDir is the APK path; if the lookup fails the path stays unset and startup
			// continues.
			ApplicationInfo appInfo = packManager.getApplicationInfo(wrapperData.getPackageName(), 0);
			wrapperData.setApkFilePath(appInfo.sourceDir);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Cached resource folders in internal storage and in the external files area are wiped on
		// every start; removeFileRecursive does nothing for a path that does not exist.
		removeFileRecursive("/data/data/" + wrapperData.getPackageName() + "/C2S_Res/");
		removeFileRecursive("/sdcard/Android/data/" + wrapperData.getPackageName() + "/files/SE/");
		
		wrapperData.setAssetManager(mainactivity.getAssets());
		
		InitializeSecurityModule();
    }
    
    // deletes the file, or the directory together with everything below it
    private void removeFileRecursive(String path) {
    	File thisfile = new File(path);
    	if(thisfile.exists()) {
    		if(thisfile.isDirectory()) {
    			// list() returns null when the directory cannot be read; the children are then
    			// skipped and the final delete of the non-empty directory fails without an error.
    			String[] childfiles = thisfile.list();
    			if(childfiles != null) {
    				for(int i = 0; i < childfiles.length; i++) {
    					// Children are deleted before their directory because File.delete removes
    					// only empty directories; for a/b/c.txt the order is c.txt, then b, then
    					// a.
    					removeFileRecursive(new File(thisfile, childfiles[i]).getPath());
    				}
    			}
    		}
    		// The boolean result of delete is ignored, so a failed delete is silent.
    		thisfile.delete();
    	}
    }
    
    @Override
    public void setBackgroundImageProperty(int ViewPortFlag)
    {    	
    	ImageView imageView = (ImageView) findViewById(R.id.image_bg);
    	    	
    	// 1 pins the image to the start, 2 centres it and 3 pins it to the end; any other flag
    	// leaves the current scale type.
    	switch (ViewPortFlag) {
    		case 1:
	    		imageView.setScaleType(ImageView.ScaleType.FIT_START);
	    	break;
	    	case 2:
	    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		break;
	    	case 3:
	    		imageView.setScaleType(ImageView.ScaleType.FIT_END);
	    		break;
	    	default:
	    		break;
    	}    	
    }
    
    @Override
    public void initializeBackgroundImage()
    {
    	String imagefilename = "MainBackgroundImage"; 
    	ImageView imageView = (ImageView) findViewById(R.id.image_bg);
    	try
    	{
    		// Asset path is GAME_ASSETS_PATH + "/MainBackgroundImage" + RES_NAME_APPEND.
    		InputStream in = wrapperData.getAssetManager().open(WrapperData.GAME_ASSETS_PATH + "/" + imagefilename + WrapperData.RES_NAME_APPEND);
			// decodeStream returns null for data it cannot decode; the view is then cleared but
			// still made visible below.
			Bitmap bitmap  = BitmapFactory.decodeStream(in);
			
			imageView.setImageBitmap(bitmap);
    	}
    	catch(Exception e)
    	{
    		// A missing or unreadable asset returns before the visibility change, so the view
    		// keeps its previous state.
    		e.printStackTrace();
    		return;
    	}
    	
    	// Visibility is changed through runOnUiThread, so this method can be called from a thread
    	// other than the UI thread.
    	runOnUiThread(new Runnable() {
			public void run() {
				imageView.setVisibility(View.VISIBLE);
			}
		});
    }
    
    @Override
    public void dismissBackgroundImage()
    {
    	ImageView imageView = (ImageView) findViewById(R.id.image_bg);
    	imageView.setVisibility(View.GONE);
    }
    
    @Override
    public void ProgressBarStatus(int cur, int total)
    {
    	ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
    	// Completion as a percentage, truncated: cur 3 of total 4 gives 75, and cur 1 of total 3
    	// gives 33.
    	progress.setProgress((int)(100.0 * cur / total));
    }
    
    @Override
    public void InitializeProgressStatus(String text)
    {
    	TextView progress_text = (TextView) findViewById(R.id.progress_text);
    	progress_text.setText(text);
    	
    	//initialize ProgressBar
    	ProgressBarStatus(0, 1);
    	
    	RelativeLayout progresslayout = (RelativeLayout) findViewById(R.id.ProgressStatus);
    	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) progresslayout.getLayoutParams();
    	View skin_bottom = mainactivity.findViewById(R.id.Skin_for_CENTER_BOTTOM);
        // Visibility of the bottom skin is read at call time, so setSkinProperty should run before
        // this for the anchor to match the final layout; the block sits above the skin when it is
        // shown and at the parent's bottom edge when it is gone.
        if (skin_bottom.getVisibility() == View.GONE) {
        	rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
        	rlp.addRule(RelativeLayout.ABOVE, skin_bottom.getId());
        }
        progresslayout.setLayoutParams(rlp);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Events are held and the app marked not running before the rest of the pause work;
    	// onResume reverses both as its last steps.
    	wrapperData.setAppRunning(false);
    	wrapperEventHandler.setHoldEvent(true);
    	// True from pause until the end of the next onResume.
    	isGoingtostartActivity = true;
        
        // Stops sensor delivery to gyroManager while paused; onResume registers it again.
        sensorManager.unregisterListener(gyroManager);
        
        // The touch point count is reset to zero on both pause and resume.
        wrapperEventHandler.SetPointCount(0);
        
        // The keyboard is hidden when either the default overlay or a dynamic field is active;
        // onResume shows it again under the same condition.
        if(WrapperJinterface.IsShowInputControls || g_focusededitText != null) {
        	InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
        }
        
        wrapperInAppPurchase.onPause();
        
        // After 400 ms the current music volume is saved as the in-game volume and the outside
        // volume recorded by onResume is restored. Example: outside 5, raised to 9 in game; pause
        // stores 9 and sets the stream to 5, and the next resume records 5 and sets 9 again.
        Thread delayedThread = new Thread(){
			public void run(){
				try{
					sleep(400);
				} 
				catch(Exception e){
					e.printStackTrace();
				}
				
				previousMediaVolInGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousMediaVolOutOfGame, 0);
			}
		};
		delayedThread.start();
        
        wrapperRenderer.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	wrapperRenderer.onResume();
    	
    	// Mirror of the volume swap in onPause, run after 450 ms: the current volume is saved as
    	// the outside volume and the in-game volume is put back.
    	Thread delayedThread = new Thread(){
			public void run(){
				try{
					sleep(450);
				} 
				catch(Exception e){
					e.printStackTrace();
				}
				
		        previousMediaVolOutOfGame = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousMediaVolInGame, 0);
			}
		};
		delayedThread.start();
    	
    	// Registers the accelerometer listener at the highest rate the sensor offers.
    	sensorManager.registerListener(gyroManager, accelerometer_sensor, SensorManager.SENSOR_DELAY_FASTEST);
    	wrapperInAppPurchase.onResume();
    	
    	wrapperEventHandler.SetPointCount(0);
    	
    	// for software keyboard
    	if(WrapperJinterface.IsShowInputControls || g_focusededitText != null) {
    		// A dynamic field that had focus takes precedence over the default overlay field.
    		EditText edit;
    		if(g_focusededitText == null) {
    			edit = (EditText)findViewById(R.id.userinput);
    		}
    		else {
    			edit = g_focusededitText;
    		}
    		final EditText text = edit;
    		// The keyboard is requested from a background thread 500 ms after resume.
    		Thread showSoftkeyboard = new Thread(){
    			public void run(){
    				try{
    					sleep(500);
    				} 
    				catch(Exception e){
    					e.printStackTrace();
    				}
    				
    				InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        			IMM.showSoftInput(text, InputMethodManager.SHOW_FORCED);
    			}
    		};
    		showSoftkeyboard.start();
    	}
    	
    	// Events are released and the app marked running only after the sensor, purchase and
    	// keyboard setup above.
    	isGoingtostartActivity = false;
    	wrapperEventHandler.setHoldEvent(false);
    	wrapperData.setAppRunning(true);
    	
    	// Checked on every resume; when WrapperUtility.isActivateHackApp returns true the activity
    	// finishes.
    	if (WrapperUtility.isActivateHackApp(mainactivity))
    		mainactivity.finish();
    }
       
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The null check and the reset to null keep a later call from releasing the manager a
        // second time.
        if (mobclixManager != null)
        {
        	mobclixManager.destroy();
        	mobclixManager = null;
        }
        
		// stop music and sound
		soundManager.StopAll(true);
		
    	// exit the process after a short delay
    	Thread delayedThread = new Thread(){
			public void run(){
				try{
					sleep(450);
				} 
				catch(Exception e){
					e.printStackTrace();
				}
				
				// System.exit ends the whole process, including the loaded native library state,
				// 450 ms after destruction; the next launch starts a new process and loads the
				// class again.
				System.exit(0);
			}
		};
		delayedThread.start();
    }
	
	/**
	 * Dialog flow: 16 (license) ACCEPT opens 17; 17 Agree opens 18 when storage is not mounted,
	 * else 19 when Wi-Fi is active or 20 otherwise; 19 Agree, 20 "Use 3G Network" and 21 "Use 3G
	 * Network" start the native download; 20 Retry rechecks Wi-Fi and opens 19 or 21; 22 reports a
	 * failed download. All decline and exit buttons finish the activity, every dialog swallows
	 * keys, and an unknown id returns null. Each branch overwrites resMsg.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    if(id == 16){
	    	String INSTALLGUIDE = "Install Guide\n\n";
	    	String RECOMMENDATIONS = "Recommendations\n\n";
	    	String LICENSETERMS_LICENSE = "\n\n";

	    	INSTALLGUIDE += "Please make sure your SD-Card is inserted before installing this game. More than 3.15 MB space is required to download the additional resources within your SD-Card.\n\n\n";
	    	RECOMMENDATIONS += "* Installing additional resources will not affect any data loss to the players with previous versions.\n"; 
	    	RECOMMENDATIONS += "* If this screen appears, even if you have successfully loaded the game after downloading the additional resources, check the status of your SD-Card and restart your application.\n"; 
	    	RECOMMENDATIONS += "* If your SD-Card does not hold any problem, this might have occurred due to the few possible malfunctions. Please re-install the additional resources.\n";
	    	LICENSETERMS_LICENSE += "License Terms\n\nPlease read the below License Terms carefully and if you do not accept these terms, you shall not install and use this game software.\n\n1. LICENSE\n\nNorthwind Games grants you a non-exclusive, non-transferable, limited right and license to install and use the software.\nAny terms and the rights granted to you, the user, by Northwind Games do not give you any title to or ownership of this game software and should not be construed as a sale or transfer of any intellectual property rights in or to this game software.\n\n";
	    	LICENSETERMS_LICENSE += "2. RESTRICTIONS:\n\nYou shall not,\n1) Use, copy, transfer or distribute this game software or part of it;\n2) Modify, merge, translate, decompile or reverse engineer or create derivative works out of this game software;\n3) Rent, loan, charge or otherwise deal in this game software or any part or interest therein or under this License Terms;\n4) Use the software for any illegal or immoral purposes;\n5) Sell, license, distribute or otherwise transfer this software or and copies without the express consent of us.\n\nInstallation will be proceeded if you accept these License Terms.";
	    	
	    	resMsg = INSTALLGUIDE + RECOMMENDATIONS + LICENSETERMS_LICENSE;

	    	dialog = new AlertDialog.Builder(mainactivity)
	    		.setIcon(R.drawable.alert_dialog_icon).setTitle("License")
	    		.setMessage(resMsg)
		        .setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		        		showDialog(17); }})
		        .setNegativeButton("Decline", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
	    }
	    else if(id == 17){
	    	resMsg = "Additional resources will be downloaded to your SD card.\nDo you agree?";
	    			    	
	    	dialog = new AlertDialog.Builder(mainactivity)
		        .setIcon(R.drawable.alert_dialog_icon).setTitle("SD-Card Notice")
		        .setMessage(resMsg)
		        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		    	    	// MEDIA_MOUNTED means mounted read-write; read-only media takes the
		    	    	// unwritable branch to dialog 18.
		    	    	boolean isSDCardWritable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		    	    	if(isSDCardWritable){
		    	    		// Only a result of 1 leads to the Wi-Fi dialog 19; any other value
		    	    		// leads to dialog 20.
		    	    		if(WrapperJinterface.GetActiveWifi() == 1)
		    	    			showDialog(19);
		    	    		else
		    	    			showDialog(20);
		    			}else{
		    				showDialog(18);
		    			}
		    		}})
		        .setNegativeButton("Disagree", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
	    }
	    else if(id == 18){
	    	resMsg = "Unwritable SD-card.\nYou need a writable SD-card.";
	    			
	    	dialog = new AlertDialog.Builder(mainactivity)
		        .setIcon(R.drawable.alert_dialog_icon).setTitle("SD-Card Error")
		        .setMessage(resMsg)
		        .setPositiveButton("ACCEPT", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
		}
	    
	    else if(id == 19){
	    	resMsg = "Wi-fi connection is available, now.\nDo you want to download the additional resources by using Wi-fi networks?";
	    			
	    	dialog = new AlertDialog.Builder(mainactivity)
		        .setIcon(R.drawable.alert_dialog_icon).setTitle("Wi-fi Notice")
		        .setMessage(resMsg)
		        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The download itself runs in native code; this dialog only starts it.
		            	wrapperJinterface.callNativeDownloadProcess();
		    		}})
		        .setNegativeButton("Disagree", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
	    }
	    
	    else if(id == 20){
	    	resMsg = "Currently, Wi-fi connection is not available. Use " + 
	    				"3g Networks or go to the 'Settings' to check your Wi-fi Networks."
	    	;
	    			
	    	dialog = new AlertDialog.Builder(mainactivity)
		        .setIcon(R.drawable.alert_dialog_icon).setTitle("Wi-fi Error")
		        .setMessage(resMsg)
		        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		    	    	if(WrapperJinterface.GetActiveWifi() == 1)
		    	    		showDialog(19);
		    	    	else
		    	    		showDialog(21);
		    		}})
		        .setNeutralButton("Use 3G Network", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	wrapperJinterface.callNativeDownloadProcess();
		    		}})
		        .setNegativeButton("Exit", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
	    }
	    
	    else if(id == 21){
	    	resMsg = "Still, unable to connect to Wi-fi networks. Would you like to use 3g networks to download it?";
	    			
	    	dialog = new AlertDialog.Builder(mainactivity)
		        .setIcon(R.drawable.alert_dialog_icon).setTitle("Wi-fi recheck error")
		        .setMessage(resMsg)
		        .setPositiveButton("Use 3G Network", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	wrapperJinterface.callNativeDownloadProcess();
		    		}})
		        .setNegativeButton("Refuse", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
	    }
	    
	    else if(id == 22){
	    	resMsg = "Download failed. Please restart application.";
	    			
	    	dialog = new AlertDialog.Builder(mainactivity)
		        .setIcon(R.drawable.alert_dialog_icon).setTitle("Download error")
		        .setMessage(resMsg)
		        .setPositiveButton("ACCEPT", ClicktoFinish)
		        .setOnKeyListener(DialogKeyListener)
		        .create();
	    }
	    
	    
	    return dialog; 
	}
	
	@Override
	public int NetBillGetStatus() 
	{
    	return 0;
    }
    
    @Override
    public void NetBillConnect(int platform)
	{
    	switch(platform)
    	{
    		default:
    			break;
    	}
    }
    
    @Override
    public void NetBillSocketConnect(String addr, int port, boolean _mode, int platform)
	{
    	switch(platform)
    	{
    		default:
    			break;
    	}
    }
    
    @Override
    public void NetBillSocketWrite(byte[] buf, int len, int platform)
	{
    	switch(platform)
    	{
    		default:
    			break;
    	}
    }

    @Override
    public void NetBillSocketRead(byte[] buf, int len, int platform)
	{
    	switch(platform)
    	{
    		default:
    			break;
    	}
    }

    @Override
    public void NetBillSocketClose(int platform)
	{
    	switch(platform)
    	{
    		default:
    			break;
    	}
    }
    
    @Override
    public void NetBillClose(int platform)
	{
    	switch(platform)
    	{
    		default:
    			break;
    	}
    }
    
    @Override
    public void runInAppPurchase(int itemNumber, String itemID, int byMarket)
    {
    	// Item number and ID are stored before the UI work so onWindowFocusChanged can report them
    	// together with the purchase result.
    	wrapperInAppPurchase.setItemNumber(itemNumber);
    	wrapperInAppPurchase.setItemID(itemID);
    	
    	runOnUiThread(new Runnable()
		{
			public void run()
			{
		    	switch(byMarket)
		    	{
		    		default:
		    			break;
		    	}
			}
		});
    }
    
    @Override
    public void showInputControls(final boolean _show)
	{
    	FrameLayout layout = (FrameLayout)findViewById(R.id.hideDefaultInputContainer);
    	layout.setVisibility(_show ? View.VISIBLE : View.GONE);
    	// The event handler is told the overlay state along with the visibility change.
    	wrapperEventHandler.setShowInputControls(_show);
        		
		InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(!_show) {
			// On hide, focus moves back to the GL view so it receives key input again.
			IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
			wrapperView.requestFocus();
		}
		else {
			EditText editField = (EditText) findViewById(R.id.userinput);
			// userInputStringOrigin must not be null because its length is read; the cursor goes
			// after its last character, so "abc" gives selection 3.
			editField.setText(WrapperJinterface.userInputStringOrigin);
			editField.setSelection(WrapperJinterface.userInputStringOrigin.length());
			editField.requestFocus();
			IMM.showSoftInput(editField, InputMethodManager.SHOW_FORCED);
		}
	}
    
    @Override
    public void InitializeExitButton() {
    	Button exit_btn = (Button)findViewById(R.id.DView_Exit_Btn);
    	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)exit_btn.getLayoutParams();
    	
    	View skin_top = mainactivity.findViewById(R.id.Skin_for_CENTER_TOP);
        // The exit button sits below the top skin when it is shown, otherwise at the parent's top
        // edge; like the progress block, it reads visibility at call time.
        if (skin_top.getVisibility() == View.GONE) {
        	rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
        	rlp.addRule(RelativeLayout.BELOW, skin_top.getId());
        }
        exit_btn.setLayoutParams(rlp);
    }
    
    @Override
    public void showDownloadView(boolean show)
	{
    	Button exit_btn = (Button) findViewById(R.id.DView_Exit_Btn);
    	RelativeLayout progresslayout = (RelativeLayout) findViewById(R.id.ProgressStatus);
		
		if(show) {
			exit_btn.setVisibility(View.VISIBLE);
			progresslayout.setVisibility(View.VISIBLE);
		}
		else {
			exit_btn.setVisibility(View.GONE);
			progresslayout.setVisibility(View.GONE);
		}
    }
    
    @Override
    public void initializeDownloadView() {
    	Button ExitButton = (Button)findViewById(R.id.DView_Exit_Btn);
    	ExitButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view){
        	    	// Only asks native code to stop the download; the activity is not finished
        	    	// here.
        	    	wrapperJinterface.callNativeForceStopDownload();
			   }
    	});
    }
    
    @Override
    public void setSkinProperty(int ViewPortFlag)
    {
    	int screen_height  = WrapperJinterface.GetRealScreenHeight();
    	int game_height    = WrapperJinterface.GetScreenHeight();
    	
    	int screen_width   = WrapperJinterface.GetRealScreenWidth();
    	int game_width     = WrapperJinterface.GetScreenWidth();
    	
    	// Skin share of the screen in percent; for a real height of 1280 and a game height of 1120
    	// the rate is 160 / 1280 × 100 = 12.5.
    	double rate_height = (double)(screen_height - game_height) / screen_height * 100;
    	double rate_width  = (double)(screen_width -  game_width) / screen_width * 100;
    	
    	View skin_top = findViewById(R.id.Skin_for_CENTER_TOP);
    	View skin_bottom = findViewById(R.id.Skin_for_CENTER_BOTTOM);
    	
    	// Top and bottom skins are set up only when the heights differ: flag 1 puts all the free
    	// space at the bottom, 2 splits it (12.5 becomes 6.25 each, 80 px on a 1280 px display), 3
    	// puts it at the top; otherwise their visibility is left as it is.
    	if(screen_height != game_height) {
    		switch (ViewPortFlag) {
	    	case 1:
	    		skin_bottom.setVisibility(View.VISIBLE);
	    		setControlHeightbyPercent(skin_bottom, rate_height);
	    		break;
	    	case 2:
	    		skin_top.setVisibility(View.VISIBLE);
	    		setControlHeightbyPercent(skin_top, rate_height / 2);
	    		skin_bottom.setVisibility(View.VISIBLE);
	    		setControlHeightbyPercent(skin_bottom, rate_height / 2);
	    		break;
	    	case 3:
	    		skin_top.setVisibility(View.VISIBLE);
	    		setControlHeightbyPercent(skin_top, rate_height);
	    		break;
	    	default:
	    		break;
    		}
    	}
    	
    	View skin_center_left = findViewById(R.id.Skin_for_CENTER_LEFT);
    	View skin_center_right = findViewById(R.id.Skin_for_CENTER_RIGHT);
    	
    	// Side skins are shown only for the centred viewport (flag 2) with differing widths, each
    	// taking half the width rate; real width 800 and game width 720 give 10, so 5 percent per
    	// side. In every other case both are hidden.
    	if(!(screen_width == game_width) && ViewPortFlag == 2) {
    		skin_center_left.setVisibility(View.VISIBLE);
    		skin_center_right.setVisibility(View.VISIBLE);
    		setControlWidthbyPercent(skin_center_left, rate_width / 2);
    		setControlWidthbyPercent(skin_center_right, rate_width / 2);
    	}
    	else {
    		skin_center_left.setVisibility(View.GONE);
    		skin_center_right.setVisibility(View.GONE);
    	}
    }
    
    private void setControlWidthbyPercent(View view, double percent) {
    	Display disp = getWindowManager().getDefaultDisplay();
    	ViewGroup.LayoutParams lp = view.getLayoutParams();
    	// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values:
    	// 460.8 becomes 461.
    	lp.width = (int)((disp.getWidth() * percent / 100.0) + 0.5);
    	view.setLayoutParams(lp);
    }
    
    private void setControlHeightbyPercent(View view, double percent) {
    	Display disp = getWindowManager().getDefaultDisplay();
    	ViewGroup.LayoutParams lp = view.getLayoutParams();
    	// Same rounding against the display height: 1280 × 6.25 / 100 = 80.0 → 80.
    	lp.height = (int)((disp.getHeight() * percent / 100.0) + 0.5);
    	view.setLayoutParams(lp);
    }
    
    /**
     * Sets an exact pixel size, used for the dynamic fields whose frame comes from native code.
     */
    private void setControlWidthbyPixel(View view, int width) {
    	ViewGroup.LayoutParams lp = view.getLayoutParams();
    	lp.width = width;
    	view.setLayoutParams(lp);
    }
    
    private void setControlHeightbyPixel(View view, int height) {
    	ViewGroup.LayoutParams lp = view.getLayoutParams();
    	lp.height = height;
    	view.setLayoutParams(lp);
    }
    
    private void UserInputOver(EditText editField, String input) {
    	// The field is cleared before the result is reported, so the next showInputControls starts
    	// from the refilled original text.
    	editField.setText(null);

		   // The static field is set before the native call so the value is already in place when
		   // that call runs.
		   WrapperJinterface.userInputString = input;
		   
		   wrapperJinterface.callNativeDefaultUserInput();
    }
    
    private void setButtonOnClickListener() {
    	Button enterButton = (Button)findViewById(R.id.enter);
    	// Enter submits the typed text and Cancel submits the original string, so native code
    	// receives a string on either button.
    	enterButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view){
				   EditText editField = (EditText) findViewById(R.id.userinput);
				   UserInputOver(editField, editField.getText().toString());
			   }
    	});
    	
    	Button cancelButton = (Button)findViewById(R.id.cancel);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view){
				   EditText editField = (EditText) findViewById(R.id.userinput);
				   UserInputOver(editField, WrapperJinterface.userInputStringOrigin);
			   }
    	});
    }
    
    private void setEditTextOnKeyListener(EditText edit) {
    	edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                  if (KeyEvent.KEYCODE_ENTER == keyCode) {
                	  EditText editField = (EditText) findViewById(R.id.userinput);
                	  UserInputOver(editField, editField.getText().toString());

                    // Consumed so the Enter key goes no further after submitting.
                    return true;
                  }
                  else if (KeyEvent.KEYCODE_BACK == keyCode) {
                	  	EditText editField = (EditText) findViewById(R.id.userinput);
                	  	// Back submits the original string but is not consumed; it falls through
                	  	// to return false, leaving the event to other handlers.
                	  	UserInputOver(editField, WrapperJinterface.userInputStringOrigin);
                  }

                }
                return false;
            }
         });
    }
    
    private void setDefaultEditTextTextChangedListener(EditText edit) {
    	edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
    		
    	});
    }
    
    /**
     * Remembers the focused field for the keyboard handling in onPause and onResume; native code
     * gets event 0 when the field gains focus and 1 when it loses it, while the text watcher sends
     * 2.
     */
    private void setEditTextFocusChangedListener(EditText edit, final int index) {
    	edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {
					g_focusededitText = (EditText) view;
				}
				else {
					g_focusededitText = null;
				}
		    	// g_userInputCB[index] holds the cb value passed to UicCreateTextInput for this
		    	// slot.
		    	wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, focused ? 0 : 1);
			}
    	});
    }
    
    private void setEditTextTextChangedListener(EditText edit, final int index) {
    	// The watcher is stored per slot so UicDestroyTextInput can remove exactly this instance.
    	g_TextWatcher[index] = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// skip the change caused by switching the input type
				if(g_justSecureChanged || g_justkeyboardChanged) {
					// When both flags are set only the secure flag is cleared here, so two
					// consecutive changes are skipped.
					if(g_justSecureChanged)
						g_justSecureChanged = false;
					else if(g_justkeyboardChanged)
						g_justkeyboardChanged = false;
					return;
				}
				// Text is cached so getters can read it on any thread without touching the view.
				g_Text[index] = g_editText[index].getText().toString();
		    	wrapperJinterface.callNativeUserInput(g_userInputCB[index], index, 2);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
    		
    	};
    	edit.addTextChangedListener(g_TextWatcher[index]);
    }
    
    /**
     * Scans the 32 slots in order and returns the lowest free one, so freed slots are reused
     * first; returns -1 when every slot is taken.
     */
    private int GetAvailableIndexOfEditText() {
    	for(int i = 0;i < 32; i++) {
    		if(!g_checkflag[i]) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    @Override
    public int UicCreateTextInput(int x, int y, int w, int h, int type, int cb) {
    	// The slot is claimed and its model values set on the caller's thread, so the handle and
    	// the cached getters work at once, while the views are built later on the UI thread;
    	// setters posted after this run after the views exist because runOnUiThread runs posted
    	// tasks in order.
    	final int index = GetAvailableIndexOfEditText();
		g_checkflag[index] = true;

		g_Text[index] = "";
		g_frameData[index] = new int[4];
		g_frameData[index][0] = x;
		g_frameData[index][1] = y;
		g_frameData[index][2] = w;
		g_frameData[index][3] = h;
		// Default colours are stored only in the arrays; the view keeps its own colours until a
		// colour setter runs, and the getters report the stored values.
		g_BackColor[index] = 0xffffffff;
		g_TextColor[index] = 0xff000000;
		g_keyboardType[index] = 0;
		
    	runOnUiThread(new Runnable() {
    	   public synchronized void run() {
    		   g_frameLayout[index] = new FrameLayout(mainactivity);
    		   g_frameLayout[index].setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    		   g_editText[index] = new EditText(mainactivity);
    		   g_frameLayout[index].addView(g_editText[index]);
    		   // Position is applied as left and top padding of a full-size wrapper: x 40, y 100,
    		   // w 300, h 60 places a 300 × 60 field with its top-left corner at (40, 100) in the
    		   // container.
    		   g_frameLayout[index].setPadding(x, y, 0, 0);

			   g_editText[index].setPadding(0, 0, 0, 0);
			   setControlWidthbyPixel(g_editText[index], w);
			   setControlHeightbyPixel(g_editText[index], h);
    		   
			   FrameLayout layout = (FrameLayout)findViewById(R.id.InputContainer);
    		   layout.addView(g_frameLayout[index]);
    		   
    		   // Type 0 gives single-line text, 1 multi-line text; any other value keeps the
    		   // EditText default input type.
    		   if(type == 0) {
    			   g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT);
    		   }
    		   else if(type == 1) {
    			   g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    		   }
    		   
    		   // The callback is stored before the listeners are attached, because both listeners
    		   // read it.
    		   g_userInputCB[index] = cb;
    		   setEditTextTextChangedListener(g_editText[index], index);
    		   setEditTextFocusChangedListener(g_editText[index], index);
    	   }
    	});
    	
    	return index;
    }
    
    @Override
    public int UicDestroyTextInput(final int handle) {
    	// A handle that is already free returns -1, so a second destroy of the same handle does
    	// nothing.
    	if(!g_checkflag[handle]) {
    		return -1;
    	}

    	g_checkflag[handle] = false;
    	
		g_Text[handle] = null;
		g_frameData[handle] = null;
		
		runOnUiThread(new Runnable() {
	    	   public synchronized void run() {
	    		   // Listeners are detached on the UI thread, once the view is built, before it is
	    		   // removed, so removing the view fires no callbacks into native.
	    		   g_editText[handle].setOnFocusChangeListener(null);
	    		   g_editText[handle].removeTextChangedListener(g_TextWatcher[handle]);
	    		   g_TextWatcher[handle] = null;
	    		   g_frameLayout[handle].removeView(g_editText[handle]);
	    		   
	    		   FrameLayout layout = (FrameLayout)findViewById(R.id.InputContainer);
	    		   layout.removeView(g_frameLayout[handle]);
	    		   
	    		   InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		   		   // The keyboard is hidden and focus given back to the GL view, as on hiding the
		   		   // default overlay.
		   		   IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
		   		   wrapperView.requestFocus();
		   		   
	    		   g_editText[handle] = null;
	    		   g_frameLayout[handle] = null;
	    		   
	    		   // 0 marks the slot as having no callback.
	    		   g_userInputCB[handle] = 0;
	    	   }
	    	});

		return 0;
    }
    
    @Override
    public int UicSetTextInputProperty_TEXT(final int handle, String text) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
    	
		// The cache is updated at once so the getter returns the new text before the view changes;
		// setText then fires the watcher, which copies the text again and sends event 2 to native
		// code.
		g_Text[handle] = text;
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   g_editText[handle].setText(g_Text[handle]);
		   }
		});
		return 0;
    }
	
	@Override
	public int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(final int handle, final int align) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   int beforeGravity = g_editText[handle].getGravity();
			   // Only the horizontal bits are cleared, so the vertical alignment is kept; codes
			   // are 2 centre, 3 left, 4 right, so TOP|LEFT with align 4 becomes TOP|RIGHT, and
			   // any other code leaves gravity unchanged.
			   beforeGravity = beforeGravity & ~(Gravity.RIGHT | Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
			   switch(align)
			   {
					case 2:
					{
						g_editText[handle].setGravity(beforeGravity | Gravity.CENTER_HORIZONTAL);
						break;
					}
					
					case 3:
					{
						g_editText[handle].setGravity(beforeGravity | Gravity.LEFT);
						break;
					}
					
					case 4:
					{
						g_editText[handle].setGravity(beforeGravity | Gravity.RIGHT);
						break;
					}
					
					default:
						break;
			    }
		   }
		});
		return 0;
    }
	
	@Override
	public int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(final int handle, final int align) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }

		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   int beforeGravity = g_editText[handle].getGravity();
			   // Only the vertical bits are cleared; codes are 0 top, 1 bottom, 2 centre, and any
			   // other code leaves gravity unchanged.
			   beforeGravity = beforeGravity & ~(Gravity.TOP | Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
			   switch(align)
			   {
					case 0:
					{
						g_editText[handle].setGravity(beforeGravity | Gravity.TOP);
						break;
					}
					
					case 1:
					{
						g_editText[handle].setGravity(beforeGravity | Gravity.BOTTOM);
						break;
					}
					
					case 2:
					{
						g_editText[handle].setGravity(beforeGravity | Gravity.CENTER_VERTICAL);
						break;
					}
					
					default:
						break;
			    }
		   }
		});
		return 0;
    }
	
	@Override
	public int UicSetTextInputProperty_FRAME(final int handle, int[] frame) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		// frame must hold at least four values; they are copied into the slot's existing array,
		// the same array UicGetTextInputProperty_FRAME returns.
		g_frameData[handle][0] = frame[0];
		g_frameData[handle][1] = frame[1];
		g_frameData[handle][2] = frame[2];
		g_frameData[handle][3] = frame[3];
		// the UI thread keeps this frame even if the input is destroyed before it runs
		final int[] frameData = g_frameData[handle];
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   g_frameLayout[handle].setPadding(frameData[0], frameData[1], 0, 0);
			   setControlWidthbyPixel(g_editText[handle], frameData[2]);
			   setControlHeightbyPixel(g_editText[handle], frameData[3]);
		   }
		});
		return 0;
	}
	
	@Override
	public int UicSetTextInputProperty_TEXT_COLOR(final int handle, int color) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		// Colour is an ARGB int, cached so the getter can return it without the view.
		g_TextColor[handle] = color;
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   g_editText[handle].setTextColor(g_TextColor[handle]);
		   }
		});
		
		return 0;
	}
	
	@Override
	public int UicSetTextInputProperty_BACK_COLOR(final int handle, int color) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		g_BackColor[handle] = color;
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   g_editText[handle].setBackgroundColor(g_BackColor[handle]);
		   }
		});
		
		return 0;
	}
	
	@Override
	public int UicSetTextInputProperty_KEYBOARD_TYPE(final int handle, int type) {
		// Accepted types are 0 plain text, 1 URI, 2 email, 3 number; anything else returns -1
		// without storing.
		if(!g_checkflag[handle] || type < 0 || type > 3) {
	    	return -1;
	    }
		
		g_keyboardType[handle] = type;
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   
			   int beforeType = g_editText[handle].getInputType();
			   switch(g_keyboardType[handle])
			   {
					case 0:
					{
						// Already plain text: nothing changes and no skip flag is set.
						if((beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && (beforeType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_NORMAL) {
							return;
						}
						else {
							if((beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
								beforeType &= ~InputType.TYPE_MASK_CLASS;
								beforeType |= InputType.TYPE_CLASS_TEXT;
								// A class change to text sets the skip flag for the text change it
								// may cause.
								g_justkeyboardChanged = true;
							}
							
							// Password state is read before the variation is cleared, so a secure
							// field stays secure when switched back to plain text.
							int secure = UicGetTextInputProperty_SECURE(handle) == 1 ? 1 : 0;
							beforeType &= ~InputType.TYPE_MASK_VARIATION; // initialize InputType Variation
							
							if(secure == 1)
							{
								beforeType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
							}
							g_editText[handle].setInputType(beforeType);
						}
						
						break;
					}
					
					case 1:
					{
						if((beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && (beforeType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI) {
							return;
						}
						else {
							if((beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
								beforeType &= ~InputType.TYPE_MASK_CLASS;
								beforeType |= InputType.TYPE_CLASS_TEXT;
								g_justkeyboardChanged = true;
							}
							
							beforeType &= ~InputType.TYPE_MASK_VARIATION; // initialize InputType Variation
							beforeType |= InputType.TYPE_TEXT_VARIATION_URI;
							g_editText[handle].setInputType(beforeType);
						}
						
						break;
					}
					
					case 2:
					{
						if((beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && (beforeType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
							return;
						}
						else {
							if((beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
								beforeType &= ~InputType.TYPE_MASK_CLASS;
								beforeType |= InputType.TYPE_CLASS_TEXT;
								g_justkeyboardChanged = true;
							}
							
							beforeType &= ~InputType.TYPE_MASK_VARIATION; // initialize InputType Variation
							beforeType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
							g_editText[handle].setInputType(beforeType);
						}
						
						break;
					}
					
					case 3:
					{
						// Class and variation are replaced by TYPE_CLASS_NUMBER while other flag
						// bits are kept, so text with the multi-line flag becomes number with the
						// multi-line flag.
						if((beforeType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
							g_justkeyboardChanged = true;
							beforeType &= ~InputType.TYPE_MASK_CLASS;
							beforeType = beforeType & ~InputType.TYPE_MASK_VARIATION | InputType.TYPE_CLASS_NUMBER;
							g_editText[handle].setInputType(beforeType);
						}
						
						break;
					}
					
					default:
						break;
			   }
			   // a class change that changed no text leaves no skip pending for the next real change
			   g_justkeyboardChanged = false;
		   }
		});
		
		return 0;
	}
	
	@Override
	public int UicSetTextInputProperty_SECURE(final int handle, final boolean isPassword) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   int beforeType = g_editText[handle].getInputType();
			   // Acts only when the password state actually changes, by setting or clearing the
			   // password variation bit; the skip flag is set only when the variation is plain
			   // normal text.
			   if(isPassword) {
				   if(UicGetTextInputProperty_SECURE(handle) == 0) {
					   
	    			   if((beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
	    					   && (beforeType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_NORMAL) {
	    				   g_justSecureChanged = true;
	    			   }
					   g_editText[handle].setInputType(beforeType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				   }
			   }
			   else {
				   if(UicGetTextInputProperty_SECURE(handle) == 1) {
					   
	    			   if((beforeType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && (beforeType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_NORMAL) {
	    				   g_justSecureChanged = true;
	    			   }
					   g_editText[handle].setInputType(beforeType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
				   }
			   }
		   }
		});
		
		return 0;
	}
	
	@Override
	public int UicSetTextInputProperty_FOCUS(final int handle, final boolean isFocused) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   if(isFocused) {
				   // Focus is requested only when the field lacks it, so repeated calls do not
				   // force the keyboard again.
				   if(!g_editText[handle].hasFocus()) {
					   g_editText[handle].requestFocus();
					   InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					   IMM.showSoftInput(g_editText[handle], InputMethodManager.SHOW_FORCED);
				   }
			   }
			   else {
				   if(g_editText[handle].hasFocus()) {
					   InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					   IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
					   // Moving focus to the GL view makes the field lose focus, which fires its
					   // focus listener and sends event 1 to native code.
					   wrapperView.requestFocus();
				   }
			   }
		   }
		});
		
		return 0;
	}
	
	@Override
	public int UicSetTextInputProperty_TEXT_SIZE(final int handle, final int size) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		runOnUiThread(new Runnable() {
		   public synchronized void run() {
			   // Size is in pixels, the same unit UicGetTextInputProperty_TEXT_SIZE returns.
			   g_editText[handle].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		   }
		});
		
		return 0;
	}
	
	@Override
	public Object UicGetTextInputProperty_TEXT(int handle) {
		if(!g_checkflag[handle]) {
	    	return null;
	    }
		
		// Returns the cached text, updated by the watcher and by the text setter, not read from
		// the view.
		return g_Text[handle];
	}
	
	@Override
	public int UicGetTextInputProperty_TEXT_LENGTH(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		// Length in UTF-16 chars of the cached text.
		return g_Text[handle].length();
	}
	
	@Override
	public int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		int _return = -1;
		// Maps gravity back to the setter's codes; a value with no horizontal bit, or a mix of
		// them, returns -1.
		switch(g_editText[handle].getGravity() & (Gravity.RIGHT | Gravity.CENTER_HORIZONTAL | Gravity.LEFT))
		{
			
			case Gravity.LEFT:
			{
				_return = 3;
				break;
			}
			case Gravity.CENTER_HORIZONTAL:
			{
				_return = 2;
				break;
			}
			case Gravity.RIGHT:
			{
				_return = 4;
				break;
			}
			default:
				break;
	    }
		return _return;
	}
	
	@Override
	public int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		int _return = -1;
		// Maps back to 0 top, 1 bottom, 2 centre; any other combination returns -1.
		switch(g_editText[handle].getGravity() & (Gravity.TOP | Gravity.CENTER_VERTICAL | Gravity.BOTTOM))
		{
			
			case Gravity.TOP:
			{
				_return = 0;
				break;
			}
			case Gravity.CENTER_VERTICAL:
			{
				_return = 2;
				break;
			}
			case Gravity.BOTTOM:
			{
				_return = 1;
				break;
			}
			default:
				break;
	    }
		return _return;
	}
	
	@Override
	public int[] UicGetTextInputProperty_FRAME(int handle) {
		if(!g_checkflag[handle]) {
	    	return null;
	    }
		
		// Returns the slot's own array, so later FRAME setter calls write into the array the
		// caller holds.
		return g_frameData[handle];
	}
	
	@Override
	public int UicGetTextInputProperty_TEXT_COLOR(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		return g_TextColor[handle];
	}
	
	@Override
	public int UicGetTextInputProperty_BACK_COLOR(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		return g_BackColor[handle];
	}
	
	@Override
	public int UicGetTextInputProperty_KEYBOARD_TYPE(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		return g_keyboardType[handle];
	}
	
	@Override
	public int UicGetTextInputProperty_SECURE(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		boolean isPassword = false;
		int type = g_editText[handle].getInputType();
		// True whenever the password bit is present, so variations that contain it, such as
		// visible-password, also count as secure.
		if((type & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
			isPassword = true;
		}
		return isPassword ? 1 : 0;
	}
	
	@Override
	public int UicGetTextInputProperty_FOCUS(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		// Reads the view itself, unlike the cached getters.
		return g_editText[handle].hasFocus() ? 1 : 0;
	}
	
	@Override
	public int UicGetTextInputProperty_TEXT_SIZE(int handle) {
		if(!g_checkflag[handle]) {
	    	return -1;
	    }
		
		// getTextSize is in pixels as a float and is truncated: 23.7 becomes 23.
		return (int)g_editText[handle].getTextSize();
	}
	
	@Override
	public void setEditTextInputType(int type) {
		EditText edit = (EditText)findViewById(R.id.userinput);
		TextView info = (TextView)findViewById(R.id.InputInfoText);
		// Only for the default overlay field: 0 sets short-message text with R.string.InfoElse, 1
		// sets numbers with R.string.InfoTel; other values change nothing.
		switch(type) {
		case 0:
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
			info.setText(R.string.InfoElse);
			break;
		case 1:
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			info.setText(R.string.InfoTel);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// volume keys are not forwarded to the game
		if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			wrapperEventHandler.getKeyDown(keyCode);
		}
		
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		// disable back key
    		return true;
    	}
    	
		// Other keys, volume keys included, go to the default handling, so the system still
		// changes the volume.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			// Same volume-key filter as onKeyDown.
			wrapperEventHandler.getKeyUp(keyCode);
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Checked on every focus gain as well as in onResume.
    	if(hasFocus && WrapperUtility.isActivateHackApp(mainactivity) )
    		mainactivity.finish();

    	// The first focus change after start only sets FOCUS_CHANGED; result delivery starts from
    	// the second change.
    	if(FOCUS_CHANGED == false) {
    		FOCUS_CHANGED = true;
    	}
		else {
			
			wrapperView.queueEvent(new Runnable(){
	        	public void run() {
	        	}});

			if(hasFocus) {
				// States 0, 1 and 2 send the stored item and error values to the game and then
				// clear the purchase data; other states leave it as it is.
				int inAppState = wrapperInAppPurchase.getInAppState();
				switch(inAppState) {
				case 0:
				case 1:
				case 2:
					final int itemNumber = wrapperInAppPurchase.getItemNumber();
					final String itemID = wrapperInAppPurchase.getItemID();
					final int errorValue = wrapperInAppPurchase.getInAppErrorValue();
					final int errorCode = wrapperInAppPurchase.getInAppErrorCode();
					WrapperJinterface.callInAppResultCB(inAppState, itemNumber, itemID, errorValue, errorCode);
					wrapperInAppPurchase.clearInAppPurchase();
					break;
				default:
					break;
				}
			}
		}
    }
	
	public void httpPost (int gameindex)
	{
		
	}
	
	/**
	 * Builds the request XML and posts it. Only the name is HTML-escaped, and a null name is
	 * inserted as the text "null"; the other strings go in unchanged. Network I/O runs on the
	 * calling thread, and any exception is swallowed.
	 */
	public void updateRankingInfo (String myName ,String myID, String friendID, String gameMode, int normalScore, int normalCombo, int blitzScore, int blitzCombo)
	{
		try 
		{
			String strType			= "'gsa_zrw_ranking_facebook'";
			String strHeader		= "<?xml version='1.0' encoding='UTF-8' ?><com2ushub type=" + strType + " ver='1.0.0' lang='eng'>";
			String strMode			= "<mode>" + gameMode + "</mode>";
			String strFaceBookID	= "<facebookid>" + myID + "</facebookid>";
			String strFaceBookName	= "<facebookname>" + (myName == null ? null : TextUtils.htmlEncode(myName)) + "</facebookname>";
			String strFList			= "<facebookfriendslist>" + friendID + "</facebookfriendslist>";
									
			String strScore			= "<score>" + normalScore + "</score>";
			String strMaxCombo		= "<maxcombo>" + normalCombo + "</maxcombo>";
			String strBlitzScore	= "<blitzscore>" + blitzScore + "</blitzscore>";
			String strBlitzMaxCombo = "<blitzmaxcombo>" + blitzCombo + "</blitzmaxcombo>";
					
			String strBody		 	= strMode + strFaceBookID + strFaceBookName + strFList + strScore + strMaxCombo + strBlitzScore + strBlitzMaxCombo;
			String strFooter		= "</com2ushub>";
							
			String strXML			= strHeader + strBody + strFooter;
			String strURL			= "https://ranking.example/hubext_gsa/func/gsa_zrw_facebook.func";
			
			// The factory has to be installed before the first HTTPS connection is opened.
			installDefaultSSLSocketFactory();
			
			ParseRanking(strURL, strXML);
		} 
		catch(Exception e) 
		{
		}  
	}
	
// posts the request and hands up to 50 of the returned ranking entries to the game
public void ParseRanking (String urlstr, String xmlData)
{
	HttpsURLConnection conn = null;
	try
	{
		URL url = new URL(urlstr);
		conn = (HttpsURLConnection)url.openConnection();
		conn.setRequestMethod("POST");
		
		conn.setDoOutput(true);
		conn.setDoInput(true);

		conn.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		// Content-length is the XML's byte count in TextEncodingType.
		conn.setRequestProperty("Content-length", String.valueOf(xmlData.getBytes(TextEncodingType).length));
		conn.setDoOutput(true);
		
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		
		out.write(xmlData);
		// Closing the writer finishes the request body before the response is read.
		out.close();
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		// A null encoding lets the parser take the encoding from the response.
		parser.setInput(conn.getInputStream(), null);

		int game_mode = 0;
		
		int parserEvent = parser.getEventType();
		String tag;
		
		// One pending flag per tag name: a start tag sets its flag and the next TEXT event
		// consumes it.
		boolean checkMode[] = new boolean[4];
		for(int i=0;i<4;i++)
			checkMode[i] = false;
		String strMode[] = new String[4];
		strMode[0] = "mode";
		strMode[1] = "facebookid";
		strMode[2] = "score";
		strMode[3] = "maxcombo";
		
		m_rankCount = 0;
		
		while (true) { 
			switch(parserEvent) {
			case XmlPullParser.START_DOCUMENT: 
				break; 
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				for(int i=0;i<4;i++) {
					if(tag.compareTo(strMode[i]) == 0) {
						checkMode[i] = true;
						
						// Each facebookid tag opens a new entry, so the score and maxcombo that
						// follow fill that entry, and the rank equals the entry's position in the
						// response.
						if(i==1)
							m_rankCount++;
						
						break;
					}
				}
				break; 
			case XmlPullParser.END_TAG: 
				tag = parser.getName();
				break; 
			case XmlPullParser.TEXT: 
				tag = parser.getName();
				for(int i=0;i<4;i++) {
					if(checkMode[i]) {
						System.out.println("[SGSG] " + strMode[i] + " " + parser.getText());
						checkMode[i] = false;
						
						if(i==0) {
							// "normal" selects mode 0 and any other text selects 1; this is
							// applied even before the first id arrives.
							if(parser.getText().compareTo("normal") == 0)
								game_mode = 0;
							else
								game_mode = 1;
						}
						
						// Values before the first id or after the 200th are dropped, while the
						// count keeps growing.
						if(m_rankCount == 0 || m_rankCount > 200)
							break;
						
						if(i==1) {
							m_faceBookRanking[m_rankCount-1].setRank(m_rankCount);
							m_faceBookRanking[m_rankCount-1].setID(parser.getText());
						}
						else if(i==2)
							m_faceBookRanking[m_rankCount-1].setScore(parser.getText());
						else if(i==3)
							m_faceBookRanking[m_rankCount-1].setMaxCombo(parser.getText());
						
						break;
					}
				}
				break; 
			} 
			parserEvent = parser.next();
			
			if(parserEvent == XmlPullParser.END_DOCUMENT)
				break;
		} 
		
		// Sends at most 50 entries in order: mode "blitz" with ids A and B, each followed by score
		// and maxcombo, gives two calls with game_mode 1 and ranks 1 and 2.
		for(int i=0;i<m_rankCount;i++) {
			
			if(i==50)
				break;
	
			WrapperUserDefined.sendRankingInfo(game_mode, m_faceBookRanking[i].getRank(), m_faceBookRanking[i].getID(), m_faceBookRanking[i].getScore(), m_faceBookRanking[i].getMaxCombo());

		}

	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
	finally
	{
		// closes the streams and the connection, on errors too
		if (conn != null)
			conn.disconnect();
	}

}

// installs an SSL socket factory backed by the platform's default trust managers
private void installDefaultSSLSocketFactory() {
	 
	// The flag is set even when setup fails, so a failure is not retried.
	if ( m_isSSLFactoryInstalled == false ) {
   		System.out.println("[SGSG] private void installDefaultSSLSocketFactory()");
    	 
    	try {
    			SSLContext sc = SSLContext.getInstance("TLS");
    			// Null key and trust managers make the context use the platform defaults.
    			sc.init(null, null, new SecureRandom());
    			// Sets the default factory for every HttpsURLConnection created afterwards in the
    			// process, not only for the ranking request.
    			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} 
    	catch (Exception e) {
    			System.out.println("[SGSG] >> Error !!" + e.toString());
    			e.printStackTrace();
			}  

    	m_isSSLFactoryInstalled = true;
	}
}

public boolean hasVibrator() {
	// Reports the value computed in onCreate; it stays true on devices below API level 11 or when
	// the check throws.
	return m_has_vibrator;
}

/**
 * Starts true and is overwritten in onCreate.
 */
private boolean m_has_vibrator = true;

}
