/*
 * STAND-IN (stubs/game): the game's native library and its game server, which can't be had here.
 * A Robolectric shadow of AndroidApiSdk's native methods, registered in robolectric.properties.
 * The server makes a new order id for each order request; it confirms a charge ("ok_") only for an
 * order that a test's own call marked paid, and answers unpaid otherwise. What the game receives
 * is recorded and printed.
 */
package com.pelranor.game;

import com.pelranor.common.AndroidApiSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(AndroidApiSdk.class)
public class ShadowGameNative {

    /** One pay result as the game received it. */
    public record PayResult(int result, String info, int infullType) {
    }

    private static final List<PayResult> payResults = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> orders = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<>());
    private static final AtomicInteger orderCount = new AtomicInteger();

    @Implementation
    protected static String nativeCallBackGetOrderId(int iChargeRMB, int iInfullType, String strProductId, String strCard, String strCard_pwd) {
        String strRt;
        if (iChargeRMB <= 0) {
            strRt = "er_充值金额无效:" + iChargeRMB;
        } else {
            String strOrderId = "GS" + iInfullType + "-" + iChargeRMB + "-" + orderCount.incrementAndGet();
            orders.add(strOrderId);
            strRt = "ok_" + strOrderId;
        }
        System.out.println("game server: order request " + iChargeRMB + " yuan, infull type " + iInfullType
                + ", product " + strProductId + " -> " + strRt);
        return strRt;
    }

    @Implementation
    protected static String nativeCallbackChargeOK(String strOrderId) {
        String strRt = paidOrders.contains(strOrderId) ? "ok_" + strOrderId : "er_order " + strOrderId + " is not paid";
        System.out.println("game server: charge confirmation " + strOrderId + " -> " + strRt);
        return strRt;
    }

    @Implementation
    protected static void nativeCallBackSdkPay(int iResult, String strInfo, int iInfullType) {
        PayResult result = new PayResult(iResult, strInfo, iInfullType);
        payResults.add(result);
        System.out.println("game received: " + result);
    }

    /** The test's own call: the server has been paid for this order. */
    public static void markPaid(String strOrderId) {
        paidOrders.add(strOrderId);
    }

    public static List<PayResult> payResults() {
        return new ArrayList<>(payResults);
    }

    public static List<String> orders() {
        return new ArrayList<>(orders);
    }

    public static void reset() {
        payResults.clear();
        orders.clear();
        paidOrders.clear();
        orderCount.set(0);
    }
}
