// Stand-in for the Mobclix ad SDK: the callbacks a full-screen ad gives its listener.
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
	void onFailedLoad(MobclixFullScreenAdView adview, int errorCode);

	void onFinishLoad(MobclixFullScreenAdView adview);

	void onPresentAd(MobclixFullScreenAdView adview);

	void onDismissAd(MobclixFullScreenAdView adview);
}
