// Stand-in for the Mobclix ad SDK: the callbacks an ad view gives its listener.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	void onSuccessfulLoad(MobclixAdView adview);

	void onFailedLoad(MobclixAdView adview, int error);

	void onAdClick(MobclixAdView adview);

	boolean onOpenAllocationLoad(MobclixAdView adview, int errCode);
}
