package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelranor.android.trivialdrivesample.util.IabHelper;
import com.pelranor.android.trivialdrivesample.util.IabResult;
import com.pelranor.android.trivialdrivesample.util.Inventory;
import com.pelranor.android.trivialdrivesample.util.Purchase;
import com.pelranor.common.AndroidApiSdk;

public  class GooglePlayPay  {
    static IabHelper mHelper;
    private static Activity m_mainActivity = null;
    private static String TAG = "GooglePlayPay";


    public static void Init(Activity mainActivity) {
        m_mainActivity = mainActivity;

        String base64EncodedPublicKey="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqh0FpKE7ALly+Vj0sBXjC6FcI3SL/+MVOVzSshAvzewnYreZhVXID4YXBLyP/H2P8ppSLVLvMc8Xc64XpEGxx88fIe1ft1HtuLAZyFM5lwYDS9hd0htWNNWYK4QOOImLyr5et3IrmAJiI1UOZmOhWVb6Aa9ac0X4R+gwka5Idwb7CR7kww+eLjaGnc44yoTvwywO67j5TaKNuD8z67HJpA4x1rWMDcatOuuqYiIWeeQgJfGtxrNctm7La+1YYANTykplV6uKJULKSo2Hz7op/ELTqYKp0thsEBSVk0SNJ3Be0+5sRESsfwUKtgiIICkDswtcOD2YXZeOixhpMCcT+QIDAQAB";

        System.out.println("GooglePay Init:111111");
        System.out.println("Creating IAB helper.");
        mHelper = new IabHelper(m_mainActivity, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
	
        System.out.println("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           public void onIabSetupFinished(IabResult result) {
           	
           System.out.println("Setup finished.");
           if (!result.isSuccess()) {
                System.out.println("Problem setting up in-app billing: " + result);

             return;
           }
        
	       if (mHelper != null) {
	           System.out.println("Setup successful. Querying inventory.");
	           // And we are ready. Ask the SDK for a list of items we own
	           mHelper.queryInventoryAsync(mGotInventoryListener);
	       }
	      }
         });
    }
    
    public static void Login() {

    }

	public static void Logout() {

    }

	public static void Quit() {

    }
	
    public static String GetUid() {
         return "1";   
    }

    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
    public static class WXSafePay{
    	private static boolean m_bSafePay = false;
    	private static int m_iPayTime = 0;

    	
    	static public void PayStart(){
    		m_bSafePay = true;
    		m_iPayTime++;
        }
    	
        static public void PayResult(int iResult,String strMsg){    	
        	if(m_bSafePay){
        		System.out.println("@log WXSafePay once time="+m_iPayTime);
        		AndroidApiSdk.CallBackPayReuslt(iResult, strMsg);
        	}else{
        		System.out.println("@log WXSafePay err time="+m_iPayTime);
        	}
        	
        	m_bSafePay = false;
        }
        
    
    	static public void WXPayBugHandle(){
			// if a payment is still pending after resume, report it as failed when no newer payment started within 4 seconds
			if(m_bSafePay){
				final int iTag = m_iPayTime;
				System.out.println("@log WXSafePay.OnResume iTag="+iTag);
				Handler watchdog = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							if (iTag == m_iPayTime) {
								PayResult(-1, "没有收到通知");
							}
							System.out.println("@log WXSafePay.OnResume iTag="+ iTag	+ "; m_iPayTime="	+ m_iPayTime);
						}
					}
				};
				watchdog.sendEmptyMessageDelayed(1, 4000);
			}
        }
    }; 
    
  //恢复时处理逻辑关系
    public static void onHandleResume() {
		System.out.println("@log SdkLogic.onResume:");    
    	
    	WXSafePay.WXPayBugHandle();
    }
    //-----------发起支付------------
    public static int m_iPayCode = 0;
    public final static  String[] PAY_PROP_INDEX={"1","2","3","4"};
    
    public static void Pay(int iPayCode, String strOrderId, String strUserName, float fPayPrice) {
    	System.out.println("GooglePay: Pay iPayCode:"+iPayCode);
    	m_iPayCode = iPayCode;
 
        String payload = "";
       
        mHelper.launchPurchaseFlow(m_mainActivity, PAY_PROP_INDEX[iPayCode], RC_REQUEST,
                mPurchaseFinishedListener, payload);
        
        WXSafePay.PayStart();  
    }

    public static void closeGooglePay(String strResult) {
    }

    
    //===========sdk生命周期协议函数接口==========
    // activity resault handle
    protected static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        System.out.println("GooglePay onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper; nothing else to do here
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    
    
    public static void consume(Purchase itemInfo) {
    }

    // We're being destroyed. It's important to dispose of the helper here!
    public static void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
        	mHelper.dispose();
        	mHelper = null;
        }
    }
    public static void onPause() {
    }
    public static void onStop() {
    }
    public static void onStart() {
    }

    public static void onResume() {
    	onHandleResume();
    }
    
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            System.out.println("GooglePay QueryInventoryFinishedListener:");
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                System.out.println("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            System.out.println("Query inventory was successful");
            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            
            // consume the first owned product that is still unconsumed
            for(int i=0;i<PAY_PROP_INDEX.length;i++)
            {
            String strProductID = PAY_PROP_INDEX[i];
            Purchase ownedPurchase = inventory.getPurchase(strProductID);
            if (ownedPurchase != null && verifyDeveloperPayload(ownedPurchase)) {
                System.out.println("We own " + strProductID + ". Consuming it.");
                mHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
                return;
            }
            }
       
            System.out.println("Initial inventory query finished.");
        }
    };
	
	
	
    // Verifies the developer payload of a purchase.
    static boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    static void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }
		
		
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
    	    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
    	    System.out.println("GooglePay OnIabPurchaseFinishedListener :Purchase finished: " + result + ", purchase: " + purchase);
    	    // if we were disposed of in the meantime, quit.
    	    if (mHelper == null) {
    	    	AndroidApiSdk.CallBackPayReuslt(-1, "failed");
    	    	return;
    	    }

    	    if (result.isFailure()) {
    	        complain("Error purchasing: " + result);
    	        AndroidApiSdk.CallBackPayReuslt(-1, "failed");
    	        return;
    	    }
    	    else {
    	    	AndroidApiSdk.CallBackPayReuslt(1, "success");
			}
	        
    	    Log.d(TAG, "Purchase successful.");
    	    if (purchase.getSku().equals(PAY_PROP_INDEX[m_iPayCode])) {
    	        // bought
    	        Log.d(TAG, "Purchase is the product paid for. Starting consumption. m_iPayCode:" +m_iPayCode);
    	        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    	    }

    	    // every purchase time remember to consume it, or you can't make a new purchase the same commodity.
    	}
   };

   // Called when consumption is complete
   static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
       public void onConsumeFinished(Purchase purchase, IabResult result) {
           Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
           System.out.println("GooglePay Consumption finished. Purchase: " + purchase + ", result: " + result);

           // if we were disposed of in the meantime, quit.
           if (mHelper == null) return;

           if (!result.isSuccess()) {
               complain("Error while consuming: " + result);
               AndroidApiSdk.CallBackPayReuslt(-1, "failed");
           }
       }
   };
}
