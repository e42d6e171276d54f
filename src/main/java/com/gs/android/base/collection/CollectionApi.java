/*
 * Records each tracked SDK event as a single debug log line of comma-joined key=value pairs;
 * nothing is sent or stored. simpleLogWithAction covers generic actions, while receive records a
 * redemption with both the pay server's and Play's codes and messages.
 */
package com.gs.android.base.collection;

import com.gs.android.base.utils.LogUtils;

/**
 * The SDK's record of its flows' events: one log line an event, with all its fields.
 */
public class CollectionApi {
    private static final String TAG = "CollectionApi";

    public static void simpleLogWithAction(String action, boolean success, int code, String message) {
        LogUtils.d(TAG, "action=" + action + ",success=" + success + ",code=" + code + ",message=" + message);
    }

    public static void receive(String productId, String outTradeNo, String bsOrderNo, String googleOrderId, int code,
                               String message, int googleCode, String googleMessage) {
        // Null values are printed as the text "null".
        LogUtils.d(TAG, "action=receive,product_id=" + productId + ",out_trade_no=" + outTradeNo
                + ",bs_order_no=" + bsOrderNo + ",google_order_id=" + googleOrderId + ",code=" + code
                + ",message=" + message + ",google_code=" + googleCode + ",google_message=" + googleMessage);
    }
}
