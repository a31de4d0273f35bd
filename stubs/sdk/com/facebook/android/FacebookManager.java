// Stand-in for the game's Facebook sign-in, a service not rebuilt here: it keeps what it is given
// and signs nobody in. Only the members the game calls.
package com.facebook.android;

import android.app.Activity;

public class FacebookManager {
	private final FacebookCallback callback;
	private final String appName;
	private Activity activity;

	public FacebookManager(FacebookCallback _callback, String _appName, Activity _activity) {
		callback = _callback;
		appName = _appName;
		activity = _activity;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
	}
}
