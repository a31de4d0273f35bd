/*
 * Static entry points for native code. Each one forwards to the MainActivity stored by
 * setActivity, so setActivity must run before native code calls any of them. Dialogs and ad
 * manager calls are posted to the UI thread with runOnUiThread. The full-screen ad result is
 * posted back to the GL thread through wrapperView.queueEvent before it reaches native
 * fullAdResult. The native declarations are callbacks into the engine.
 */
package com.daldavel.wrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.daldavel.zr.normal.adfree.google.global.android.common.MainActivity;

public class WrapperUserDefined {

 /**
  * Static field read by all static methods; it is assigned through the singleton instance's
  * setActivity.
  */
 static MainActivity activity = null;
 
 private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();
 
 public static WrapperUserDefined getInstance()
 {
  return wrapperUserDefined;
 }
 
 public void setActivity( MainActivity _activity )
 {
  activity = _activity;
 }
 
 public static void GotoMoreGames()
 {
         // Opened with ACTION_VIEW, so the system picks the handling app.
         String DALDAVEL_URI = "http://moregames.example/r?c=396";
  System.out.println("MORE_GAMES_URI : " + DALDAVEL_URI);
  Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(DALDAVEL_URI) ); 
  activity.startActivity( marketIntent );
 }
 
 public static boolean hasVibrator()
 {
  return activity.hasVibrator();
 }
 
 public static void alertPopup( byte[] title, byte[] message )
 {
  try
  {
   // Both byte arrays are decoded with the activity's TextEncodingType charset; an unknown charset
   // name throws, the exception is caught, and no dialog is shown.
   final String titleStr = new String( title, activity.TextEncodingType );
   final String messageStr = new String( message, activity.TextEncodingType );
   
   activity.runOnUiThread( new Runnable(){

    public void run() {
     // The button has no listener, so pressing it just dismisses the dialog.
     new AlertDialog.Builder( activity ).setTitle( titleStr )
      .setMessage( messageStr )
      .setPositiveButton( "OK", null )
      .show();
    }} );
  }
  catch( Exception e )
  {
   e.printStackTrace();
  }
 }
 
 public static void rankingRequest( String myName, String myID, String friendID, String gameMode, int normalScore, int normalCombo, int blitzScore, int blitzCombo )
 {
  activity.updateRankingInfo(myName, myID, friendID, gameMode, normalScore, normalCombo, blitzScore, blitzCombo );
 }
 
 public static native void sendRankingInfo(int normalScore, int normalCombo, String friendsDesc, int blitzScore, int blitzCombo);
 
 
 // user customize function    
 public static void YOUR_CUSTOM_FUNCTION()
 {
  System.out.println("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!");
 }
 
 public static void ADCreate( final int ADType )
 {
  activity.runOnUiThread( new Runnable(){public void run() {
   activity.mobclixManager.create( ADType );
  }});
 }
 
 public static void ADSetLocation( final int ADType, final int gameWidth, final int gameHeight, final int x, final int y, final int alignHotspot )
 {
  activity.runOnUiThread( new Runnable(){public void run() {
   activity.mobclixManager.setLocation(ADType, gameWidth, gameHeight, x, y, alignHotspot);
  }});
 }

 
 public static void SetVisibleAdBanner( final boolean visible )
 {
  activity.runOnUiThread( new Runnable(){public void run() {
   activity.getMobclixManager().setVisibleAdBanner( visible );
  }} );
 }
 
 public static void SetVisibleAdRect( final boolean visible )
 {
  activity.runOnUiThread( new Runnable(){public void run() {
   activity.getMobclixManager().setVisibleAdRect( visible );
  }} );
 }
 
 public static void SetVisibleAdFull( final boolean visible )
 {
  activity.runOnUiThread( new Runnable(){public void run() {
   // The result computed on the UI thread is captured and delivered to native code on the GL
   // thread, only when the ad is being shown; hiding it reports nothing.
   final boolean ret = activity.getMobclixManager().setVisibleAdFull( visible );
   if ( visible ) {
    activity.wrapperView.queueEvent( new Runnable(){
     public void run() {
      WrapperUserDefined.fullAdResult( ret );
     }});
   }
  }} );
 }
 
 //return true, if network usable
 public static boolean isUsableNetwork() {
  
  ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
  
  NetworkInfo networkInfoMobile = null;
  // Each network type is looked up in its own try block, so a failure for mobile still lets Wi-Fi
  // be checked.
  try {
   networkInfoMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
  } catch( Exception e ) {
   e.printStackTrace();
  }
  
  NetworkInfo networkInfoWifi = null;
  try {
   networkInfoWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  } catch (Exception e) {
   e.printStackTrace();
  }

  // True when either the mobile or the Wi-Fi network reports connected.
  if ((networkInfoMobile != null && networkInfoMobile.isConnected()) || (networkInfoWifi != null && networkInfoWifi.isConnected())) { return true; }
  return false;
 }


 
 public native static void OnTapjoyUpdatePoints( int point );
 
 
 public native static void OnAdClick( int ADType, boolean flurry );
 
 
 public native static void ADStop();
 
 public native static void fullAdResult( boolean result );
 public native static void failedFullAd();
}
