// Stand-in for the Mobclix ad SDK, which no registry serves: an ad view that never gets an ad,
// so the game's own house ads are what shows. Only the members the game calls.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.view.View;

public abstract class MobclixAdView extends View {

	public MobclixAdView(Activity activity) {
		super(activity);
	}

	// No ad is ever requested here, so a listener is never called.
	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
	}

	public void removeMobclixAdViewListener(MobclixAdViewListener listener) {
	}

	public void pause() {
	}

	public void resume() {
	}
}
