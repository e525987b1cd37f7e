// Stand-in for Razorpay's checkout (com.razorpay.Checkout), which no package registry serves. There is
// no payment service here, so open(...) answers unpaid: it calls the activity's
// PaymentResultWithDataListener.onPaymentError with a failure code and message, posted on the main
// looper. Nothing here can answer paid.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public class Checkout {
    static final int NOT_PAID_CODE = 2;
    static final String NOT_PAID_MESSAGE = "Payment not completed: no payment service on this device";

    public Checkout() {}

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) return;
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        JSONObject prefill = options.optJSONObject("prefill");
        String orderId = options.optString("order_id", null);
        String email = prefill == null ? null : prefill.optString("email", null);
        String contact = prefill == null ? null : prefill.optString("contact", null);
        PaymentData data = new PaymentData(orderId, null, null, email, contact);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentError(NOT_PAID_CODE, NOT_PAID_MESSAGE, data));
    }
}
