// Stand-in for the Mobclix ad SDK: a full-screen ad that never arrives, so hasAd() stays false.
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixFullScreenAdView {

	public MobclixFullScreenAdView(Activity activity) {
	}

	// No ad is ever loaded here, so a listener is never called.
	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
	}

	public void removeMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
	}

	public void requestAd() {
	}

	public boolean hasAd() {
		return false;
	}

	public void displayRequestedAd() {
	}
}
