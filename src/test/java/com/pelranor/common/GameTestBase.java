package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.pelranor.android.trivialdrivesample.util.IabHelper;
import com.pelranor.game.GameHost;
import com.pelranor.game.ShadowGameNative;
import com.pelranor.game.ShadowGameNative.PayResult;
import com.pelranor.sdk.GooglePlayPay;
import com.pelranor.singleby.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the game's activity as the program does; static state of earlier tests is cleared first. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<? extends MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        ShadowGameNative.reset();
        Field safePay = GooglePlayPay.WXSafePay.class.getDeclaredField("m_bSafePay");
        safePay.setAccessible(true);
        safePay.set(null, false);
        AndroidApiSdk.m_bHaveCheckWX = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the game again with the asset {@code name} holding {@code json}, as another channel's build would ship it. */
    protected void restartWithAsset(String name, String json) throws Exception {
        File apk = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ChannelActivity.assets = new AssetManager.Builder()
                .addApkAssets(ApkAssets.loadFromPath("target/singleby.ap_"))
                .addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        activity = controller.get();
    }

    /** The game's activity over other assets. */
    public static class ChannelActivity extends MainActivity {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /** The game's sdkPay call, run until the SDK waits for the user, the store or nothing. */
    protected static void pay(String payCode, String userName, String extra, String payType, String price) throws Exception {
        AndroidApiSdk.sdkPay(payCode, userName, extra, payType, price);
        GameHost.settle();
    }

    protected static PayResult lastResult() {
        List<PayResult> results = ShadowGameNative.payResults();
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static void tap(int button) throws Exception {
        dialog().getButton(button).performClick();
        GameHost.settle();
    }

    /** The store's buy screen that the pay opened, answered with resultCode and data. */
    protected void answerBuyScreen(String expectedProduct, int resultCode, Intent data) throws Exception {
        IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, buy.requestCode);
        assertEquals(expectedProduct, buy.intent.getStringExtra(IabHelper.ITEM_ID));
        shadowOf(activity).receiveResult(buy.intent, resultCode, data);
        GameHost.settle();
    }
}
