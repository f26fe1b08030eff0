package com.pelranor.common;

import android.app.Activity;
import android.content.Intent;

// What AndroidApiSdk asks of a channel's SDK logic; each channel's SdkLogic fills it in.
public abstract class SdkLogicBase {

	public abstract void Ini(Activity mainActivity);

	public abstract void sdkLogin(String strLoginType, String strExtra1, String strExtra2, String strExtra3, String strExtra4);

	public abstract void sdkPay(int iPayCode, String strOrderId, String strUserName, float fPayPrice, int iInfullType);

	public abstract String sdkCommand(String strCommand, String strExtra1, String strExtra2, String strExtra3, String strExtra4);

	// The infull types this channel supports beside the common ones.
	public int sdkCheckSupportInfullType() {
		return AndroidApiSdk.checkCommonSupportInfullType();
	}

	public void onNewIntent(Intent intent) {
	}

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
