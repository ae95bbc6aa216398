// Stand-in for the Alipay payment SDK: pay() answers at once with the result status in sResultStatus,
// "6001" (user cancelled) unless a test sets "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + sResultStatus + "};memo={};result={}";
    }
}
