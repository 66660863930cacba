/*
 * Stand-in for the pay SDK's PayTask, which can't be had (the game SDK calls it through PayManager). It takes no
 * payment: pay() answers in the form the SDK parses, "resultStatus={code};memo={...};result={...}", with user
 * cancelled (6001) unless the test's own call to setPaid(true) made the next payments succeed (9000, the order info
 * echoed in result).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String PAID = "9000";
    public static final String CANCELLED = "6001";

    private static volatile boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Whether the following payments succeed; false (cancelled) until a test sets it. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Returns at once; the SDK blocks during its payment screen.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (activity == null || orderInfo == null || !paid) {
            return "resultStatus={" + CANCELLED + "};memo={用户取消};result={}";
        }
        return "resultStatus={" + PAID + "};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
