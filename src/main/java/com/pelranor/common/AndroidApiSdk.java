/*
 * Drives login and payment requests from native code through a Handler to SdkLogic, a web payment
 * page, or the native order-id and charge-confirm calls. sdkLogin and sdkPay post messages, and
 * SdkMsgHandler hands each one to the matching handle method on the Handler's thread. Worker
 * threads post their results back the same way. The current payment lives in static fields that
 * these steps and threads share, so a new sdkPay overwrites the previous payment's values. Ini
 * must run first, because it creates handlerMsg and loads the agent.txt settings that every later
 * step reads. Results reach native code through CallBackPayReuslt and nativeCallBackSdkPay.
 */
package com.pelranor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.pelranor.sdk.SdkLogic;
import com.pelranor.yz.PokerConf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidApiSdk{	

	/**
	 * When m_iInFullType equals this value, handleOLPayMsg calls webPay instead of
	 * SdkLogic.sdkPay. When m_iThirdInfullType equals it, checkShowThirdPayDialog goes on to test
	 * the other settings.
	 */
	public static final int WEB_PAY_TYPE = 99999999;
	 
    /**
     * Each flag is a distinct power of two, so several can be combined in one int with bitwise OR
     * and tested with AND.
     */
    public static final int F_WEBVIEW = 1;
    public static final int F_YEEPAY = 2;
    public static final int F_SKYPAY = 4;
    
    public static final int F_SNOWFISH = 8;
    public static final int F_WEIXIN = 16;
    public static final int F_MM = 32;
    public static final int F_JIDI = 64;
    public static final int F_LIANTONG = 128;
    public static final int F_SMS_API = 256;
    public static final int F_DIANXIN = 512;
    public static final int F_YULEFU = 1024;
    public static final int F_LETU = 2048;
    public static final int F_SKYBAOYUE = 4096;
    public static final int F_MAIYIBEI = 8192;
    public static final int F_SAIYUN_JIDI = 16384;
    public static final int F_SKYPAY_MDO = 32768;
    
    /**
     * Channel codes used as m_iInFullType and passed on to SdkLogic.sdkPay,
     * nativeCallBackGetOrderId and nativeCallBackSdkPay.
     */
    public static final int INFULL_TYPE_SNOWFISH = 11043;
    public static final int INFULL_TYPE_YIDONG_MM = 11042;
    public static final int INFULL_TYPE_YIDONG_JIDI = 11047;
    public static final int INFULL_TYPE_LIANTONG = 11046;
    public static final int INFULL_TYPE_DIANXIN = 11048;
    public static final int INFULL_TYPE_LETU = 80003;
    public static final int INFULL_TYPE_MAIYIBEI = 80004;
    public static final int INFULL_TYPE_YULEFU = 80005;  
    public static final int INFULL_TYPE_WX = 39;
    public static final int INFULL_TYPE_YEEPAY_ONLINE = 41;
    public static final int INFULL_TYPE_SMSAPI = 99999998;
    public static final int INFULL_TYPE_SKYPAY = 11051;
    public static final int INFULL_TYPE_SKYPAY_MDO= 80014;
    
    /**
     * Channel of the payment in progress. sdkPay resets it to 0 and handleSdkPayMsg picks a new
     * one. The dialog buttons and changeInfullTypeTryAgain can later replace it.
     */
    public static int m_iInFullType = 0;
    public static int m_iAgentID = 0;
    /**
     * Parsed from the first entry of charge_sms_infull_type and used when the pay type is 100.
     */
    public static int m_iSmsInfullType = 0;
    /**
     * Used for every pay type other than 100 and by the dialog's third-party button. A value of 0
     * makes showThirdPayDialog fail with -2.
     */
    public static int m_iThirdInfullType = 0;
    /**
     * Values 1 and 2 make getSmsInfullType ignore the network operator. Value 4 forces the network
     * check in handleSdkPayMsg.
     */
    public static int m_iChargeLimit = 0;
    public static int m_iChargeSubLimit = 0;    
    /**
     * Set to 1 by Ini when wx_appid is longer than five characters. It turns on the three-button
     * choice dialog and the first-pass dialog in handleInnerPayMsg.
     */
    public static int m_iWXPay = 0;
    
    public static String m_strWXAppId = "";
    public static String[] m_strSmsInfullType;
    public static int m_iSupportInfullTypeFlag = 0;
     
    public static SdkLogic m_pSdkLogic = new SdkLogic();    
    
    /**
     * Indexed by m_iPayCode only on the INFULL_TYPE_WX path, so that pay code must be between 0
     * and 15 there.
     */
    public static final String[] PAY_PROP_INDEX = {"新手礼包","每日礼包","10元金币","10元钻石",
    	"10元金币礼包","30元金币礼包","50元金币礼包","99元金币礼包","299元金币礼包","999元金币礼包",
    	"10元钻石礼包","30元钻石礼包","50元钻石礼包","99元钻石礼包","299元钻石礼包","999元钻石礼包",}; 
    
    
    
    public static Activity m_MainContext = null;    
    /**
     * Created by Ini with the no-argument Handler constructor, which binds it to the Looper of the
     * thread calling Ini. Every handle method except the direct calls runs on that thread.
     */
    public static Handler handlerMsg = null; 
    
    public static final int SDK_LOGIN_MSG = 1;
    public static final int SDK_PAY_MSG = 2;
    public final static int INNER_PAY_MSG = 160;
    public final static int OL_PAY_MSG = 161;
    public final static int CHARGE_OK_MSG = 162;
    
    /**
     * Fields of the payment in progress, filled by handleSdkPayMsg and read later by the handler
     * steps and worker threads.
     */
    public static int m_iPayCode = 0;
    public static String m_strOrderId = null;
    public static String m_strUserName = null;
    public static String m_strExtra = null;
    public static int m_iPayType = 0;
    public static float m_fPayPrice = 0.0f;   
    
    /**
     * When m_bOLCharge is true, a server order id is requested before paying. m_bHaveCheckWX lets
     * the payment choice dialog show only once per pass through handleInnerPayMsg.
     */
    public static boolean m_bOLCharge = false;
    public static boolean m_bHaveCheckWX = false;
    
    public static void Ini(Activity context)
    {         	    
    	m_MainContext = context;
    	// The handler is created before any setting is read, so sdkLogin or sdkPay can post to it
    	// once Ini returns.
    	handlerMsg = new SdkMsgHandler();     	    	
    	
    	m_iAgentID = PokerConf.AssetsGetValueInt(m_MainContext, "agent_id", "agent.txt", "agent_info");	    
            	
        m_pSdkLogic.Ini(m_MainContext);        
        
        // A value such as "5,7" gives two entries, and only the first is parsed as an int below. A
        // non-numeric first entry throws NumberFormatException out of Ini.
        m_strSmsInfullType = PokerConf.AssetsGetValueStr(m_MainContext, "charge_sms_infull_type", "agent.txt").split(",");
        for (String tmp:m_strSmsInfullType)
        {
        	System.err.println("m_strSmsInfullType:" + tmp);
        }
        
        m_iSmsInfullType = Integer.parseInt(m_strSmsInfullType[0]);                            
        m_iThirdInfullType = PokerConf.AssetsGetValueInt(m_MainContext, "charge_third_infull_type", "agent.txt");
        m_iChargeLimit = PokerConf.AssetsGetValueInt(m_MainContext, "recharge_limit", "agent.txt", "agent_info");
        m_iChargeSubLimit = PokerConf.AssetsGetValueInt(m_MainContext, "recharge_sub", "agent.txt", "agent_info");
           
        m_strWXAppId = PokerConf.AssetsGetValueStr(m_MainContext, "wx_appid", "agent.txt", "agent_info","wx");
        // An app id of six or more characters turns the WX choice on, and anything shorter,
        // including an empty string, turns it off.
        if (m_strWXAppId.length()>5)
        {
        	m_iWXPay = 1;
        }else
        {
        	m_iWXPay = 0;
        	
        }                       
    }
        
    /**
     * Each lifecycle hook below only forwards the call to m_pSdkLogic.
     */
    public static void onNewIntent(Intent intent) {		
    	m_pSdkLogic.onNewIntent(intent);
	}

	public static void onStart() {
		m_pSdkLogic.onStart();
	}

	public static void onStop() {
		m_pSdkLogic.onStop();
	}

	public static void onResume() {
		m_pSdkLogic.onResume();
	}

	public static void onPause() {
		m_pSdkLogic.onPause();
	}

	public static void onDestroy() {	
		m_pSdkLogic.onDestroy();
	} 
	
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		m_pSdkLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Returns "1" at once. The login itself happens later, when the handler runs handleLoginMsg,
	 * so the return value carries no login result.
	 */
	public static String sdkLogin(String P1,String P2,String P3,String P4,String P5)
    {   		
		System.out.println("sdkLogin in----- " + P1);
		Message msg = new Message();
		msg.what = SDK_LOGIN_MSG;
		msg.obj = new ParamInfo(P1,P2,P3,P4,P5); 
		handlerMsg.sendMessage(msg);
		
		return "1";            
    }
    
    /**
     * The five strings are read by handleSdkPayMsg as pay code, user name, extra, pay type and
     * price, in that order. The returned "1" only means the request was queued.
     */
    public static String sdkPay(String P1,String P2,String P3,String P4,String P5)
    {   
    	m_iInFullType = 0;
    	System.out.println("sdkPay in----- " + P1 + " " + P2 + " " + P3 + " " + P4 + " " +P5);
    	Message msg = new Message();
		msg.what = SDK_PAY_MSG;
		msg.obj = new ParamInfo(P1,P2,P3,P4,P5); 
		handlerMsg.sendMessage(msg);
    
		return "1";            
    }
    
    /**
     * The parameters are only logged, and SdkLogic's int is returned as a decimal string.
     */
    public static String sdkCheckSupportInfullType(String P1,String P2,String P3,String P4,String P5)
    {
    	System.out.println("androidapisdk:sdkCheckSupportInfullType:" + P1);
    	return "" + m_pSdkLogic.sdkCheckSupportInfullType();
    }
    
    /**
     * "open_telephone" opens the dialer with P2 pre-filled and returns "1". Any other command goes
     * to SdkLogic, which supplies the return value.
     */
    public static String sdkCommand(String P1,String P2,String P3,String P4,String P5)
    {   		
    	String strRt = "1";
    	if (P1.equalsIgnoreCase("open_telephone"))
    	{
    		System.out.println("sdkCommand open_telephone:" +P2);
    		Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + P2));
    		// The new-task flag is set on the intent before it is started from m_MainContext.
    		phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		m_MainContext.startActivity(phone);
    		
    	}else
    	{
    		strRt = m_pSdkLogic.sdkCommand(P1, P2, P3, P4, P5);
    	}
    	
            
    	return strRt;
    }
   
    /**
     * A stored unconfirmed order is retried synchronously before login. With a retry count of 1,
     * callBackChargeOK makes a single native call and never sleeps.
     */
    public static void handleLoginMsg(Message msg)
    { 
    	delayChargeOK();    	
    	ParamInfo info = (ParamInfo)msg.obj;
    	
    	m_pSdkLogic.sdkLogin(info.P1, info.P2, info.P3, info.P4, info.P5);
    }
    
    public static void handleSdkPayMsg(Message msg)
    {
    	ParamInfo info = (ParamInfo)msg.obj;    	
    	
    	// Integer.parseInt and Float.parseFloat throw on non-numeric P1, P4 or P5, which stops the
    	// payment before any callback is made.
    	m_iPayCode = Integer.parseInt(info.P1);
    	m_strUserName = info.P2;       
    	
    	m_bOLCharge = false;
    	// For example, a user name of "1" or "player1234" (ten characters) sets online charging,
    	// while "abc" does not.
    	if (m_strUserName.equalsIgnoreCase("1") || m_strUserName.length()> 8)
    	{
    		m_bOLCharge = true;    		
    	}     	
    	
    	// Placeholder order id, for example "WW12" for agent 12. handleOLPayMsg replaces it with
    	// the server id on an "ok_" reply. Offline payments keep the placeholder.
    	m_strOrderId = "WW" + m_iAgentID;  
    	
    	m_strExtra = info.P3;
    	m_iPayType = Integer.parseInt(info.P4);
    	m_fPayPrice = Float.parseFloat(info.P5);
    	
    	System.out.println("handleSdkPayMsg in --" + m_iPayCode + " " + m_strOrderId + " " + m_iPayType + 
    			" " +  m_fPayPrice + " m_strExtra:" + m_strExtra + " m_strUserName:" + m_strUserName + " m_bOLCharge:" + m_bOLCharge);
    	
    	if (m_iPayType == 100)
        {    
	    	if (CheckSdkPayDayLimit())
	        {
	        }
	    	
	    	if (GlobalMethod.GetNetWorkOperator(m_MainContext) == 0 && m_iChargeLimit == 1 && m_iChargeSubLimit != 1)
	    	{
	    	}
        }   
    	
    	// Pay type 100 takes the configured SMS channel, and every other type takes the
    	// third-party channel.
    	m_iInFullType = 0;
    	if (m_iPayType == 100)
        {
    		m_iInFullType = m_iSmsInfullType;
        }else
        {
        	m_iInFullType = m_iThirdInfullType;
        }       	
    	     	 
    	// A configured channel of 0 falls back on the pay type: 1 gives 11021, 2 gives 11024, 3
    	// gives WX, and 100 parses P3. For example, P3 "-1" ends silently with no callback. A 0
    	// result, or any other pay type, reports -2.
    	if (m_iInFullType == 0)
    	{
    		if (m_iPayType == 1)
            {
    			m_iInFullType = 11021;
            }else if (m_iPayType == 2)
            {
            	m_iInFullType = 11024;
            }else if (m_iPayType == 3)
            {
            	m_iInFullType = INFULL_TYPE_WX;
            }else if (m_iPayType == 100)
            {
            	m_iInFullType = Integer.parseInt(info.P3);
            }
    		
    		if (m_iInFullType < 0)
    		{
    			return;
    		}else if (m_iInFullType == 0)
	    	{
	    		CallBackPayReuslt(-2, "error paytype " + m_iPayType);		    	
		    	return;
	    	}    		
    	}    	
		
    	// Paying goes ahead without a network only when all four conditions hold: the charge is
    	// not online, the pay type is at most 100, the charge limit is not 4, and
    	// charge_need_netword is not 1. Any network status other than "NO NETWORK" also lets the
    	// payment go straight on.
    	int ifNeedNetWord = PokerConf.AssetsGetValueInt(m_MainContext, "charge_need_netword", "agent.txt", "agent_info");
    	// Pay right away when no network is needed or one is available; otherwise try to enable mobile data first
    	if (( !m_bOLCharge && m_iPayType <= 100 && m_iChargeLimit != 4 && ifNeedNetWord != 1 )
    			|| !AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK"))
    	{
    		 handleInnerPayMsg(null);
    	}else
    	{
    		// When the operator is reported as 0, no attempt is made to turn on mobile data.
    		if (GlobalMethod.GetNetWorkOperator(m_MainContext) == 0)
	        {		        	
	        	CallBackPayReuslt(-3, "NO NETWORK");
	        }else
	        {
	        	System.out.println("handleSdkPayMsg try to open gprs------------");
	        	GlobalMethod.showProgressDialog(m_MainContext,"processing...");  
	        	                	
        		if (!GlobalMethod.setMobileNetEnable(m_MainContext))
        		{
        			CallBackPayReuslt(-3, "NO NETWORK");
        			GlobalMethod.dismissProgressDialog();
        		}else
        		{
	        		// A worker thread waits 10 seconds and then posts INNER_PAY_MSG. Because that
	        		// message is not null, handleInnerPayMsg checks the network again and
	        		// dismisses the progress dialog.
	        		Thread t = new Thread(new Runnable()
	        		{
     					@Override
     					public void run() 
     					{	     					
	     					try 
	     					{
	         	        		Thread.sleep(10000);                        			
	     					} 
	     					catch (InterruptedException e1) 
	     					{   										
	     						e1.printStackTrace();
	     					}  										
	     					Message msg = new Message();
	     					msg.what = INNER_PAY_MSG;                    			                    			
	     					AndroidApiSdk.handlerMsg.sendMessage(msg);
	                        
     					}  
	        		});
	        		t.start();
        		}
	        }    		
    	}    	            
    }
    
        
    /**
     * Returns true as soon as one test passes, in this order: third type not WEB_PAY_TYPE,
     * paynum_2 above 0, if_noble_award equal to 1, or at least 60 past net games recorded in
     * mylogin.cf. For example, WEB_PAY_TYPE with 0, 0 and 59 games gives false.
     */
    public static boolean checkShowThirdPayDialog()
    {
    	if (m_iThirdInfullType != WEB_PAY_TYPE)
        {
    		System.out.println("checkShowThirdPayDialog m_iThirdInfullType:" + m_iThirdInfullType + " true");
    		return true;
        }
    	
    	int iPayNum2 = PokerConf.AssetsGetValueInt(m_MainContext, "paynum_2", "agent_control.txt","rmb_to_net_money");
        if (iPayNum2 > 0)
        {
        	System.out.println("checkShowThirdPayDialog iPayNum2:" + iPayNum2 + " true");
        	return true;
        }
        
        int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext, "if_noble_award", "agent.txt");
        
        if (iIfNobleAward == 1)
        {
        	System.out.println("checkShowThirdPayDialog iIfNobleAward:" + iIfNobleAward + " true");            	
        	return true;
        }
        
    	String strPath = GlobalMethod.GetSDResPath(m_MainContext) + "/mylogin.cf";
    	int iNetGameCnt = PokerConf.GetValueInt("his_net_game_count",strPath, "my_login_info");
    	
    	if (iNetGameCnt >= 60)
        {
        	System.out.println("checkShowThirdPayDialog iNetGameCnt:" + iNetGameCnt + " true");
        	return true;
        }else
        {
        	System.out.println("checkShowThirdPayDialog iNetGameCnt:" + iNetGameCnt + " false");
        	return false;
        } 
    }
    
    /**
     * When called directly with null, the network re-check in the first branch is skipped. Only
     * posted INNER_PAY_MSG messages get that check.
     */
    public static void handleInnerPayMsg(Message msg)
    {
    	GlobalMethod.dismissProgressDialog();
    	System.out.println("handleInnerPayMsg m_iInFullType"+ m_iInFullType +  "m_bOLCharge:" +m_bOLCharge);
    	
    	if (msg != null && msg.what == INNER_PAY_MSG && AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK"))
    	{
    		CallBackPayReuslt(-3, "NO NETWORK");
    	}else if (m_iWXPay > 0 && m_iInFullType == WEB_PAY_TYPE && !m_bHaveCheckWX)
    	{
    		// Setting the flag first stops the dialog from opening again when one of its buttons
    		// posts INNER_PAY_MSG, even if the chosen channel is still WEB_PAY_TYPE.
    		m_bHaveCheckWX = true;
    		showThirdPayDialog("请选择支付方式");
    	}else
    	{
    		// The flag is cleared here so the next payment can show the choice dialog again.
    		m_bHaveCheckWX = false;
	    	if (m_bOLCharge )
	    	{
	    		// The native order-id request runs off the handler thread. Its reply is posted as
	    		// OL_PAY_MSG so that handleOLPayMsg runs on the handler thread.
	    		Thread t = new Thread(new Runnable()
	        	{
					@Override
					public void run() 
					{	
						String strRt = "";
						
						if (m_iInFullType == WEB_PAY_TYPE)
						{
							// The web path makes no native request and passes a fixed "ok_" reply
							// instead. handleOLPayMsg strips the three-character prefix and hands
							// the rest to webPay as the order id.
							strRt = "ok_WEBCHAREGEREQHAHAHA";						
						}else if (m_iInFullType == INFULL_TYPE_WX)
						{						
							String strProductInfo = PAY_PROP_INDEX[m_iPayCode];
							
							System.out.println("handleInnerPayMsg strProductID" +m_iPayCode);
							// The cast drops the fraction, so a price of 9.9 is sent as 9.
							strRt = nativeCallBackGetOrderId((int)m_fPayPrice, m_iInFullType, strProductInfo, "null",m_strWXAppId);				
						}else
						{
							strRt = nativeCallBackGetOrderId((int)m_fPayPrice, m_iInFullType, "null", "null","null");
	            		}
						
						System.out.println("Thread --  handleInnerPayMsg nativeCallBackGetOrderId   rt:" + strRt);							
						        		        		                        		
						// Any reply longer than three characters that does not start with "er_"
						// first retries a stored unconfirmed order. That retry runs on this worker
						// thread before OL_PAY_MSG is posted.
						if (strRt.length() > 3)
						{		
	                	
		                	if (!strRt.substring(0, 3).equalsIgnoreCase("er_"))
		                	{		                		
		                		delayChargeOK();
		                	}		                	                		            	
						}		                	                               	 					
						
						Message msg = new Message();
						msg.what = OL_PAY_MSG;
						msg.obj = strRt; 
						AndroidApiSdk.handlerMsg.sendMessage(msg);
					}   
	        	});
	        	t.start();
	    	}else
	    	{
	    		// An offline payment skips the server and pays with the placeholder order id.
	    		m_pSdkLogic.sdkPay(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
	    	}     
    	}
    } 
    
       
    /**
     * Dispatches on the first three characters of the reply. For example, "ok_12345" sets
     * m_strOrderId to "12345", "er_busy" reports -3 with "busy", and any reply of three characters
     * or fewer reports -3.
     */
    public static void handleOLPayMsg(String strOrderId)
    {  
    	System.out.println("handleOLPayMsg  ---------" + "m_iInFullType:" + m_iInFullType + "  PayPrice:" + m_fPayPrice + " strOrderId:" + strOrderId + "  ");
    	
    	if (strOrderId.length() <= 3)
    	{
    		CallBackPayReuslt(-3, "error,please try later");	
    	}else
    	{
    	        String strSub = strOrderId.substring(0, 3);
    	        if (strSub.equalsIgnoreCase("er_"))
    	    	{
    	    		CallBackPayReuslt(-3, strOrderId.substring(3));	
    	    	}else if (strSub.equalsIgnoreCase("xe_"))
    	    	{
    	    		// For an SMS payment with a third channel configured, an "xe_" reply offers
    	    		// other payment methods, with a bonus note appended to the server text.
    	    		if (m_iPayType == 100 && m_iThirdInfullType > 0 && checkShowThirdPayDialog())
    	    		{
    	    			System.out.println("handleOLPayMsg m_iInFullType"+ m_iInFullType);
    		    		String strCoution = strOrderId.substring(3) + "（使用以下支付方式加送20%星币）";
    		    		showThirdPayDialog(strCoution);
    	    		}else
    	    		{
    	    			CallBackPayReuslt(-3, strOrderId.substring(3));
    	    		}
    	    		
    	    	}else if (strSub.equalsIgnoreCase("ok_"))
    	    	{	    		
    	    		m_strOrderId = strOrderId.substring(3);    
    	    		if (m_iInFullType == WEB_PAY_TYPE )
    	    		{
    	    			webPay(m_iPayCode,m_strOrderId,m_strExtra,(int)m_fPayPrice, m_iInFullType);	    				    			
    	    		}else
    	    		{
    	    			m_pSdkLogic.sdkPay(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
	    	    	} 	    		
    	    		
    	    	}else
    	    	{
    	    		// Any unrecognised prefix is reported as a network failure.
    	    		CallBackPayReuslt(-3, "NO NETWORK");	    		
    	    	}
    	}
    }  
    
    /**
     * Builds the payment page query from the settings and the device MAC and IMSI. noble=1 is sent
     * only when if_noble_award is 2. The non-cancelable dialog opens before the web view, and the
     * result reported (1 or -1) is whichever button the user presses.
     */
    public static void webPay(int iPayCode, String strOrderId, String strExtra, int iPrice, int iInfullType)
    {    	
    	String strUrl = "http://payment.example/android/index.html?";
    	 
    	int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext, "if_noble_award", "agent.txt");
    	int iGameID = PokerConf.AssetsGetValueInt(m_MainContext, "game_id", "agent.txt");
    	
    	// A user name of "1" means online charging with no stored name, so strExtra is sent as the
    	// user name instead.
    	if (m_strUserName.equalsIgnoreCase("1"))
    	{
    		strUrl += "userName=" + strExtra + "&";
    	}else
    	{
    		strUrl += "userName=" + m_strUserName + "&";
    	}        	
    	
    	strUrl += "gameId=" + iGameID + "&";
    	strUrl += "agentId=" + m_iAgentID + "&";    	
    	strUrl += "mac=" + AndroidApi.GetMacAddr() + "&";
    	strUrl += "imsi=" + AndroidApi.GetIMSI() + "&";
    	strUrl += "infullAmount=" + iPrice + "&";
    	if (iIfNobleAward == 2)
    	{    		
    		strUrl += "noble=1";
    	}else
    	{
    		strUrl += "noble=0";
    	}
    	
    	new AlertDialog.Builder(m_MainContext)
		.setCancelable(false)
		.setTitle("提示")
		.setMessage("请在网页中完成充值,充值成功前请勿关闭此对话框")
		.setPositiveButton("我已成功完成充值",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{					
				CallBackPayReuslt(1, "充值成功");				
			}
		}).setNegativeButton("我已取消充值",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
				CallBackPayReuslt(-1, "取消充值");	            
			}
		}).show();
    	
    	AndroidApi.OpenWebView(strUrl,"充值中心","0");		
    }
    
    /**
     * Fails with -2 unless the charge is online and a third channel is set. Every button that
     * proceeds sets pay type 101, so later checks for type 100 are false. It then posts
     * INNER_PAY_MSG, which re-enters handleInnerPayMsg with the network check.
     */
    public static void showThirdPayDialog(String strCoution)
    {
    	if (!m_bOLCharge || m_iThirdInfullType == 0)
    	{
    		CallBackPayReuslt(-2, "没有合适的支付方式可以提供哦");
    		
    	}else
    	{    		
    		if (m_iWXPay == 0)
	    	{
			    	new AlertDialog.Builder(m_MainContext)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage(strCoution)		
					.setPositiveButton("银联,支付宝,充值卡",new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{	
							m_iPayType = 101;
							m_iInFullType = m_iThirdInfullType;
							
							Message msg = new Message();
							msg.what = INNER_PAY_MSG;                    			                    			
							AndroidApiSdk.handlerMsg.sendMessage(msg);
							
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{				
							CallBackPayReuslt(-1, "支付已取消");	            
						}
					}).show();
	    	}else
	    	{
	    		new AlertDialog.Builder(m_MainContext)
				.setCancelable(false)
				.setTitle("提示")
				.setMessage(strCoution)
				.setPositiveButton("微信支付",new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						m_iPayType = 101;
						m_iInFullType = INFULL_TYPE_WX;
						
						Message msg = new Message();
						msg.what = INNER_PAY_MSG;                    			                    			
						AndroidApiSdk.handlerMsg.sendMessage(msg);
						
					}
				})
				.setNeutralButton("银联,支付宝,充值卡",new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						m_iPayType = 101;
						m_iInFullType = m_iThirdInfullType;
						
						Message msg = new Message();
						msg.what = INNER_PAY_MSG;                    			                    			
						AndroidApiSdk.handlerMsg.sendMessage(msg);
						
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						m_bHaveCheckWX = false;
						CallBackPayReuslt(-1, "支付已取消");	            
					}
				}).show();
			}
    	}
    }
    
    /**
     * Returns -1 when charging is closed for the current operator or no channel matches. The
     * closed case shows the choice dialog or reports -2. For example, operator 2 reads the key
     * recharge_close_2.
     */
    public static int getSmsInfullType()
    {
    	int iInfullType = -1;    	
    	
    	int iNetType = GlobalMethod.GetNetWorkOperator(m_MainContext);    		
		String strDataName = "recharge_close_" + iNetType;
		int iClosed = PokerConf.AssetsGetValueInt(m_MainContext, strDataName, "agent.txt","agent_info");
		
		if (iClosed == 1)
		{
			String strCoution = PokerConf.AssetsGetValueStr(m_MainContext,"recharge_close_txt", "agent.txt","agent_info");
			
			if (m_bOLCharge && m_iThirdInfullType > 0 && checkShowThirdPayDialog() )
			{							    		
				strCoution += "（使用其他支付方式加送20%星币）";
				System.out.println("getSmsInfullType m_iInFullType"+ m_iInFullType);											
				showThirdPayDialog(strCoution);
			}else
			{
				CallBackPayReuslt(-2, strCoution);
			}			
			
			return iInfullType;
		} 
		   	
    	// Charge limits 1 and 2 are tested before the operator, so they override it. Limit 1 with
    	// sub-limit 0 gives MM, and any other sub-limit gives JIDI.
    	if (m_iChargeLimit == 1)
        {        	  
            if (m_iChargeSubLimit == 0)
            {
                iInfullType = INFULL_TYPE_YIDONG_MM;
            }else
            {
                iInfullType = INFULL_TYPE_YIDONG_JIDI;
            }            
            
        }else if (m_iChargeLimit == 2)
        {
            iInfullType = INFULL_TYPE_LIANTONG;
        }else if (iNetType == 1 && m_iChargeSubLimit == 1)
        {
            iInfullType = INFULL_TYPE_YIDONG_JIDI;
        }else if (iNetType == 1 && m_iChargeSubLimit == 0)
        {
            iInfullType = INFULL_TYPE_YIDONG_MM;
        }else if (iNetType == 2)
        {
            iInfullType = INFULL_TYPE_LIANTONG;
        }else if (iNetType == 3)
        {
            iInfullType = INFULL_TYPE_DIANXIN;
        }else
        {
            // After the error is reported, the method still returns -1.
            CallBackPayReuslt(-2, "error");
        }
    	
    	return iInfullType;
    }
        
    /**
     * A result of 1 adds the price to the daily total. For online SMS payments, the native success
     * report waits for server confirmation in handleChargeOK. A result of -1 goes straight to
     * native code. Any other value shows a dialog, and native code receives -1 only when OK is
     * pressed.
     */
    public static void CallBackPayReuslt(int iResult, String strExtra)
    {
    	System.out.println("CallBackPayReuslt " + iResult + " strExtra "+ strExtra +" " + m_iInFullType);    	
    	
    	if (iResult == 1)
    	{
    		AddDayMoneyLimit((int)m_fPayPrice);
    		
    		if (m_bOLCharge && m_iPayType == 100)
    		{
    			// Up to three confirmation attempts with two 2-second sleeps between them. The
    			// outcome is posted as CHARGE_OK_MSG so it is handled on the handler thread.
    			Thread t = new Thread(new Runnable()
            	{
    				@Override
    				public void run() 
    				{	    			   
    					int iRt = callBackChargeOK(m_strOrderId,3);		
    					
    					Message msg = new Message();
    					msg.what = CHARGE_OK_MSG;
    					msg.obj = iRt; 
    					handlerMsg.sendMessage(msg);
    				}
            	});
            	t.start();    		
            	return;    			
    		}
    		
    	} else if (iResult != -1)
    	{
    		new AlertDialog.Builder(m_MainContext)
			.setCancelable(false)
			.setTitle("提示")
			.setMessage(strExtra)		
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{				
					nativeCallBackSdkPay(-1, "失败", m_iInFullType);					
				}
			}).show();
    		return;
    	}    	
    	
    	nativeCallBackSdkPay(iResult, strExtra, m_iInFullType);
    }
    
    /**
     * A value of 2 means every attempt failed. The order id is saved so that delayChargeOK retries
     * it at the next login or order, and -3 is reported through the error dialog. A value of 0 or
     * 1 reports success.
     */
    public static void handleChargeOK(int iRt)
    {
    	if (iRt == 2)
    	{
    		GlobalMethod.SetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid", m_strOrderId);
    		CallBackPayReuslt(-3, "timeout");
    	}else
    	{  
    		nativeCallBackSdkPay(1, "success", m_iInFullType);    		
    	}
    }
    
    /**
     * Makes one synchronous attempt on the calling thread. The saved id is cleared unless that
     * attempt also returns 2, in which case it stays for the next call.
     */
    public static void delayChargeOK()
    {
    	String strOldOrderId = GlobalMethod.GetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid");				    
		
		if (strOldOrderId.trim().length() > 0)
		{
			int iRt = callBackChargeOK(strOldOrderId,1);
			 
			System.out.println("delayChargeOK --  " + strOldOrderId + " rt:" + iRt);
			if (iRt != 2)
			{
				GlobalMethod.SetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid", "");
			}
		}  
    }
    
    // Returns 0 on "ok_", 1 on "cj_", 2 when all retries fail
    public static int callBackChargeOK(String strOrderId, int iMaxRetryCount)
    {
    	// With iMaxRetryCount 3, the sequence is: attempt, count 1, sleep; attempt, count 2,
    	// sleep; attempt, count 3, stop and return 2. Any count of 1 or less makes a single
    	// attempt. Each reply must be at least three characters long for substring to succeed.
    	int iRetryCount = 0;
		while(true)
		{			
			String strRt = nativeCallbackChargeOK(strOrderId);
			System.out.println("callBackChargeOK retrycount:" + iRetryCount + " strOrderId:" + strOrderId + " result:" +strRt);
			
			
			String strSub = strRt.substring(0,3);			
			if (strSub.equalsIgnoreCase("ok_"))
			{			
				return 0;				
			}
			
			if (strSub.equalsIgnoreCase("cj_"))
			{			
				return 1;				
			}			
			
			iRetryCount ++;
		    		    		    				    		    		    		    		    
		    if (iRetryCount >= iMaxRetryCount)
		    {
		    	break;
		    }													    
			try 
			{
				Thread.sleep(2000);
			} 
			catch (InterruptedException e1) 
			{   										
				e1.printStackTrace();
			}  
			
		}
		
		return 2;
    }   
    
    /**
     * Keeps a per-day running total under sms_day_limit_ plus the local yyyy-MM-dd date, and only
     * for pay type 100 with a positive amount. For example, two payments of 10 on one day store
     * 20.
     */
    @SuppressLint("SimpleDateFormat")
    public static void AddDayMoneyLimit(int iAddNum)
    {    
    	if (m_iPayType == 100 && iAddNum > 0 )
        {
	    	Date dtNow = new Date(); 	        
	        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        String strNowDate = df.format(dtNow);	                
	        
	        try
	    	{
	    		SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(m_MainContext);
	    		int iNowValue = spGame.getInt("sms_day_limit_" + strNowDate, 0);
	    		SharedPreferences.Editor editor = spGame.edit();
	    		
	    		editor.putInt("sms_day_limit_" + strNowDate, iNowValue + iAddNum);
	    		editor.commit();		        		
	    	}catch(Exception e)
	    	{
	    		System.out.println("AddDayMoneyLimit error");
	    		e.printStackTrace();
	    	} 
        }
    }
    
    /**
     * Returns true once today's stored total reaches 100. A failure while reading preferences
     * returns false.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean CheckSdkPayDayLimit()
    {
    	boolean bRt = false;
    	Date dtNow = new Date();  	        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strNowDate = df.format(dtNow);	                
        
        try
    	{
    		SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(m_MainContext);
    		int iNowValue = spGame.getInt("sms_day_limit_" + strNowDate, 0);    		
    		
    		if (iNowValue >= 100)
    		{
    			bRt =  true;
    		}
    	}catch(Exception e)
    	{
    		System.out.println("CheckSdkPayDayLimit error");
    		e.printStackTrace();
    	}
    	
    	return bRt;  	
    	
    }
    
    /**
     * The parsed end date is midnight at the start of that day in the default time zone, so the
     * end date itself already returns false. An unparsable date also gives false.
     */
    public static boolean isInMMCoution()
    { 
    	String strMMDate = PokerConf.AssetsGetValueStr(m_MainContext, "mm_coution_over_date", "agent.txt");
    	
    	System.out.println("mm:"+strMMDate);
    	boolean bParseOK = false;
    	Date dateNow = new Date();
    	Date dateEnd = null;
    	
    	try 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dateEnd = sdf.parse(strMMDate);			
			bParseOK = true;
		}catch (ParseException e)
		{
			System.out.println(e.getMessage());
		}
    	
    	if (bParseOK && dateNow.before(dateEnd))
    	{
    		System.out.println("isInMMCoution");
    		return true;
    	}
    	
    	return false;
    } 
    
    public static int checkCommonSupportInfullType()
    {
    	int iFlag = 0;
    	System.out.println("checkCommonSupportInfullType:0B" + Integer.toBinaryString(iFlag));
    	return iFlag;
    }
    
    /**
     * Switches the channel but keeps the pay code, price and online flag. The posted message
     * re-runs handleInnerPayMsg, including its network check.
     */
    public static void changeInfullTypeTryAgain(int iChangeInfullType)
    {
    	System.out.println("changeInfullTypeTryAgain~:" + iChangeInfullType);
    	m_iInFullType = iChangeInfullType;
    	Message msg = new Message();
		msg.what = INNER_PAY_MSG;                    			                    			
		handlerMsg.sendMessage(msg);
    }
    
    /**
     * These methods are declared here and implemented in native code. The order-id and
     * charge-confirm calls return strings whose first three characters are the status prefix read
     * by handleOLPayMsg and callBackChargeOK.
     */
    public static native void navtiveNotice(int P1, String P2);
    public static native void nativeCallBackSdkPay(int iResult, String strInfo,int iInfullType);
    public static native void nativeCallBackSdkLogin(int iNetType, String strImisi,String strPassWord,String strUserName, int iRegesterType);
    public static native String nativeCallBackGetOrderId(int iChargeRMB, int iInfullType, String strProductId, String strCard,String strCard_pwd);
    public static native String nativeCallbackChargeOK(String strOrderId);
    
    
    /**
     * Being a static nested class, the handler holds no reference to an outer instance. Message
     * codes it does not match are passed to the base handleMessage only.
     */
    static class SdkMsgHandler extends Handler
    {
    	@Override
    	public void handleMessage(Message msg)
		{     
			if(msg.what == SDK_LOGIN_MSG)
			{
				handleLoginMsg(msg);
			}
			else if(msg.what == SDK_PAY_MSG)
			{
				handleSdkPayMsg(msg);
			}else if (msg.what == INNER_PAY_MSG)
			{
				handleInnerPayMsg(msg);
			}else if (msg.what == OL_PAY_MSG)
			{
				handleOLPayMsg((String)msg.obj);
			}else if (msg.what == CHARGE_OK_MSG)
			{
				// The int posted at CHARGE_OK_MSG is autoboxed, so msg.obj holds an Integer here.
				handleChargeOK((Integer)msg.obj);
			}
			
	        super.handleMessage(msg);     
    	}
    }
}
