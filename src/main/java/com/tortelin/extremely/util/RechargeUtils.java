/*
 * Declares a static saveOrder call taking a context, an order id and a completion flag.
 */
package com.tortelin.extremely.util;

import android.content.Context;

public class RechargeUtils {
    public static void saveOrder(Context context,String orderId, boolean isFinished) {
    }
}
