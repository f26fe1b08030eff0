/*
 * Routes the game's SDK hooks to the static Google Play billing code: Ini starts billing setup,
 * sdkPay launches a purchase, and lifecycle and activity-result events are forwarded so purchase
 * results reach the callbacks; login and commands only log.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pelranor.common.SdkLogicBase;

public class SdkLogic extends SdkLogicBase{

	@Override
	public void Ini(Activity mainActivity){
		System.out.println("Ini in sdkLogic");
		// Creates the billing helper, which Pay relies on, so this must run before sdkPay; once
		// setup succeeds it queries inventory and consumes the first owned product found.
		GooglePlayPay.Init(mainActivity);
	}
	
	@Override
	public void sdkLogin(String strLoginType,String strExtra1,String strExtra2,String strExtra3,String strExtra4){
		System.out.println("sdkLogin in sdkLogic ----- "+strLoginType+" "+strExtra1+" "+strExtra2+" "+strExtra3+" "+strExtra4+":");
		return;
	}
	
	@Override
	public void sdkPay(int iPayCode, String strOrderId, String strUserName, float fPayPrice, int iInfullType){
		System.out.println("9Game in sdkLogic ----- "+iPayCode+" "+strOrderId+" "+strUserName+" "+fPayPrice+" "+iInfullType);
		// iPayCode indexes PAY_PROP_INDEX, so only 0 to 3 are valid; e.g. 2 buys product "3".
		// Order id, user name and price are not used for the purchase.
		GooglePlayPay.Pay(iPayCode, strOrderId, strUserName, fPayPrice);
	}
	
	@Override
	public String sdkCommand(String strCommand,String strExtra1,String strExtra2,String strExtra3,String strExtra4){
		System.out.println("sdkCommand in sdkLogic ----- "+strCommand+" "+strExtra1+" "+strExtra2+" "+strExtra3+" "+strExtra4+":");
		return "1";
	}

	public void closeGooglePay(String strResult,String strExtra1,String strExtra2,String strExtra3,String strExtra4 ){
		System.out.println("closeGooglePay in sdkLogic ----- "+strResult+" "+strExtra1+" "+strExtra2+" "+strExtra3+" "+strExtra4);
		GooglePlayPay.closeGooglePay(strResult);
	}
	
	public String getUnFinishedOrderStatus(String strExtra1,String strExtra2,String strExtra3,String strExtra4,String strExtra5){
		return "";
	}
	
	@Override
	public void onResume(){
		System.out.println("onResume in sdkLogic ----- ");
		// If a purchase is pending with no result, failure (-1) is reported after 4 seconds unless
		// Pay was called again meanwhile.
		GooglePlayPay.onResume();
	}
	
	@Override
	public void onPause(){
		System.out.println("onPause in sdkLogic ----- ");
		GooglePlayPay.onPause();
	}

	@Override
	public void onDestroy(){
		System.out.println("onDestroy in sdkLogic ----- ");
		// Clears the helper, so purchase results that arrive later are reported as failed.
		GooglePlayPay.onDestroy();
	}
	
	@Override
	public void onStop(){
		System.out.println("onStop in sdkLogic ----- ");
		GooglePlayPay.onStop();
	}
	
	@Override
	public void onStart(){
		System.out.println("onStart in sdkLogic ----- ");
		GooglePlayPay.onStart();
	}
	

	@Override
	// activity resault handle
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult in sdkLogic ----- ");
		// The helper completes the purchase flow launched with request code 10001 from this
		// result.
		GooglePlayPay.onActivityResult(requestCode,   resultCode,  data);
	}
}
