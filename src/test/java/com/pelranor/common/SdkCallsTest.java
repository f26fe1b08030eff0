package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelranor.game.GameHost;
import com.pelranor.game.ShadowGameNative;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SdkCallsTest extends GameTestBase {
    private static final String DELAY_KEY = "key_str_delay_orderid";

    @Test
    public void loginConfirmsTheSavedOrderAgain() throws Exception {
        GlobalMethod.SetSharedPreferencesStr(activity, DELAY_KEY, "GS1");
        assertEquals("1", AndroidApiSdk.sdkLogin("1", "0", "0", "0", "0"));
        GameHost.settle();
        assertEquals("GS1", GlobalMethod.GetSharedPreferencesStr(activity, DELAY_KEY));

        ShadowGameNative.markPaid("GS1");
        AndroidApiSdk.sdkLogin("1", "0", "0", "0", "0");
        GameHost.settle();
        assertEquals("", GlobalMethod.GetSharedPreferencesStr(activity, DELAY_KEY));
    }

    @Test
    public void sdkCommandDialsOrHandsOnToSdkLogic() {
        assertEquals("1", AndroidApiSdk.sdkCommand("open_telephone", "4008001234", "", "", ""));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        assertEquals("1", AndroidApiSdk.sdkCommand("share", "", "", "", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void supportInfullTypeIsTheCommonFlags() {
        assertEquals("0", AndroidApiSdk.sdkCheckSupportInfullType("0", "0", "0", "0", "0"));
    }

    @Test
    public void smsInfullTypeFollowsCarrierAndChargeLimits() {
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimOperator("46000");
        assertEquals(AndroidApiSdk.INFULL_TYPE_YIDONG_MM, AndroidApiSdk.getSmsInfullType());
        AndroidApiSdk.m_iChargeSubLimit = 1;
        assertEquals(AndroidApiSdk.INFULL_TYPE_YIDONG_JIDI, AndroidApiSdk.getSmsInfullType());
        sim.setSimOperator("46001");
        assertEquals(AndroidApiSdk.INFULL_TYPE_LIANTONG, AndroidApiSdk.getSmsInfullType());
        sim.setSimOperator("46003");
        assertEquals(AndroidApiSdk.INFULL_TYPE_DIANXIN, AndroidApiSdk.getSmsInfullType());
        AndroidApiSdk.m_iChargeLimit = 2;
        assertEquals(AndroidApiSdk.INFULL_TYPE_LIANTONG, AndroidApiSdk.getSmsInfullType());
        AndroidApiSdk.m_iChargeLimit = 1;
        AndroidApiSdk.m_iChargeSubLimit = 0;
        assertEquals(AndroidApiSdk.INFULL_TYPE_YIDONG_MM, AndroidApiSdk.getSmsInfullType());
    }

    @Test
    public void closedCarrierShowsItsNoticeOrTheChooser() throws Exception {
        assertEquals(-1, AndroidApiSdk.getSmsInfullType());
        assertEquals("未检测到可用的SIM卡，短信支付暂不可用", dialogMessage());

        AndroidApiSdk.m_bOLCharge = true;
        AndroidApiSdk.m_iThirdInfullType = 41;
        AndroidApiSdk.getSmsInfullType();
        assertEquals("未检测到可用的SIM卡，短信支付暂不可用（使用其他支付方式加送20%星币）", dialogMessage());
        assertEquals("银联,支付宝,充值卡", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        restartWithAsset("agent.txt", "{\"charge_sms_infull_type\":\"0\"}");
        assertEquals(-1, AndroidApiSdk.getSmsInfullType());
        assertEquals("error", dialogMessage());
    }

    @Test
    public void mmCoutionHoldsUntilItsDate() throws Exception {
        assertFalse(AndroidApiSdk.isInMMCoution());
        restartWithAsset("agent.txt", "{\"charge_sms_infull_type\":\"0\",\"mm_coution_over_date\":\"2999-01-01\"}");
        assertTrue(AndroidApiSdk.isInMMCoution());
        restartWithAsset("agent.txt", "{\"charge_sms_infull_type\":\"0\",\"mm_coution_over_date\":\"soon\"}");
        assertFalse(AndroidApiSdk.isInMMCoution());
    }

    @Test
    public void thirdPayDialogNeedsAThirdTypeControlAwardOrGameCount() throws Exception {
        AndroidApiSdk.m_iThirdInfullType = 41;
        assertTrue(AndroidApiSdk.checkShowThirdPayDialog());
        AndroidApiSdk.m_iThirdInfullType = AndroidApiSdk.WEB_PAY_TYPE;
        assertFalse(AndroidApiSdk.checkShowThirdPayDialog());

        Files.write(Paths.get(GlobalMethod.GetSDResPath(activity), "mylogin.cf"),
                "{\"my_login_info\":{\"his_net_game_count\":60}}".getBytes(StandardCharsets.UTF_8));
        assertTrue(AndroidApiSdk.checkShowThirdPayDialog());
        Files.delete(Paths.get(GlobalMethod.GetSDResPath(activity), "mylogin.cf"));

        restartWithAsset("agent_control.txt", "{\"rmb_to_net_money\":{\"paynum_2\":1}}");
        AndroidApiSdk.m_iThirdInfullType = AndroidApiSdk.WEB_PAY_TYPE;
        assertTrue(AndroidApiSdk.checkShowThirdPayDialog());
        restartWithAsset("agent.txt", "{\"charge_sms_infull_type\":\"0\",\"charge_third_infull_type\":99999999,\"if_noble_award\":1}");
        assertTrue(AndroidApiSdk.checkShowThirdPayDialog());
    }
}
