// Stand-in for Razorpay's checkout (com.razorpay.Checkout), which no package registry serves. There is
// no payment service here, so open(...) answers unpaid: it calls the activity's
// PaymentResultWithDataListener.onPaymentError with a failure code and message, posted on the main
// looper. Test hook (tests only; nothing in the app sets it): Checkout.testResult = Checkout.TEST_PAID
// makes open(...) call onPaymentSuccess instead, with a generated payment id and signature for the
// order id it was given; the signature is hex HMAC-SHA256("<order_id>|<payment_id>") keyed with
// Checkout.testSecret when that is set, else random hex.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

public class Checkout {
    /** Tests only. null (the default) answers unpaid; TEST_PAID answers paid. */
    public static volatile String testResult;
    /** Tests only. Key for the generated signature on the paid path; null gives a random signature. */
    public static volatile String testSecret;
    public static final String TEST_PAID = "paid";

    static final int NOT_PAID_CODE = 2;
    static final String NOT_PAID_MESSAGE = "Payment not completed: no payment service on this device";
    private static final SecureRandom RANDOM = new SecureRandom();

    public Checkout() {}

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) return;
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        JSONObject prefill = options.optJSONObject("prefill");
        String orderId = options.optString("order_id", null);
        String email = prefill == null ? null : prefill.optString("email", null);
        String contact = prefill == null ? null : prefill.optString("contact", null);
        Handler main = new Handler(Looper.getMainLooper());
        if (TEST_PAID.equals(testResult)) {
            String paymentId = "pay_" + randomAlnum(14);
            PaymentData data = new PaymentData(orderId, paymentId, sign(orderId + "|" + paymentId), email, contact);
            main.post(() -> listener.onPaymentSuccess(paymentId, data));
        } else {
            PaymentData data = new PaymentData(orderId, null, null, email, contact);
            main.post(() -> listener.onPaymentError(NOT_PAID_CODE, NOT_PAID_MESSAGE, data));
        }
    }

    private static String sign(String payload) {
        String key = testSecret;
        if (key == null) return randomHex(32);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(payload.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomAlnum(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
