package com.daldavel.wrapper;

import android.content.res.AssetManager;

/**
 * Where the game's data lies: the package, its apk and assets, and whether the app is running.
 */
public class WrapperData {

	// The game's files lie in assets/<GAME_ASSETS_PATH>/, each name followed by RES_NAME_APPEND.
	public static final String GAME_ASSETS_PATH = "res";
	public static final String RES_NAME_APPEND = ".png";

	private static WrapperData wrapperData = new WrapperData();

	private String packageName;
	private String apkFilePath;
	private boolean isAppRunning = false;
	private AssetManager assetManager;

	public static WrapperData getInstance() {
		return wrapperData;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String _packageName) {
		packageName = _packageName;
	}

	public void setApkFilePath(String _apkFilePath) {
		apkFilePath = _apkFilePath;
	}

	public boolean isAppRunning() {
		return isAppRunning;
	}

	public void setAppRunning(boolean _isAppRunning) {
		isAppRunning = _isAppRunning;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void setAssetManager(AssetManager _assetManager) {
		assetManager = _assetManager;
	}
}
