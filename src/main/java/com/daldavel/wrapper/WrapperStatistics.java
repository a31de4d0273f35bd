package com.daldavel.wrapper;

import android.app.Activity;

/**
 * Holds the activity for the game's statistics; this build names no statistics service.
 */
public class WrapperStatistics {
	private static WrapperStatistics wrapperStatistics = new WrapperStatistics();

	private Activity activity;

	public static WrapperStatistics getInstance() {
		return wrapperStatistics;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
	}
}
