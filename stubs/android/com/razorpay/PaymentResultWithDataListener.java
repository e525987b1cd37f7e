// Stand-in for Razorpay's result callback (com.razorpay.PaymentResultWithDataListener), which no
// package registry serves. The activity that calls Checkout.open implements it; see Checkout.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);
    void onPaymentError(int code, String description, PaymentData paymentData);
}
