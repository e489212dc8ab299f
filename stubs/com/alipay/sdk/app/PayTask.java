// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no payment service: pay()
// answers unpaid (resultStatus 6001, cancelled by the user). Only a test may set another status
// through setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the following pay() calls answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Answers in Alipay's form: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
