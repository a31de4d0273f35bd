package com.daldavel.wrapper;

import android.app.Activity;

/**
 * The item being bought and the result a market reports for it. The state is -1 until a market
 * reports 0, 1 or 2; this build names no market.
 */
public class WrapperInAppPurchase {
	private static WrapperInAppPurchase wrapperInAppPurchase = new WrapperInAppPurchase();

	private Activity activity;
	private int itemNumber;
	private String itemID;
	private int inAppState = -1;
	private int inAppErrorValue;
	private int inAppErrorCode;

	public static WrapperInAppPurchase getInstance() {
		return wrapperInAppPurchase;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
	}

	// No market is named in this build, so there is no billing service to release or bind again.
	public void onPause() {
	}

	public void onResume() {
	}

	public int getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(int _itemNumber) {
		itemNumber = _itemNumber;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String _itemID) {
		itemID = _itemID;
	}

	// called by a market with its result for the current item
	public void setInAppResult(int state, int errorValue, int errorCode) {
		inAppState = state;
		inAppErrorValue = errorValue;
		inAppErrorCode = errorCode;
	}

	public int getInAppState() {
		return inAppState;
	}

	public int getInAppErrorValue() {
		return inAppErrorValue;
	}

	public int getInAppErrorCode() {
		return inAppErrorCode;
	}

	public void clearInAppPurchase() {
		inAppState = -1;
		inAppErrorValue = 0;
		inAppErrorCode = 0;
	}
}
