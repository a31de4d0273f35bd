/*
 * Runs the ad views that sit over an OpenGL game: a Mobclix banner, a medium rectangle and a
 * full-screen ad. The banner and rectangle each also get a fallback button that cycles through
 * local images linked to pages. create must run for the banner and rectangle before setLocation or
 * the visibility methods, because those use the fallback buttons it builds. Showing an ad builds
 * its SDK view on first use and adds it to a FrameLayout found by id, and hiding it moves its
 * ImageMap to the next image. Clicks go to the game thread through the GLSurfaceView queue, and
 * SDK callbacks update the adUse flags and a shared failure counter.
 */
package com.daldavel.mobclix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldavel.wrapper.WrapperUserDefined;
import com.daldavel.zr.normal.adfree.google.global.android.common.R;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Vector;

public class MobclixManager implements MobclixAdViewListener , MobclixFullScreenAdViewListener  {

	/**
	 * Ids passed to WrapperUserDefined.OnAdClick; the DEFAULT ids mark clicks on fallback buttons,
	 * which also pass isDefault true.
	 */
	public static final int AD_BANNER_ID = 0;
	public static final int AD_RECT_ID = 1;
	public static final int AD_DEFAULT_BANNER_ID = 2;
	public static final int AD_DEFAULT_RECT_ID = 3;
	
	private final Activity mainActivity;
	private final GLSurfaceView glView;
	
	/**
	 * Set true by onFailedLoad and false by onSuccessfulLoad for the matching SDK view type.
	 */
	public boolean adUseDefaultBanner = false;
	public boolean adUseDefaultRect = false;
	
	private MobclixIABRectangleMAdView adRect = null;
	private MobclixMMABannerXLAdView adBanner = null;
	private MobclixFullScreenAdView adFull = null;
	private Button adDefaultRect = null;
	private Button adDefaultBanner = null;
	
	/**
	 * Type codes for create and the visibility calls; setLocation treats every value other than
	 * AD_TYPE_RECT as the banner.
	 */
	public static final int AD_TYPE_BANNER = 0;
	public static final int AD_TYPE_RECT = 1;
	public static final int AD_TYPE_FULL = 2;
	
	private boolean isVisibleAdBanner = false;
	private boolean isVisibleAdRect = false;
	private boolean isVisibleAdFull = false;
	
	/**
	 * One-shot guards so each type's create body runs at most once; destroy does not clear them.
	 */
	private boolean isCreatedAdBanner = false;
	private boolean isCreatedAdRect = false;
	private boolean isCreateAdFull = false;
	
	private boolean log = false;
	/**
	 * Shared by the banner and rectangle views and reset to zero by any successful load.
	 */
	private int loadFailCount = 0;
	
	private ImageMap imageMapBanner = new ImageMap();
	private ImageMap imageMapRect = new ImageMap();
	
	private int deviceWidth;
	private int deviceHeight;
	
	private final float densityLCD;
	private final int adBannerWidth;
	private final int adBannerHeight;
	private final int adRectWidth;
	private final int adRectHeight;
	
	public MobclixManager(Activity activity,GLSurfaceView view, int _deviceWidth, int _deviceHeight) {
		this.mainActivity = activity;
		this.glView = view;
		deviceWidth = _deviceWidth;
		deviceHeight = _deviceHeight;
		DisplayMetrics outDisplayMetrics = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(outDisplayMetrics);
		densityLCD = outDisplayMetrics.density;
		// Ad sizes in pixels; at density 1.5 the banner is 480x75 and the rectangle 450x375,
		// truncated by the int cast.
		adBannerWidth = (int)(320*densityLCD);
		adBannerHeight = (int)(50*densityLCD);
		adRectWidth = (int)(300*densityLCD);
		adRectHeight = (int)(250*densityLCD);
	}
	
	public void setSize(int _deviceWidth, int _deviceHeight){
		this.deviceWidth = _deviceWidth;
		this.deviceHeight = _deviceHeight;
	}
	
	public void create(int ADType){
		switch(ADType){
		case AD_TYPE_BANNER:
			if(!isCreatedAdBanner){
				isCreatedAdBanner = true;
				// Insertion order is rotation order; the entry at index 0 is the first image
				// shown.
				imageMapBanner.put(R.drawable.hb3d_s, "market://details?id=com.example.HB3DLITE");
				imageMapBanner.put(R.drawable.sliceit_s, "market://details?id=com.example.sliceit");	
				imageMapBanner.put(R.drawable.hg_s, "market://details?id=com.example.HG");
				imageMapBanner.put(R.drawable.sniper_s, "market://details?id=com.example.SniperVsSniper");
				imageMapBanner.put(R.drawable.caligo_s, "market://details?id=com.example.caligo");
				imageMapBanner.put(R.drawable.daldavel_s, "http://bridge.example/redirect/r?g=445");
			}else return;
			break;
		case AD_TYPE_RECT:
			if(!isCreatedAdRect){
				isCreatedAdRect = true;
				imageMapRect.put(R.drawable.hb3d_l, "market://details?id=com.example.HB3DLITE");
				imageMapRect.put(R.drawable.sliceit_l, "market://details?id=com.example.sliceit");
				imageMapRect.put(R.drawable.hg_l, "market://details?id=com.example.HG");
				imageMapRect.put(R.drawable.sniper_l, "market://details?id=com.example.SniperVsSniper");
				imageMapRect.put(R.drawable.caligo_l, "market://details?id=com.example.caligo");
				imageMapRect.put(R.drawable.daldavel_l, "http://bridge.example/redirect/r?g=445");
			}else return;
			break;
		case AD_TYPE_FULL:
			if (!isCreateAdFull) {
				adFull = new MobclixFullScreenAdView(mainActivity);
				adFull.addMobclixAdViewListener(MobclixManager.this);
				adFull.requestAd();
				isCreateAdFull = true;
			} else return;
			break;
		default: return;
		}
		
		// Only banner and rectangle build a fallback button; a full-screen create ends after the
		// first switch.
		switch(ADType){
		case AD_TYPE_BANNER:
			adDefaultBanner = new Button(mainActivity);
			adDefaultBanner.setBackgroundResource(imageMapBanner.getImageId());
			adDefaultBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnViewClick(AD_DEFAULT_BANNER_ID,true);
					// The game is told first through the GL queue, then the page opens; the URL is
					// read at click time, so it matches the image currently shown.
					mainActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(imageMapBanner.getUrl()));
							mainActivity.startActivity(marketIntent);
						}
					});
				}
			});
			FrameLayout layout = (FrameLayout)mainActivity.findViewById(R.id.MobclixAdBannerLayout);
			// Centres the banner horizontally with its bottom at the screen bottom: device 800x480
			// with a 480x75 banner gives left 160 and top 405.
			layout.setPadding((deviceWidth - adBannerWidth) / 2, deviceHeight - adBannerHeight, 0, 0);
			layout.addView(adDefaultBanner);
			// Added hidden; only setVisibleAdBanner(true) shows it.
			adDefaultBanner.setVisibility(View.GONE);
			break;
		case AD_TYPE_RECT:
			adDefaultRect = new Button(mainActivity);
			adDefaultRect.setBackgroundResource(imageMapRect.getImageId());
			adDefaultRect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnViewClick(AD_DEFAULT_RECT_ID,true);
					mainActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(imageMapRect.getUrl()));
							mainActivity.startActivity(marketIntent);
						}
					});
				}
			});
			FrameLayout rectLayout = (FrameLayout)mainActivity.findViewById(R.id.MobclixAdRectLayout);
			// Places the rectangle 40% of the way down the free space: device height 800 with rect
			// height 375 gives top (800-375)/2.5 = 170.
			rectLayout.setPadding((deviceWidth - adRectWidth) / 2, (int)((deviceHeight - adRectHeight) / 2.5), 0, 0);
			rectLayout.addView(adDefaultRect);
			adDefaultRect.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Scales game coordinates to device pixels and anchors the ad. align/3 picks the horizontal
	 * anchor and align%3 the vertical one: 0 puts the point at the left or top edge, 1 at the
	 * centre, 2 at the right or bottom edge. Example: device 800x480, game 400x240, x=200, y=240,
	 * align 5 gives a banner padding of 400-240 = 160 and 480-37*2 = 406. gameWidth and gameHeight
	 * must be non-zero.
	 */
	public void setLocation(int ADType, int gameWidth, int gameHeight, int x, int y, int align){
		int x_ = (align / 3);
		int y_ = (align % 3);
		switch(ADType){
		case AD_TYPE_RECT:
			FrameLayout layout = (FrameLayout)mainActivity.findViewById(R.id.MobclixAdRectLayout);
			// Removed and re-added around the padding change and left GONE, so a later
			// setVisibleAdRect(true) only shows it again after the flag has first been set false.
			layout.removeView(adDefaultRect);
			layout.setPadding(deviceWidth * x / gameWidth - ((adRectWidth / 2) * x_), 
					deviceHeight * y / gameHeight - ((adRectHeight / 2) * y_), 0, 0);
			layout.addView(adDefaultRect);
			adDefaultRect.setVisibility(View.GONE);
			break;
		default:
			FrameLayout bannerLayout = (FrameLayout)mainActivity.findViewById(R.id.MobclixAdBannerLayout);
			bannerLayout.removeView(adDefaultBanner);
			bannerLayout.setPadding(deviceWidth * x / gameWidth - ((adBannerWidth / 2) * x_), 
					deviceHeight * y / gameHeight - ((adBannerHeight / 2) * y_), 0, 0);
			bannerLayout.addView(adDefaultBanner);
			adDefaultBanner.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Acts only when the requested state differs from the current one. Hiding before any show
	 * changes only the flag, because adBanner is still null.
	 */
	public void setVisibleAdBanner(final boolean visible){
		if(isVisibleAdBanner != visible){
			isVisibleAdBanner = visible;
			if(isVisibleAdBanner){
				if(adBanner == null){
					adBanner = new MobclixMMABannerXLAdView(mainActivity);
					adBanner.addMobclixAdViewListener(MobclixManager.this);
					((FrameLayout)mainActivity.findViewById(R.id.MobclixAdBannerLayout)).addView(adBanner);
				}else{
					// Removing and re-adding puts the SDK view last among the layout's children,
					// so FrameLayout draws it above the fallback button.
					adBanner.resume();
					((FrameLayout)mainActivity.findViewById(R.id.MobclixAdBannerLayout)).removeView(adBanner);
					((FrameLayout)mainActivity.findViewById(R.id.MobclixAdBannerLayout)).addView(adBanner);
				}	
				adDefaultBanner.setVisibility(View.VISIBLE);
				adBanner.setVisibility(View.VISIBLE);
			}else {
				if(adBanner != null){
					adBanner.pause();
					adDefaultBanner.setVisibility(View.GONE);
					adBanner.setVisibility(View.GONE);
					// Moves to the next fallback image now, so the next show uses a new image.
					imageMapBanner.next();
					adDefaultBanner.setBackgroundResource(imageMapBanner.getImageId());
				}	
			}
		}
	}
	
	/**
	 * Runs the game's click handler on the GL render thread instead of the UI thread that
	 * delivered the click.
	 */
	private void OnViewClick(final int viewId,final boolean isDefault){
		this.glView.queueEvent(new Runnable(){
			public void run() {
				WrapperUserDefined.OnAdClick(viewId,isDefault);
			}
		});
	}
	
	public void setVisibleAdRect(final boolean visible){
		if(isVisibleAdRect != visible){
			isVisibleAdRect = visible;
			if(isVisibleAdRect){
				if(adRect == null){
					adRect = new MobclixIABRectangleMAdView(mainActivity);
					adRect.addMobclixAdViewListener(MobclixManager.this);
					((FrameLayout)mainActivity.findViewById(R.id.MobclixAdRectLayout)).addView(adRect);
				}else{
					adRect.resume();
					((FrameLayout)mainActivity.findViewById(R.id.MobclixAdRectLayout)).removeView(adRect);
					((FrameLayout)mainActivity.findViewById(R.id.MobclixAdRectLayout)).addView(adRect);
				}
				adDefaultRect.setVisibility(View.VISIBLE);
				adRect.setVisibility(View.VISIBLE);
			}else {
				if(adRect != null){
					adRect.pause();
					adDefaultRect.setVisibility(View.GONE);
					adRect.setVisibility(View.GONE);
					imageMapRect.next();
					adDefaultRect.setBackgroundResource(imageMapRect.getImageId());
				}	
			}
		}
	}
	
	/**
	 * Returns false only when a show request falls back to the rectangle because no full-screen ad
	 * is ready. It returns true when a stored ad is displayed, when hiding, or when the state does
	 * not change.
	 */
	public boolean setVisibleAdFull(final boolean visible){
		if(isVisibleAdFull != visible){
			isVisibleAdFull = visible;
			if(isVisibleAdFull){
				// A first show without create(AD_TYPE_FULL) only starts a request, so the
				// rectangle is shown this time.
				if(adFull == null){
					adFull = new MobclixFullScreenAdView(mainActivity);
					adFull.requestAd();
					adFull.addMobclixAdViewListener(MobclixManager.this);
				}else {
					if(adFull.hasAd()){
						adFull.displayRequestedAd();	
						return true;
					}else {
						adFull.requestAd();	
					}
				}
				// no full-screen ad ready yet: show the rectangle ad instead
				setVisibleAdRect(true);
				return false;
			}else {
				// Hiding only tears down the rectangle fallback and asks for a new full-screen ad
				// when a rectangle view exists.
				if(adRect != null){
					adRect.pause();
					setVisibleAdRect(visible);
					adFull.requestAd();
				}
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Clears both layouts and detaches the listener from every SDK view. The create and visibility
	 * flags keep their values, so a later create for the same type returns at once.
	 */
	public void destroy(){
		FrameLayout layout = ((FrameLayout)mainActivity.findViewById(R.id.MobclixAdBannerLayout));
		layout.removeAllViews();
		layout = ((FrameLayout)mainActivity.findViewById(R.id.MobclixAdRectLayout));
		layout.removeAllViews();
		if(adBanner != null){
			adBanner.removeMobclixAdViewListener(MobclixManager.this);
			adBanner = null;
		}
		if(adRect != null){
			adRect.removeMobclixAdViewListener(MobclixManager.this);
			adRect = null;
		}
		if(adFull != null){
			adFull.removeMobclixAdViewListener(MobclixManager.this);
			adFull = null;
		}
		if(adDefaultBanner != null){
			adDefaultBanner = null;
		}
		if(adDefaultRect != null){
			adDefaultRect = null;
		}
	}
	
	public void onCustomAdTouchThrough(MobclixAdView adview, String rhs) {
	}

	/**
	 * Returns null for both query and keywords.
	 */
	public String query() {
		return null;
	}

	public String keywords() {
		return null;
	}
	/**
	 * loaded finish
	 */
	public void onSuccessfulLoad(MobclixAdView adview) {
		// Any success resets the shared failure counter, whichever view failed before.
		loadFailCount = 0;
		// The flag is checked so that a load finishing after the ad was hidden does not make it
		// visible again.
		if (adview instanceof MobclixIABRectangleMAdView && isVisibleAdRect)
			adview.setVisibility(View.VISIBLE);
		else if (adview instanceof MobclixMMABannerXLAdView && isVisibleAdBanner)
			adview.setVisibility(View.VISIBLE);
		else LogI("[onSuccessfulLoad]view is not visible");
		
		if (adview instanceof MobclixIABRectangleMAdView)
			adUseDefaultRect = false;
		else if (adview instanceof MobclixMMABannerXLAdView)
			adUseDefaultBanner = false;
		
	}

	/**
	 * failed loading
	 */
	public void onFailedLoad(MobclixAdView adview, int error) {
		loadFailCount++;
		if (log) {
			StringBuffer sb = new StringBuffer();
			sb.append("[SGSG] [onFailedLoad] : (" + loadFailCount + ") ");
			if (adview instanceof MobclixIABRectangleMAdView)
				sb.append("view=MobclixIABRectangleMAdView,");
			else if (adview instanceof MobclixMMABannerXLAdView)
				sb.append("view=MobclixMMABannerXLAdView,");
			else
				sb.append("view=UnKnownView");

			// Codes not listed add no error text to the log line.
			switch (error) {
			case -999999:
				sb.append("error=MobclixAdViewListener.ADSIZE_DISABLED");
				break;
			case -503:
				sb.append("error=MobclixAdViewListener.UNAVAILABLE");
				break;
			case 0:
				sb.append("error=MobclixAdViewListener.UNKNOWN_ERROR");
				break;
			}
			LogI(sb.toString());
		}
		
		if (adview instanceof MobclixIABRectangleMAdView)
			adUseDefaultRect = true;
		else if (adview instanceof MobclixMMABannerXLAdView)
			adUseDefaultBanner = true;
		
		// Only the fourth consecutive failure, counted over both views, hides the view that
		// failed; later failures do not hide it again.
		if (loadFailCount == 4) {
			adview.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns true only for the google open allocation code.
	 */
	public boolean onOpenAllocationLoad(MobclixAdView adView, int errCode) {
		// Returns true only for -10100; every other code, -750 included, returns false.
		if (errCode == -750) {
			LogI("[onOpenAllocationLoad] admob : openAllocationCode = " + errCode);
			return false;
		}
		else if (errCode == -10100) {
			LogI("[onOpenAllocationLoad] google : openAllocationCode = " + errCode);
			return true;
		}
		else {
			LogI("[onOpenAllocationLoad] openAllocationCode = " + errCode);
			return false;
		}
	}

	/**
	 * SDK view clicks are reported with isDefault false, unlike fallback button clicks.
	 */
	public void onAdClick(MobclixAdView adview) {
		if(adview instanceof MobclixIABRectangleMAdView)
			OnViewClick(AD_RECT_ID,false);
		else if(adview instanceof MobclixMMABannerXLAdView)
			OnViewClick(AD_BANNER_ID,false);
	}

	/**
	 * Writes to the log only when the log field is true.
	 */
	public void LogI(String s) {
		if (log)
			Log.i("MobclixManager", s);
	}
	
	/**
	 * Raw Vector of Data entries with a rotation cursor. getImageId and getUrl need at least one
	 * entry, and create adds six.
	 */
	class ImageMap extends Vector{
		
		private static final long serialVersionUID = 1L;
		private int curIdx = 0;
		
		public void next(){
			curIdx++;
			// Wraps to the start: with six entries, curIdx 5 becomes 6 and then resets to 0.
			if(curIdx >= this.size()) curIdx = 0;
		}
		
		public int getImageId(){
			return ((Data)this.get(curIdx)).imageId;
		}
		
		public String getUrl(){
			return ((Data)this.get(curIdx)).url;
		}
		
		public void put(int imageId,String url){
			this.add(new Data(imageId,url));
		}
		
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			for(int i=0;i<this.size();i++){
				sb.append(((Data)this.get(i)).imageId + "=" + ((Data)this.get(i)).url + ",");
			}
			sb.append("]");
			return sb.toString();
		}
		
		/**
		 * Pairs a drawable resource id with the link opened when its button is clicked.
		 */
		class Data{
			int imageId;
			String url;
			public Data(int _imageId,String _url){
				imageId = _imageId;
				url = _url;
			}
		}
	}

	/**
	 * The full-screen callbacks do nothing; setVisibleAdFull checks hasAd itself before
	 * displaying.
	 */
	@Override
	public void onFailedLoad(MobclixFullScreenAdView adview, int errorCode) {
		
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView adview) {
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView adview) {
		
	}

	@Override
	public void onDismissAd(MobclixFullScreenAdView adview) {
	}
}
