/*
 * Exercises the subscription flows under Robolectric against the local backend: the plans list,
 * online checkout with coins and coupons, a free plan, cash on delivery and activation codes. Each
 * test signs a user in and clicks through the screens. It then checks both the views and, through
 * onStore, the server's orders, payment log and subscription. Screens started for a result are
 * built by hand from the recorded intent, and their result is handed back with receiveResult.
 * Tests that add plans or coupons to the Store remove them in finally, and tests that set the
 * razorpaySecret system property clear it the same way.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlansTest {
    private val store: Store get() = Backend.server.store()
    private fun <T> onStore(f: Store.() -> T): T = synchronized(store) { store.f() }
    private fun prefs() = PreferenceHelper(RuntimeEnvironment.getApplication())
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The plans screen of a signed-in user, its first plan selected. */
    private fun plans(mobile: String, course: String = "KL10EM"): SubscriptionPlanActivity {
        // signedInUser leaves the session in prefs, and the plans screen reads it when it is
        // built.
        signedInUser(mobile, course = course)
        val plans = Robolectric.buildActivity(SubscriptionPlanActivity::class.java).setup().get()
        settle()
        return plans
    }

    /** Pay online on the plans screen, then the checkout it starts. */
    private fun checkout(mobile: String, coins: Int = 0): PremiumCheckoutActivity {
        val plans = plans(mobile)
        // Coins are set after sign-in and before checkout opens, so the checkout reads this
        // balance.
        onStore { userByMobile(mobile).coins = coins }
        plans.findViewById<View>(R.id.constraintLayout8).performClick()
        // The checkout is built from the intent started by the pay-online card.
        val checkout = Robolectric.buildActivity(PremiumCheckoutActivity::class.java, shadowOf(plans).nextStartedActivity).setup().get()
        settle()
        return checkout
    }

    /** Opens the coupons from the checkout, does [pick] on their list and hands the result back to the checkout. */
    private fun coupons(checkout: PremiumCheckoutActivity, pick: (RecyclerView) -> Unit) {
        checkout.findViewById<View>(R.id.constraintLayout6).performClick()
        // Robolectric records the start-for-result without running it, so the coupon screen is
        // built from that intent.
        val request = shadowOf(checkout).nextStartedActivityForResult.intent
        val apply = Robolectric.buildActivity(ApplyCouponActivity::class.java, request).setup().get()
        settle()
        pick(apply.findViewById(R.id.rv))
        // Results of hand-built activities are not routed automatically, so this hands the coupon
        // screen's result code and intent to the checkout.
        shadowOf(checkout).receiveResult(request, shadowOf(apply).resultCode, shadowOf(apply).resultIntent)
        settle()
    }

    /**
     * The last order placed by that user; throws NoSuchElementException if there is none.
     */
    private fun orderOf(mobile: String) = onStore { val u = userByMobile(mobile); orders.last { it.userId == u.id } }
    /**
     * The server-side subscription type, which is "" for a user with no plan.
     */
    private fun planType(mobile: String) = onStore { subscription(userByMobile(mobile)).type }

    @Test
    fun payOnlineUnpaidShowsTheFailureAndTheServerRecordsIt() {
        val checkout = checkout("9000050001", coins = 200)
        // The 200 coins are taken off as ₹200, so the ₹499 plan leaves ₹299 to pay.
        assertEquals("₹200.0", text(checkout, R.id.textView27))
        assertEquals("₹299.0", text(checkout, R.id.textView30))
        checkout.findViewById<View>(R.id.button).performClick()
        settle(2000)
        assertEquals(true, shown(checkout, R.id.cl3))
        assertFalse(shown(checkout, R.id.cl2))
        val order = orderOf("9000050001")
        assertEquals("failed", order.status)
        // The failed order records the amount left after coins, in paise: ₹299 × 100 = 29900.
        assertEquals(29900L, order.amountPaise)
        val log = onStore { paymentLog.last() }
        assertEquals("failed", log["result"])
        assertEquals("9000050001", log["contact"])
        // contact is the user's mobile, and the email is the prefill address the server logged.
        assertEquals("studyplus@mail.example", log["email"])
        assertEquals("", planType("9000050001"))
        // Coins are kept when the payment fails.
        assertEquals(200, onStore { userByMobile("9000050001").coins })
        assertFalse(prefs().getString("ptype") == "premium")
    }

    @Test
    @Config(shadows = [PaidCheckout::class], instrumentedPackages = ["com.razorpay"])
    fun payOnlinePaidMakesTheUserPremium() {
        // Set so that the server verifies the signature PaidCheckout computes with the same key;
        // it is cleared in finally because a system property stays set for the whole JVM.
        System.setProperty("backend.razorpaySecret", PaidCheckout.KEY)
        try {
            val checkout = checkout("9000050002", coins = 200)
            checkout.findViewById<View>(R.id.button).performClick()
            settle(2000)
            assertEquals(true, shown(checkout, R.id.cl2))
            assertFalse(shown(checkout, R.id.cl3))
            assertEquals("paid", orderOf("9000050002").status)
            assertEquals("paid", onStore { paymentLog.last()["result"] })
            assertEquals("premium", planType("9000050002"))
            // The 200 coins are spent only when the payment succeeds.
            assertEquals(0, onStore { userByMobile("9000050002").coins })
            assertEquals("premium", prefs().getString("ptype"))
            // The stored plan code is that of the first KL10EM plan, the one payOnline selects.
            assertEquals("KL10EM-3M", prefs().getString("pplan"))
        } finally {
            System.clearProperty("backend.razorpaySecret")
        }
    }

    @Test
    fun couponFromTheServersListLowersTheAmountAndBadCodesAreRefused() {
        val checkout = checkout("9000050003")
        // No coins, so the full price of the first plan is due.
        assertEquals("₹499.0", text(checkout, R.id.textView30))

        checkout.findViewById<View>(R.id.constraintLayout6).performClick()
        var request = shadowOf(checkout).nextStartedActivityForResult.intent
        var apply = Robolectric.buildActivity(ApplyCouponActivity::class.java, request).setup().get()
        // Pressed before any code is typed and before settling, so only the screen's own
        // empty-field check runs.
        apply.findViewById<View>(R.id.textView3).performClick()
        assertEquals("Please provide a coupon code", ShadowToast.getTextOfLatestToast())
        apply.findViewById<EditText>(R.id.editTextTextPersonName2).setText("NOSUCH")
        apply.findViewById<View>(R.id.textView3).performClick()
        // The typed code goes back to the checkout, which asks the server and gets a refusal.
        shadowOf(checkout).receiveResult(request, shadowOf(apply).resultCode, shadowOf(apply).resultIntent)
        settle()
        assertEquals("Invalid coupon", ShadowToast.getTextOfLatestToast())
        assertEquals("₹499.0", text(checkout, R.id.textView30))

        checkout.findViewById<View>(R.id.constraintLayout6).performClick()
        request = shadowOf(checkout).nextStartedActivityForResult.intent
        apply = Robolectric.buildActivity(ApplyCouponActivity::class.java, request).setup().get()
        settle()
        val rv = apply.findViewById<RecyclerView>(R.id.rv)
        // The server lists two coupons, with WELCOME20 first.
        assertEquals(2, rv.adapter!!.itemCount)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("WELCOME20", row.findViewById<TextView>(R.id.textView35).text.toString())
        row.findViewById<View>(R.id.textView36).performClick()
        shadowOf(checkout).receiveResult(request, shadowOf(apply).resultCode, shadowOf(apply).resultIntent)
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("WELCOME20 Applied", dialog.findViewById<TextView>(R.id.textView40).text.toString())
        // 20% of ₹499 saves ₹99.80 and leaves ₹399.20; the discounted amounts show two decimals,
        // while the undiscounted total shows one.
        assertEquals("₹99.80", dialog.findViewById<TextView>(R.id.textView41).text.toString())
        assertEquals("₹399.20", text(checkout, R.id.textView30))
    }

    @Test
    fun freePlanEnrols() {
        // A plan priced "0" is the case the screen treats as free, and the CB10 course keeps it
        // apart from the KL10EM plans the other tests use.
        val free = Store.Plan().apply {
            courseplanid = 901; course_code = "CB10"; plan_code = "CB10-FREE"; plan_name = "7 Days"; plan_price = "0"
            original_price = "99"; plan_period = 7; plan_type = "trial"; order_no = "0"
        }
        onStore { plans.add(free) }
        try {
            val plans = plans("9000050004", course = "CB10")
            assertEquals(true, shown(plans, R.id.constraintLayoutnew))
            // A free plan shows the enrol card in place of the pay-online card.
            assertFalse(shown(plans, R.id.constraintLayout8))
            plans.findViewById<View>(R.id.constraintLayoutnew).performClick()
            settle()
            assertEquals(true, shown(plans, R.id.cl2))
            // Enrolling records the plan's type, trial, without any payment.
            assertEquals("trial", planType("9000050004"))
        } finally {
            onStore { plans.remove(free) }
        }
    }

    @Test
    fun cashOnDeliveryChecksTheFormAndPlacesTheOrder() {
        val plans = plans("9000050005")
        plans.findViewById<View>(R.id.payondelivery).performClick()
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(plans).nextStartedActivity).setup().get()
        val field = { id: Int -> reg.findViewById<EditText>(id) }
        // Submitting the empty form stops at the first required field, mobile.
        reg.findViewById<View>(R.id.button2).performClick()
        assertEquals("The mobile field is required.", field(R.id.editTextTextPersonName).error.toString())
        field(R.id.editTextTextPersonName).setText("9000050005")
        field(R.id.editTextTextPersonName3).setText("12 School Road, Kochi")
        field(R.id.editTextTextPersonName4).setText("682001")
        field(R.id.editTextTextPersonName5).setText("Test User")
        reg.findViewById<View>(R.id.button2).performClick()
        // With four fields filled, the error moves to the one still missing, landmark.
        assertEquals("The landmark field is required.", field(R.id.editTextTextPersonName6).error.toString())
        field(R.id.editTextTextPersonName6).setText("Near the library")
        reg.findViewById<View>(R.id.button2).performClick()
        settle()
        assertEquals(true, shown(reg, R.id.cl2))
        assertFalse(shown(reg, R.id.cl1))
        val order = orderOf("9000050005")
        // Cash on delivery leaves the order pending while the user's subscription is already
        // marked ordered.
        assertEquals("cod_pending", order.status)
        assertEquals("12 School Road, Kochi", order.address)
        assertEquals("ordered", planType("9000050005"))
        assertEquals("ordered", prefs().getString("ptype"))
        reg.findViewById<View>(R.id.txtGohome).performClick()
        val home = shadowOf(reg).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Home is started without a tab extra, so it opens on its default tab.
        assertNull(home.getStringExtra("btselection"))
    }

    @Test
    fun activationCodeIsRefusedByTheServer() {
        signedInUser("9000050006")
        val activate = Robolectric.buildActivity(ActivatePremiumActivity::class.java).setup().get()
        val code = activate.findViewById<EditText>(R.id.editTextTextcode)
        activate.findViewById<View>(R.id.textView3).performClick()
        // Empty input is caught on the screen before any request is made.
        assertEquals("Activation code is required", code.error.toString())
        code.setText("ABCD-1234")
        activate.findViewById<View>(R.id.textView3).performClick()
        settle()
        // A well-formed code the server does not know is refused, and the screen stays open.
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast())
        assertFalse(activate.isFinishing)
        assertEquals("", planType("9000050006"))
        assertFalse(prefs().getString("ptype") == "premium")
    }

    @Test
    fun scrolledCouponRowsShowTheirOwnDescriptionAndAnEndedSessionIsShownAsSuch() {
        // Twelve extra coupons, EXTRA1 to EXTRA12 with n% off, make the list long enough to
        // scroll.
        val extra = (1..12).map { n -> Store.Coupon().apply { couponcode = "EXTRA$n"; coupon_descp = "$n% off"; discount = "$n" } }
        onStore { coupons.addAll(extra) }
        try {
            val checkout = checkout("9000050007")
            coupons(checkout) { rv ->
                row(rv, rv.adapter!!.itemCount - 1)
                // Row 0 must show only WELCOME20's description, with nothing left over from a
                // coupon its view showed before.
                assertEquals(listOf("20% off your first plan"), screenTexts(row(rv, 0).findViewById(R.id.linear)))
                // Removes the token that prefs still holds, so the apply request that follows is
                // rejected.
                onStore { tokens.remove(prefs().getString("")) }   // the session ends on the server
                row(rv, 0).findViewById<View>(R.id.textView36).performClick()
            }
            // The rejected apply shows the server's refusal as an Unauthorized toast and leaves
            // the price unchanged.
            assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast())
            assertEquals("₹499.0", text(checkout, R.id.textView30))
        } finally {
            onStore { coupons.removeAll(extra) }
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun aCouponInADecimalCommaLocaleIsChargedItsAmount() {
        val checkout = checkout("9000050008")
        coupons(checkout) { rv -> row(rv, 0).findViewById<View>(R.id.textView36).performClick() }
        checkout.findViewById<View>(R.id.button).performClick()
        settle(2000)
        // WELCOME20 brings ₹499 down to ₹399.20, which must be recorded as 39920 paise even in the
        // comma locale.
        assertEquals(39920L, orderOf("9000050008").amountPaise)
    }

    @Test
    fun aPlanWithoutAPeriodShowsNoValidityOnAReusedCard() {
        val extra = (1..9).map { n ->
            Store.Plan().apply {
                courseplanid = 910 + n; course_code = "KL10EM"; plan_code = "KL10EM-X$n"; plan_name = "Plan $n"; plan_price = "99"
                // Only Plan 9 has period 0, and order_no 3 to 11 gives it the highest order number
                // of the added plans.
                original_price = "199"; plan_period = if (n == 9) 0 else 30; plan_type = "premium"; order_no = "${2 + n}"
            }
        }
        onStore { plans.addAll(extra) }
        try {
            val rv = plans("9000050009").findViewById<RecyclerView>(R.id.recyclerView2)
            repeat(40) { rv.scrollBy(0, 60) }   // scrolled down by a finger: the cards that leave the top are reused below
            // Row 10 is expected to be the period-0 plan, whose card must clear any validity text
            // it showed for an earlier 30-day plan.
            assertEquals("", row(rv, 10).findViewById<TextView>(R.id.textViewvalidity).text.toString())
        } finally {
            onStore { plans.removeAll(extra) }
        }
    }
}
