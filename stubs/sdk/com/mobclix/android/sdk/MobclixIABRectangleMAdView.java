// Stand-in for the Mobclix ad SDK: the rectangle view, which never gets an ad.
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixIABRectangleMAdView extends MobclixAdView {
	public MobclixIABRectangleMAdView(Activity activity) {
		super(activity);
	}
}
