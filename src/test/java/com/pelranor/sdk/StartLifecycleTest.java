package com.pelranor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.GameTestBase;
import com.pelranor.game.ShadowGameNative;
import com.pelranor.game.ShadowGameNative.PayResult;
import com.pelranor.singleby.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

public class StartLifecycleTest extends GameTestBase {

    @Test
    public void startReadsAgentSettingsAndSetsUpBilling() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            System.setOut(out);
        }
        assertEquals(1001, AndroidApiSdk.m_iAgentID);
        assertEquals(0, AndroidApiSdk.m_iSmsInfullType);
        assertEquals(0, AndroidApiSdk.m_iWXPay);
        assertNotNull(GooglePlayPay.mHelper);
        assertTrue(printed.toString().contains("Setup successful. Querying inventory."));
        assertTrue(printed.toString().contains("Query inventory was successful"));
    }

    @Test
    public void resumeAfterPayReportsFailureAfterFourSecondsUnlessNewerPayBegan() throws Exception {
        pay("0", "player", "0", "1", "6");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertEquals(0, ShadowGameNative.payResults().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(new PayResult(-1, "没有收到通知", 11021), lastResult());

        pay("1", "player", "0", "1", "6");
        controller.pause().resume();
        AndroidApiSdk.sdkPay("2", "player", "0", "1", "6");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, ShadowGameNative.payResults().size());
    }

    @Test
    public void destroyDisposesBillingHelper() {
        controller.pause().stop().destroy();
        assertNull(GooglePlayPay.mHelper);
        AndroidApiSdk.onActivityResult(GooglePlayPay.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowGameNative.payResults().size());
    }
}
