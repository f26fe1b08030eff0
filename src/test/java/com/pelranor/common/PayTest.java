package com.pelranor.common;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelranor.android.trivialdrivesample.util.IabHelper;
import com.pelranor.game.GameHost;
import com.pelranor.game.ShadowGameNative;
import com.pelranor.game.ShadowGameNative.PayResult;
import com.pelranor.singleby.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayTest extends GameTestBase {
    private static final int WEB = AndroidApiSdk.WEB_PAY_TYPE;

    @Test
    public void googlePayCancelledGivesFailed() throws Exception {
        assertEquals("1", AndroidApiSdk.sdkPay("0", "player", "0", "1", "6"));
        GameHost.settle();
        answerBuyScreen("1", Activity.RESULT_CANCELED, null);
        assertEquals(new PayResult(-1, "failed", 11021), lastResult());
    }

    @Test
    public void purchaseNotSignedByTheStoreIsRefused() throws Exception {
        pay("3", "player", "0", "2", "30");
        Intent answer = new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"4\",\"orderId\":\"GPA.1\"}")
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        answerBuyScreen("4", Activity.RESULT_OK, answer);
        assertEquals(new PayResult(-1, "failed", 11024), lastResult());
    }

    @Test
    public void infullTypeFollowsPayTypeAndSettings() throws Exception {
        pay("0", "player", "0", "3", "6");
        assertEquals(AndroidApiSdk.INFULL_TYPE_WX, AndroidApiSdk.m_iInFullType);
        pay("0", "player", "11042", "100", "6");
        assertEquals(11042, AndroidApiSdk.m_iInFullType);
        AndroidApiSdk.m_iSmsInfullType = 11047;
        pay("0", "player", "11042", "100", "6");
        assertEquals(11047, AndroidApiSdk.m_iInFullType);
        AndroidApiSdk.m_iThirdInfullType = 41;
        pay("0", "player", "0", "1", "6");
        assertEquals(41, AndroidApiSdk.m_iInFullType);

        AndroidApiSdk.m_iThirdInfullType = 0;
        pay("0", "player", "0", "7", "6");
        assertEquals("error paytype 7", dialogMessage());
        tap(BUTTON_POSITIVE);
        assertEquals(new PayResult(-1, "失败", 0), lastResult());
    }

    @Test
    public void onlineChargeTakesItsOrderIdFromTheGameServer() throws Exception {
        pay("1", "longusername", "0", "1", "6");
        assertEquals(List.of("GS11021-6-1"), ShadowGameNative.orders());
        assertEquals("GS11021-6-1", AndroidApiSdk.m_strOrderId);
        answerBuyScreen("2", Activity.RESULT_CANCELED, null);
        assertEquals(new PayResult(-1, "failed", 11021), lastResult());
    }

    @Test
    public void orderAnswersOtherThanOkStopThePayOrOfferTheChooser() throws Exception {
        pay("1", "1", "11042", "100", "0");
        assertEquals("充值金额无效:0", dialogMessage());
        tap(BUTTON_POSITIVE);
        assertEquals(new PayResult(-1, "失败", 11042), lastResult());

        AndroidApiSdk.handleOLPayMsg("zz_busy");
        assertEquals("NO NETWORK", dialogMessage());
        AndroidApiSdk.handleOLPayMsg("er");
        assertEquals("error,please try later", dialogMessage());
        AndroidApiSdk.handleOLPayMsg("xe_余额不足");
        assertEquals("余额不足", dialogMessage());

        AndroidApiSdk.m_iThirdInfullType = 41;
        AndroidApiSdk.handleOLPayMsg("xe_余额不足");
        assertEquals("余额不足（使用以下支付方式加送20%星币）", dialogMessage());
        AndroidApiSdk.m_fPayPrice = 10;
        tap(BUTTON_POSITIVE);
        assertEquals(List.of("GS41-10-1"), ShadowGameNative.orders());
        answerBuyScreen("2", Activity.RESULT_CANCELED, null);
    }

    @Test
    public void paidOnlineSmsChargeIsConfirmedAndCountedOnce() throws Exception {
        pay("2", "1", "99999999", "100", "10");
        ShadowGameNative.markPaid(AndroidApiSdk.m_strOrderId);
        tap(BUTTON_POSITIVE);
        assertEquals(new PayResult(1, "success", WEB), lastResult());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sms_day_limit_" + today, 0));
    }

    @Test
    public void unconfirmedChargeIsSavedForLoginAndTimesOut() throws Exception {
        pay("2", "1", "99999999", "100", "10");
        tap(BUTTON_POSITIVE);
        assertEquals("WEBCHAREGEREQHAHAHA", GlobalMethod.GetSharedPreferencesStr(activity, "key_str_delay_orderid"));
        assertEquals("timeout", dialogMessage());
        tap(BUTTON_POSITIVE);
        assertEquals(new PayResult(-1, "失败", WEB), lastResult());
    }

    @Test
    public void webPayOpensThePageAndAsksForTheOutcome() throws Exception {
        AndroidApiSdk.m_iThirdInfullType = WEB;
        pay("4", "player_long", "0", "1", "10");
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("http://payment.example/android/index.html?userName=player_long&gameId=1&agentId=1001"
                + "&mac=02:00:00:00:00:00&imsi=&infullAmount=10&noble=0", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("充值中心", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.webviewBack).performClick();
        assertFalse(page.isShowing());
        tap(BUTTON_POSITIVE);
        assertEquals(new PayResult(1, "充值成功", WEB), lastResult());

        restartWithAsset("agent.txt", "{\"charge_sms_infull_type\":\"0\",\"charge_third_infull_type\":99999999,"
                + "\"if_noble_award\":2,\"game_id\":7,\"agent_info\":{\"agent_id\":5}}");
        pay("4", "1", "buyer", "1", "10");
        assertEquals("http://payment.example/android/index.html?userName=buyer&gameId=7&agentId=5"
                + "&mac=02:00:00:00:00:00&imsi=&infullAmount=10&noble=1",
                shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView)).getLastLoadedUrl());
        tap(BUTTON_NEGATIVE);
        assertEquals(new PayResult(-1, "取消充值", WEB), lastResult());
    }

    @Test
    public void chooserRedispatchesThePayWithEachChoice() throws Exception {
        AndroidApiSdk.m_iWXPay = 1;
        AndroidApiSdk.m_iThirdInfullType = WEB;
        pay("2", "player_long", "0", "1", "10");
        assertEquals("请选择支付方式", dialogMessage());
        tap(BUTTON_POSITIVE);
        assertEquals(List.of("GS39-10-1"), ShadowGameNative.orders());
        answerBuyScreen("3", Activity.RESULT_CANCELED, null);

        pay("2", "player_long", "0", "1", "10");
        tap(BUTTON_NEUTRAL);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
        tap(BUTTON_NEGATIVE);

        pay("2", "player_long", "0", "1", "10");
        tap(BUTTON_NEGATIVE);
        assertEquals(new PayResult(-1, "支付已取消", WEB), lastResult());

        AndroidApiSdk.m_iThirdInfullType = 0;
        AndroidApiSdk.showThirdPayDialog("请选择支付方式");
        assertEquals("没有合适的支付方式可以提供哦", dialogMessage());
    }

    @Test
    public void payThatNeedsTheNetworkWithoutOne() throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay("0", "player", "0", "1", "6");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        pay("0", "longusername", "0", "1", "6");
        assertEquals("NO NETWORK", dialogMessage());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        pay("0", "longusername", "0", "1", "6");
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
        assertEquals("NO NETWORK", dialogMessage());
    }

    @Test
    public void changeInfullTypeTryAgainPaysWithTheOtherType() throws Exception {
        pay("0", "player", "0", "1", "6");
        shadowOf(activity).getNextStartedActivityForResult();
        AndroidApiSdk.changeInfullTypeTryAgain(11042);
        GameHost.settle();
        answerBuyScreen("1", Activity.RESULT_CANCELED, null);
        assertEquals(new PayResult(-1, "failed", 11042), lastResult());
    }

    @Test
    public void onlySmsPaysCountTowardsTheDayLimitOfHundred() {
        AndroidApiSdk.m_iPayType = 1;
        AndroidApiSdk.AddDayMoneyLimit(100);
        assertFalse(AndroidApiSdk.CheckSdkPayDayLimit());
        AndroidApiSdk.m_iPayType = 100;
        AndroidApiSdk.AddDayMoneyLimit(99);
        assertFalse(AndroidApiSdk.CheckSdkPayDayLimit());
        AndroidApiSdk.AddDayMoneyLimit(1);
        assertTrue(AndroidApiSdk.CheckSdkPayDayLimit());
    }
}
