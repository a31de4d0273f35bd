/*
 * Static helpers. One checks running processes against a fixed package list, some compute MD5 and
 * SHA-1 digests and hex strings, and one does Base64 through reflection. sendSMSAgreement gathers
 * device and app fields into a JSON object, adds two SHA-1 hex headers derived from it, and posts
 * the Base64 text as a form field. Failures are caught and turn into a null or false return.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WrapperUtility {

 public static boolean isActivateHackApp( Activity activity )
 {
  // Every running process is compared with each listed name; break leaves only the inner loop, and
  // the result stays true once any process has matched.
  boolean ret = false;
  
  ActivityManager am = (ActivityManager)activity.getSystemService( Context.ACTIVITY_SERVICE );
  List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

  String[] hackAppPackageName = {
   "com.cih.gamecih",
   "cn.luomao.gamekiller"
  };
  
  for (int i = 0; i < list.size(); i++ )
  {
          for( int j = 0; j < hackAppPackageName.length; j++ )
   {
    if( hackAppPackageName[j].equals( list.get( i ).processName ) )
    {
     ret = true;
     break;
    }
   }
  }
  
  return ret;
 }
 
 /**
  * Returns the raw MD5 digest bytes typed as Object, or null if the digest cannot be computed.
  */
 public static Object CC_MD5( byte[] data )
 {
  return getHash( data, "MD5" );
 }
 
 private static byte[] getHash( byte[] data, String algorithm )
 {
  // Stays null when MessageDigest does not know the algorithm.
  byte[] ret = null;
  try
  {
   MessageDigest verify = MessageDigest.getInstance( algorithm );
   verify.update( data );
   ret = verify.digest();
  }
  catch( Exception e )
  {
   e.printStackTrace();
  }
  return ret;
 }
 
 private static String getHashHex( byte[] data, String algorithm )
 {
  String ret = "";

  byte[] hash = getHash( data, algorithm );
  
  for( int i = 0; i < hash.length; i++ ) {
   // %02x treats a negative byte as unsigned: -1 becomes "ff" and 10 becomes "0a", so a 20-byte
   // SHA-1 digest yields 40 characters.
   ret += String.format( "%02x", hash[i] );
  }
  
  return ret;
 }
 
 private static String encodeBase64( String data )
 {
  String s = null;
  try
  {
   // If the byte[] overload returns null, the String constructor throws; the exception is caught
   // and null is returned, which sendSMSAgreement checks.
   s =  new String( encodeBase64( data.getBytes( "UTF-8" ) ), "UTF-8" );
  }
  catch( Exception e )
  {
   e.printStackTrace();
  }
  return s;
 }
 
 private static byte[] encodeBase64( byte[] data )
 {
  byte[] ret = null;

  try {
   // The codec class is found by reflection at runtime; if the class or method is absent, the
   // exception is caught and null is returned.
   Class Base64 = Class.forName( "org.apache.commons.codec.binary.Base64" );

   Class parameterTypes[] = new Class[1];
   parameterTypes[0] = byte[].class;
   
   Method encodeBase64 = Base64.getMethod( "encodeBase64", parameterTypes );
   
   Object arglist[] = new Object[1];
   arglist[0] = data;

   // encodeBase64 is static, so the receiver passed to invoke is ignored.
   ret = (byte[])encodeBase64.invoke( Base64, arglist );
  }
  catch( Exception e )
  {
   e.printStackTrace();
  }

  return ret;
 }
 
 // Sends the SMS agreement state together with device information to the download check server
 public static boolean sendSMSAgreement( Activity activity, boolean isSMSAgreement, String marketAppID )
 {
  boolean ret = false;
  JSONObject jObject = new JSONObject();
  List<NameValuePair> params = new ArrayList<NameValuePair>();
  
  ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE );
  WifiManager wifiManager   = (WifiManager)activity.getSystemService( Context.WIFI_SERVICE );
  TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE );
  
  NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
  // Fails early when the mobile network is not connected and the Wi-Fi supplicant state is not
  // COMPLETED.
  if( ( networkInfoMobile == null || !networkInfoMobile.isConnected() ) && 
   wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED ) {
   ret = false;
  } else {
   try {
    String verifyResultStr;
    String keyResultStr;
    String verifyEncodeByte;
    // app bundle id 값
    jObject.put( "com2usappid", activity.getPackageName() );
    String udid = telephonyManager.getDeviceId();
    // A fixed marker string stands in when getDeviceId returns null.
    if( udid == null ) { udid = "NULLERROR"; }
    // device udid 값
    jObject.put( "deviceid", udid );
    // sms agreement 동의여부
    jObject.put( "sms", String.valueOf(isSMSAgreement ? 1 : 0) );
    // device phone number
    String temp = telephonyManager.getLine1Number();
    // A null number, or one equal to the listed literal, is sent as an empty string.
    if( temp == null || temp.equals("01000000000") ) { temp = ""; }
    else {
     // Example: "+821012345678" becomes "+82-1012345678"; a local form such as "01012345678" loses
     // its leading 0 and becomes "+82-1012345678". Numbers of other shapes pass unchanged.
     if( temp.startsWith("+82") && temp.length() >= 12 && temp.length() <= 13 ) {
      temp = temp.substring(0, 3) + "-" + temp.substring(3);
     } else if( temp.startsWith("01") && temp.length() >= 10 && temp.length() <= 11 ) {
      temp = "+82-" + temp.substring(1);
     }
    }
    jObject.put( "mdn", temp );
    String carrier = telephonyManager.getSimOperator();
    if( carrier == null ) { carrier = "0"; }
    jObject.put( "carrier", carrier );
    
    jObject.put( "devicename", Build.MODEL );
    jObject.put( "osversion", Build.VERSION.RELEASE );
    jObject.put( "marketappid", marketAppID );
    jObject.put( "appversion", activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 ).versionName );
    String country = Locale.getDefault().getCountry().toUpperCase();
    // getCountry gives "" when the locale has no country, and that case is replaced by "US".
    if( country == null || country.length() == 0 ) { country = "US"; }
    jObject.put( "device_locale",  country );
    jObject.put( "usim_locale", telephonyManager.getSimCountryIso().toUpperCase() );
    jObject.put( "ip", "" );
    {
     SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           // Formatted in the default time zone from the current time.
           temp = sdfNow.format( new Date( System.currentTimeMillis() ) );
     jObject.put( "datelocal", temp );
    }
    
    // The verify header is the SHA-1 hex of the whole JSON text; the key header is the SHA-1 hex
    // of the app id, device id and datelocal fields joined together. Both are taken from the same
    // JSON object that is encoded below.
    verifyResultStr = getHashHex( jObject.toString().getBytes(), "SHA-1" );
    keyResultStr = getHashHex( ( jObject.getString( "com2usappid" ) + jObject.getString( "deviceid" ) + jObject.getString( "datelocal" ) ).getBytes(), "SHA-1" );
    
    verifyEncodeByte = encodeBase64( jObject.toString() );
    if( verifyEncodeByte == null ) { ret = false; }
    else
    {
     // The Base64 of the JSON text travels as the single form field "data".
     params.add( new BasicNameValuePair( "data", verifyEncodeByte ) );
    
     try
     {
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params );
      HttpClient client = new DefaultHttpClient();

      HttpPost httpPost = new HttpPost( "https://downloadcheck.example/common/download_check/v20110419.c2s" );
      
      httpPost.setHeader( "Content-type", "application/x-www-form-urlencoded" );
      httpPost.addHeader( "C2S-Data-Verify", verifyResultStr );
      httpPost.addHeader( "C2S-Data-Key", keyResultStr );      
      httpPost.setEntity( entity );

      
      HttpResponse response = client.execute( httpPost );
      HttpEntity responseEntity = response.getEntity();
      String responseStr = EntityUtils.toString( responseEntity );
      
      // True only when the body starts with "OK"; a body shorter than two characters makes
      // substring throw, which the catch turns into false. The request runs synchronously on the
      // calling thread.
      if( responseStr.substring( 0, 2 ).equals( "OK" ) ) { ret = true; }
     
     }
     catch( Exception exception )
     {
      ret = false;
      exception.printStackTrace();
     }
     
    }
    
   }
   catch( Exception e )
   {
    // Failures while building the JSON, such as a failed package info lookup, leave the result
    // false.
    e.printStackTrace();
   }
  }
  
  return ret;
 }
 
}
