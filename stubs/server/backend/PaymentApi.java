// A small working replacement of the app's backend, for running and testing the app on this machine.
// PaymentApi: plans, checkout (coin discount, coupons), orders, payment verification, free plan,
// cash on delivery, activation codes (none exist, so every code is refused) and purchases.
// Premium comes only from verify-payment with status "success" for an order this server created.
package backend;

import backend.Server.Req;
import backend.Store.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static backend.Server.obj;

/**
 * Routes the checkout flow through state kept per user: payment puts a Checkout with the plan and
 * its coin discount into st.checkouts, validatecoupon adds a coupon code to it, and create_order
 * recomputes the expected amount in paise from that checkout. A coupon's percent replaces the coin
 * discount, a gap of up to one paisa is accepted, and the order is stored as "created".
 * verify-payment logs every call and takes the last created online order for the plan. On success
 * it checks the payment id, the HMAC-SHA256 signature of orderId|paymentId (only when the system
 * property backend.razorpaySecret is set) and the amount. It then spends the coins, marks the
 * coupon used, adds the purchase and drops the checkout. For a price of 499.5 and 1000 coins, the
 * coin discount is ceil(499.5) − 1 = 499, leaving 0.5 to pay.
 */
final class PaymentApi {
    private PaymentApi() { }

    static void install(Server s) {
        Store st = s.store();
        s.get("courseplan", true, r -> coursePlan(st, r));
        s.post("payment", true, r -> payment(st, r));
        s.get("coupon", true, r -> coupons(st, r));
        s.post("validatecoupon", true, r -> validateCoupon(st, r));
        s.post("create_order", true, r -> createOrder(st, r));
        s.post("verify-payment", true, r -> verifyPayment(st, r));
        s.post("place-free-order", true, r -> freeOrder(st, r));
        s.post("payondelivery", true, r -> payOnDelivery(st, r));
        s.post("activate", true, r -> obj("status", "false", "message",
                r.p("activation_code").trim().isEmpty() ? "Enter the activation code" : "Invalid activation code"));
        s.get("purchases", true, r -> purchases(st, r));
    }

    static Map<String, Object> status(String status, String message) { return Server.status(status, message); }

    static List<Plan> plansOf(Store st, String course) {
        List<Plan> l = new ArrayList<>();
        for (Plan p : st.plans) if (p.course_code.equals(course)) l.add(p);
        l.sort(Comparator.comparingInt((Plan p) -> AccountApi.num(p.order_no)).thenComparingInt(p -> p.courseplanid));
        return l;
    }

    static Object coursePlan(Store st, Req r) {
        String course = r.user.courseCode;
        List<Object> out = new ArrayList<>();
        for (Plan p : plansOf(st, course))
            out.add(obj("plan_price", p.plan_price, "plan_code", p.plan_code, "plan_name", p.plan_name,
                    "original_price", p.original_price, "plan_period", p.plan_period, "courseplanid", p.courseplanid,
                    "offer_descp", p.offer_descp, "course_code", p.course_code, "plan_type", p.plan_type, "is_enabled", false));
        Map<String, Object> m = status(st.courses.containsKey(course) ? "TRUE" : "FALSE",
                !st.courses.containsKey(course) ? "Choose a course first" : out.isEmpty() ? "No plans for this course" : "Plans");
        m.put("current_date", Store.today().toString());
        m.put("course", obj("course_title", st.courseTitle(course)));
        m.put("courseplan", out);
        return m;
    }

    /** The largest whole-rupee coin discount that leaves something to pay. */
    static int coinDiscount(User u, Plan p) {
        return (int) Math.max(0, Math.min(u.coins, Math.ceil(p.price()) - 1));
    }

    static Object payment(Store st, Req r) {
        User u = r.user;
        Plan p = st.plan(r.p("planId"));
        Map<String, Object> m;
        if (p == null || !p.course_code.equals(u.courseCode)) {
            m = status("FALSE", "Plan not found");
            m.put("course", obj("course_title", ""));
            m.put("courseplan", obj("courseplanid", "", "course_code", "", "plan_price", "", "plan_code", "", "plan_name", "",
                    "original_price", "", "plan_type", "", "order_no", ""));
            m.put("gems", (double) u.coins);
            m.put("discount", 0.0);
            m.put("finalamount", 0.0);
            return m;
        }
        Checkout co = new Checkout();        // a fresh checkout: coins applied, no coupon
        co.planId = p.courseplanid;
        co.coinsDiscount = coinDiscount(u, p);
        st.checkouts.put(u.id, co);
        m = status("TRUE", "Payment details");
        m.put("course", obj("course_title", st.courseTitle(p.course_code)));
        m.put("courseplan", obj("courseplanid", String.valueOf(p.courseplanid), "course_code", p.course_code,
                "plan_price", p.plan_price, "plan_code", p.plan_code, "plan_name", p.plan_name,
                "original_price", p.original_price, "plan_type", p.plan_type, "order_no", p.order_no));
        m.put("gems", (double) u.coins);
        m.put("discount", (double) co.coinsDiscount);
        m.put("finalamount", BigDecimal.valueOf(p.price()).subtract(BigDecimal.valueOf(co.coinsDiscount)).doubleValue());
        return m;
    }

    static Object coupons(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (Coupon c : st.coupons)
            if (c.active && !c.usedBy.contains(r.user.id))
                out.add(obj("couponcode", c.couponcode, "coupon_descp", c.coupon_descp, "discount", c.discount));
        Map<String, Object> m = status("TRUE", out.isEmpty() ? "No coupons available" : "Coupons");
        m.put("coupon", out);
        return m;
    }

    static Object validateCoupon(Store st, Req r) {
        String code = r.p("couponcode").trim();
        Coupon c = st.coupon(code);
        Checkout co = st.checkouts.get(r.user.id);
        String err = c == null || !c.active ? "Invalid coupon" : c.usedBy.contains(r.user.id) ? "Coupon already used"
                : co == null ? "Choose a plan first" : null;
        Map<String, Object> m = status(err == null ? "TRUE" : "FALSE", err == null ? "Coupon applied" : err);
        if (err != null) {
            m.put("coupon", obj("couponcode", code, "discount", "0", "coupon_descp", ""));
            return m;
        }
        co.couponcode = c.couponcode;
        m.put("coupon", obj("couponcode", c.couponcode, "discount", c.discount, "coupon_descp", c.coupon_descp));
        return m;
    }

    static long paise(BigDecimal rupees) {
        return rupees.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
    }

    static Long parsePaise(String s) {
        try { return new BigDecimal(s.trim()).setScale(0, RoundingMode.HALF_UP).longValue(); }
        catch (RuntimeException e) { return null; }
    }

    static Object createOrder(Store st, Req r) {
        User u = r.user;
        Plan p = st.plan(r.p("course"));
        Long amount = parsePaise(r.p("amount"));
        String err = null;
        if (p == null || !p.course_code.equals(u.courseCode)) err = "Plan not found";
        else if (!r.p("user_id").trim().equals(String.valueOf(u.id))) err = "User mismatch";
        else if (amount == null || amount <= 0) err = "Invalid amount";
        if (err != null) return obj("status", "FALSE", "message", err, "order_id", "");
        Checkout co = st.checkouts.get(u.id);
        if (co != null && co.planId != p.courseplanid) co = null;
        BigDecimal price = BigDecimal.valueOf(p.price());
        long expected;
        int points = 0;
        String coupon = null;
        if (co != null && co.couponcode != null) {
            Coupon c = st.coupon(co.couponcode);
            if (c == null || !c.active || c.usedBy.contains(u.id))
                return obj("status", "FALSE", "message", "Coupon is no longer valid", "order_id", "");
            BigDecimal factor = BigDecimal.valueOf(100).subtract(new BigDecimal(c.discount)).movePointLeft(2);
            expected = paise(price.multiply(factor));
            coupon = c.couponcode;
        } else {
            points = co == null ? 0 : co.coinsDiscount;
            if (points > u.coins) return obj("status", "FALSE", "message", "Your coin balance changed, please reopen the checkout", "order_id", "");
            expected = paise(price.subtract(BigDecimal.valueOf(points)));
        }
        if (Math.abs(amount - expected) > 1)
            return obj("status", "FALSE", "message", "Amount mismatch, expected " + BigDecimal.valueOf(expected).movePointLeft(2), "order_id", "");
        Order o = new Order();
        o.orderId = "order_" + Store.random(14);
        o.kind = "online";
        o.status = "created";
        o.userId = u.id;
        o.planId = p.courseplanid;
        o.amountPaise = expected;
        o.pointsUsed = points;
        o.couponcode = coupon;
        st.orders.add(o);
        return obj("status", "TRUE", "message", "Order created", "order_id", o.orderId);
    }

    static Object verifyPayment(Store st, Req r) throws Exception {
        User u = r.user;
        Map<String, String> log = new TreeMap<>(r.params);
        log.put("user_id", String.valueOf(u.id));
        log.put("time", String.valueOf(System.currentTimeMillis()));
        st.paymentLog.add(log);
        String status = r.p("status").trim();
        Order o = null;
        for (Order x : st.orders)
            if (x.userId == u.id && x.kind.equals("online") && x.status.equals("created")
                    && String.valueOf(x.planId).equals(r.p("courseplanId").trim())) o = x;
        String err = !status.equals("success") && !status.equals("error") ? "Unknown payment status"
                : o == null ? "No pending order for this plan" : null;
        if (err == null && status.equals("error")) {
            o.status = "failed";
            o.errorCode = r.p("errorcode");
            o.errorDescription = r.p("errordescription");
            log.put("order_id", o.orderId);
            log.put("result", "failed");
            return status("TRUE", "Payment failure recorded");
        }
        if (err == null) {
            String pid = r.p("paymentid").trim(), secret = System.getProperty("backend.razorpaySecret");
            Long amount = parsePaise(r.p("amount"));
            if (pid.isEmpty()) err = "Payment id missing";
            else if (secret != null && !hmac(secret, o.orderId + "|" + pid).equalsIgnoreCase(r.p("signature").trim()))
                err = "Invalid payment signature";
            else if (amount == null || Math.abs(amount - o.amountPaise) > 1) err = "Amount mismatch";
        }
        if (err != null) {
            log.put("result", "rejected: " + err);
            return status("FALSE", err);
        }
        Plan p = st.planById(o.planId);
        o.status = "paid";
        o.paymentId = r.p("paymentid").trim();
        o.signature = r.p("signature").trim();
        u.coins = Math.max(0, u.coins - o.pointsUsed);
        if (o.couponcode != null && st.coupon(o.couponcode) != null) st.coupon(o.couponcode).usedBy.add(u.id);
        st.addPurchase(u, p, "paid", o.paymentId);
        st.checkouts.remove(u.id);
        log.put("order_id", o.orderId);
        log.put("result", "paid");
        return status("TRUE", "Payment successful");
    }

    static String hmac(String secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    static Object freeOrder(Store st, Req r) {
        User u = r.user;
        Plan p = st.plan(r.p("courseplanId"));
        if (p == null || !p.course_code.equals(u.courseCode)) return status("FALSE", "Plan not found");
        if (p.price() > 0) return status("FALSE", "This plan is not free");
        for (Purchase x : st.purchases)
            if (x.userId == u.id && x.kind.equals("trial") && x.courseCode.equals(p.course_code))
                return status("FALSE", "Free plan already availed");
        Purchase pu = st.addPurchase(u, p, "trial", "");
        pu.paymentId = "FREE-" + pu.ctid;
        return status("TRUE", "Free plan activated");
    }

    static Object payOnDelivery(Store st, Req r) {
        User u = r.user;
        for (String k : new String[] {"mobile", "name", "address", "pincode"})
            if (r.p(k).trim().isEmpty()) return status("FALSE", "The " + k + " field is required.");
        Plan p = st.plan(r.p("course").trim(), r.p("plan_code").trim());
        if (p == null) return status("FALSE", "Plan not found");
        if (p.price() <= 0) return status("FALSE", "This plan is free, no order is needed");
        for (Order x : st.orders) {
            Plan xp = st.planById(x.planId);
            if (x.userId == u.id && x.status.equals("cod_pending") && xp != null && xp.course_code.equals(p.course_code))
                return status("FALSE", "You already have a pending order for this course");
        }
        Order o = new Order();
        o.orderId = "order_" + Store.random(14);
        o.kind = "cod";
        o.status = "cod_pending";
        o.userId = u.id;
        o.planId = p.courseplanid;
        o.amountPaise = paise(BigDecimal.valueOf(p.price()));
        o.mobile = r.p("mobile").trim();
        o.name = r.p("name").trim();
        o.address = r.p("address").trim();
        o.landmark = r.p("landmark").trim();
        o.pincode = r.p("pincode").trim();
        st.orders.add(o);
        return status("TRUE", "Order placed. Your activation code will come with the delivery.");
    }

    static Object purchases(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = st.purchases.size() - 1; i >= 0; i--) {
            Purchase p = st.purchases.get(i);
            if (p.userId == r.user.id)
                out.add(obj("ctid", p.ctid, "payment_date", p.paymentDate, "expiry_date", p.expiryDate,
                        "payment_id", p.paymentId, "purpose", p.purpose));
        }
        Map<String, Object> m = status("TRUE", out.isEmpty() ? "No purchases yet" : "Purchases");
        m.put("purchaseDetails", out);
        return m;
    }
}
