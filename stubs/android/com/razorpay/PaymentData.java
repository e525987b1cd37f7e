// Stand-in for Razorpay's payment result (com.razorpay.PaymentData), which no package registry serves.
// Carries what Checkout reports: the order id it was given, the payment id and signature (paid path
// only, otherwise null) and the prefilled e-mail and contact.
package com.razorpay;

public class PaymentData {
    private final String orderId, paymentId, signature, userEmail, userContact;

    public PaymentData(String orderId, String paymentId, String signature, String userEmail, String userContact) {
        this.orderId = orderId; this.paymentId = paymentId; this.signature = signature;
        this.userEmail = userEmail; this.userContact = userContact;
    }

    public String getSignature() { return signature; }
    public String getUserEmail() { return userEmail; }
    public String getUserContact() { return userContact; }
}
