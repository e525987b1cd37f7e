package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Tests only: makes the billing stand-in answer paid. A test that pays runs with
 * @Config(shadows = [PaidCheckout::class], instrumentedPackages = ["com.razorpay"]) and, so that the
 * server checks the signature, with the system property backend.razorpaySecret set to [KEY].
 */
@Implements(Checkout::class)
class PaidCheckout {
    @Implementation
    fun open(activity: Activity, options: JSONObject) {
        val orderId = options.optString("order_id")
        val prefill = options.optJSONObject("prefill")
        val paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").take(14)
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(KEY.toByteArray(), "HmacSHA256")) }
        val signature = mac.doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }
        val data = PaymentData(orderId, paymentId, signature, prefill?.optString("email"), prefill?.optString("contact"))
        Handler(Looper.getMainLooper()).post { (activity as PaymentResultWithDataListener).onPaymentSuccess(paymentId, data) }
    }

    companion object {
        const val KEY = "test-key"
    }
}

/** Pays online for the plans screen's first plan: Pay online, then Proceed on the checkout. */
fun payOnline(plans: SubscriptionPlanActivity) {
    System.setProperty("backend.razorpaySecret", PaidCheckout.KEY)
    try {
        settle()
        plans.findViewById<View>(R.id.constraintLayout8).performClick()
        val checkout = Robolectric.buildActivity(PremiumCheckoutActivity::class.java, shadowOf(plans).nextStartedActivity).setup().get()
        settle()
        checkout.findViewById<View>(R.id.button).performClick()
        settle(2000)
    } finally {
        System.clearProperty("backend.razorpaySecret")
    }
}
