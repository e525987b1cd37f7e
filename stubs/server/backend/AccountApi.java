// A small working replacement of the app's backend, for running and testing the app on this machine.
// AccountApi: OTP sign-in, register/login/logout, board and course choice, profile and its
// updates, activity points, notifications, and follow/unfollow/followingStatus.
package backend;

import backend.Server.Req;
import backend.Store.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import static backend.Server.obj;

final class AccountApi {
    private AccountApi() { }

    static void install(Server s) {
        Store st = s.store();
        s.post("send-otp", false, r -> sendOtp(st, r, "OTP sent to "));
        s.post("resend-otp", false, r -> sendOtp(st, r, "OTP resent to "));
        s.post("verify-otp", false, r -> verifyOtp(st, r));
        s.post("login", false, r -> login(st, r));
        s.post("register", false, r -> register(st, r));
        s.get("logout", true, r -> { st.tokens.remove(r.token); return loginReply(st, r, "TRUE", "Logged out successfully", "", "", null); });
        s.get("board", true, r -> boards(st, r));
        s.post("courses", true, r -> courses(st, r));
        s.post("insertCourse", true, r -> chooseCourse(st, r, "Course selected"));
        s.post("updateCourse", true, r -> chooseCourse(st, r, "Course updated"));
        s.post("profile", true, r -> profile(st, r));
        s.post("updateProfile", true, r -> updateProfile(s, st, r));
        s.post("updatePassword", true, r -> updatePassword(r));
        s.post("activitypoint", true, r -> {
            if (!r.p("onesignal_token").isEmpty()) r.user.onesignalToken = r.p("onesignal_token");
            return unread(st, r);
        });
        s.get("unreadNotifications", true, r -> unread(st, r));
        s.get("notifications", true, r -> notifications(st, r));
        s.post("readNotification", true, r -> readNotification(st, r));
        s.post("followingStatus", true, r -> followingStatus(st, r));
        s.post("follow", true, r -> follow(st, r, true));
        s.post("unfollow", true, r -> follow(st, r, false));
    }

    /** commonresponseModel: status, total_like, message. */
    static Map<String, Object> common(String status, String message) {
        return obj("status", status, "total_like", "", "message", message);
    }

    static boolean validMobile(String m) { return m.matches("\\+?[0-9]{6,15}"); }

    // ---- OTP ----
    static Object sendOtp(Store st, Req r, String msg) {
        String m = r.p("mobile").trim();
        if (!validMobile(m)) return obj("status", "false", "message", "Enter a valid mobile number");
        st.issueOtp(m);
        return obj("status", "true", "message", msg + m);
    }

    static Object verifyOtp(Store st, Req r) {
        String m = r.p("mobile").trim();
        Otp o = st.otps.get(m);
        if (o == null) return common("false", "Invalid OTP");
        if (o.expiresAt < System.currentTimeMillis()) { st.otps.remove(m); return common("false", "OTP expired, please request a new one"); }
        if (!o.code.equals(r.p("otp").trim())) {
            if (++o.failures >= 5) { st.otps.remove(m); return common("false", "Too many attempts, please request a new OTP"); }
            return common("false", "Invalid OTP");
        }
        st.otps.remove(m);
        st.verifiedUntil.put(m, System.currentTimeMillis() + 15 * 60_000L);
        return common("true", "OTP verified");
    }

    // ---- session ----
    /** loginResponseModel; u == null gives "" for every user field. */
    static Map<String, Object> loginReply(Store st, Req r, String status, String message, String info, String token, User u) {
        Sub sub = u == null ? new Sub() : st.subscription(u);
        return obj("status", status, "token", token, "message", message, "info", info,
                "paymentType", sub.type, "paymentPlan", sub.plan,
                "userid", u == null ? "" : String.valueOf(u.id), "userName", u == null ? "" : u.name,
                "userCourse", u == null ? "" : u.courseCode, "userProfilePic", u == null ? "" : r.url(u.profilePic));
    }

    static Object login(Store st, Req r) {
        String m = r.p("mobile").trim();
        if (!st.isVerified(m)) return loginReply(st, r, "FALSE", "Please verify OTP", "", "", null);
        User u = st.userByMobile(m);
        if (u == null) return loginReply(st, r, "TRUE", "New user, please sign up", "0", "", null);
        if (u.banned) return loginReply(st, r, "FALSE", "Your account has been blocked", "", "", null);
        st.verifiedUntil.remove(m);
        return loginReply(st, r, "TRUE", "Login successful", u.courseCode.isEmpty() ? "1" : "2", st.issueToken(u), u);
    }

    static Object register(Store st, Req r) {
        String m = r.p("mobile").trim(), name = r.p("name").trim(), ref = r.p("referredBy").trim();
        if (name.isEmpty()) return loginReply(st, r, "FALSE", "The name field is required.", "", "", null);
        if (!validMobile(m)) return loginReply(st, r, "FALSE", "Enter a valid mobile number", "", "", null);
        if (!st.isVerified(m)) return loginReply(st, r, "FALSE", "Please verify OTP", "", "", null);
        if (st.userByMobile(m) != null) return loginReply(st, r, "FALSE", "The mobile has already been taken.", "", "", null);
        User referrer = ref.isEmpty() ? null : st.userByReferral(ref);
        if (!ref.isEmpty() && referrer == null) return loginReply(st, r, "FALSE", "Invalid referral code", "", "", null);
        st.verifiedUntil.remove(m);
        User u = st.newUser(name);
        u.mobile = m;
        u.countryCode = r.p("country_code").trim();
        u.school = r.p("school").trim();
        u.location = r.p("city").trim();
        if (referrer != null) {
            // The app's share text promises the new user 200 coins; the referrer is credited too.
            u.referredBy = referrer.referralCode;
            u.coins += Store.REFERRAL_COINS;
            referrer.coins += Store.REFERRAL_COINS;
            // These messages keep to letters, digits and spaces.
            String who = name.replaceAll("[^A-Za-z0-9 ]", "").trim();
            st.notify(referrer.id, u.id, "referred", 0, (who.isEmpty() ? "A friend" : who)
                    + " joined with your referral code and you earned " + Store.REFERRAL_COINS + " coins");
            st.notify(u.id, referrer.id, "referred", 0, "You earned " + Store.REFERRAL_COINS + " coins for joining with a referral code");
        }
        return loginReply(st, r, "TRUE", "Registration successful", "1", st.issueToken(u), u);
    }

    // ---- board and course ----
    static Object boards(Store st, Req r) {
        List<Board> bs = new ArrayList<>();
        for (Board b : st.boards) if ("1".equals(b.board_display)) bs.add(b);
        bs.sort(Comparator.comparingInt(b -> num(b.order_no)));
        List<Object> out = new ArrayList<>();
        for (Board b : bs)
            out.add(obj("edbdid", b.edbdid, "boardcode", b.boardcode, "order_no", b.order_no, "board_name", b.board_name,
                    "board_icon", r.url(b.board_icon), "board_descp", b.board_descp, "board_display", b.board_display));
        return obj("status", out.isEmpty() ? "FALSE" : "TRUE", "message", out.isEmpty() ? "No boards found" : "Boards", "board", out);
    }

    static Object courses(Store st, Req r) {
        Board b = st.board(r.p("board").trim());
        List<Object> out = new ArrayList<>();
        if (b != null) for (Course c : b.courses) out.add(obj("course_id", c.course_id, "course_code", c.course_code, "course_title", c.course_title));
        String msg = b == null ? "Board not found" : out.isEmpty() ? "No courses found for this board" : "Courses";
        return obj("status", out.isEmpty() ? "FALSE" : "TRUE", "message", msg, "course", out);
    }

    static Object chooseCourse(Store st, Req r, String msg) {
        Course c = st.courses.get(r.p("course").trim());
        if (c == null) return loginReply(st, r, "FALSE", "Course not found", "", "", null);
        r.user.courseCode = c.course_code;
        r.user.boardcode = c.boardcode;
        return loginReply(st, r, "TRUE", msg, "2", r.token, r.user);
    }

    // ---- profile ----
    static Object profile(Store st, Req r) {
        User u = st.userById(r.p("id"));
        if (u == null)
            return obj("status", "FALSE", "message", "User not found", "userName", "", "userVerifiedStatus", "0", "userCourse", "",
                    "followers", "0", "following", "0", "doubts", "0", "answers", "0", "userDetails", details(r, null, false));
        return obj("status", "TRUE", "message", "Profile", "userName", u.name, "userVerifiedStatus", u.verified,
                "userCourse", st.courseTitle(u.courseCode),
                "followers", String.valueOf(st.followerCount(u.id)), "following", String.valueOf(st.followees(u.id).size()),
                "doubts", String.valueOf(st.doubtCount(u.id)), "answers", String.valueOf(st.answerCount(u.id)),
                "userDetails", details(r, u, u.id == r.user.id));
    }

    /** profile: contact details and the referral code only for the user's own profile. */
    static Map<String, Object> details(Req r, User u, boolean own) {
        return obj("userid", u == null ? "" : String.valueOf(u.id), "name", u == null ? "" : u.name,
                "email", own ? u.email : "", "mobile", own ? u.mobile : "",
                "school", u == null ? "" : u.school, "location", u == null ? "" : u.location, "bio", u == null ? "" : u.bio,
                "profile_pic", u == null ? "" : r.url(u.profilePic), "referralcode", own ? u.referralCode : "");
    }

    /** JSON {name, school, location, bio, email?} or multipart with an "image" file part. */
    static Object updateProfile(Server s, Store st, Req r) {
        User u = r.user;
        String name = r.p("name").trim(), email = r.p("email").trim();
        if (name.isEmpty()) return common("FALSE", "The name field is required.");
        if (!email.isEmpty()) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return common("FALSE", "The email must be a valid email address.");
            for (User o : st.users.values())
                if (o.id != u.id && o.email.equalsIgnoreCase(email)) return common("FALSE", "The email has already been taken.");
        }
        Server.Upload img = r.files.get("image");
        if (img != null && img.bytes.length == 0) return common("FALSE", "The image is empty.");
        u.name = name;
        if (!email.isEmpty()) u.email = email;   // no email key means "keep": the app omits it when blank
        if (r.has("school")) u.school = r.p("school").trim();
        if (r.has("location")) u.location = r.p("location").trim();
        if (r.has("bio")) u.bio = r.p("bio").trim();
        if (img != null) u.profilePic = s.saveUpload(img, "user" + u.id);
        return common("TRUE", "Profile updated successfully");
    }

    static Object updatePassword(Req r) throws Exception {
        String p = r.p("password"), c = r.p("password_confirmation");
        if (p.isEmpty()) return common("FALSE", "The password field is required.");
        if (!p.equals(c)) return common("FALSE", "The password confirmation does not match.");
        if (p.length() < 6) return common("FALSE", "The password must be at least 6 characters.");
        String salt = Store.random(16);
        byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + p).getBytes(StandardCharsets.UTF_8));
        r.user.passwordHash = salt + "$" + HexFormat.of().formatHex(h);
        return common("TRUE", "Password updated successfully");
    }

    // ---- points and notifications ----
    /** unreadcount: the shape of both activitypoint and unreadNotifications. */
    static Object unread(Store st, Req r) {
        User u = r.user;
        Sub sub = st.subscription(u);
        boolean banned = sub.type.equals("banned");
        return obj("status", banned ? "FALSE" : "TRUE",
                "message", banned ? "Your account has been blocked. Please contact support." : "Activity",
                "count", String.valueOf(st.unreadCount(u.id)), "totalPoints", String.valueOf(u.coins),
                "homeImage", r.url(st.config.getOrDefault("homeImage", "")), "email", u.email,
                "paymentType", sub.type, "remainingDays", String.valueOf(sub.remainingDays));
    }

    static Object notifications(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Notification> mine = new ArrayList<>();
        for (Notification n : st.notifications) if (n.toUser == r.user.id) mine.add(n);
        Collections.reverse(mine);
        for (Notification n : mine) {
            User s = st.users.get(n.sender);
            Doubt d = st.doubt(n.doubtId);
            User du = d == null ? null : st.users.get(d.userId);
            out.add(obj("name", s == null ? "" : s.name, "profile_pic", s == null ? "" : r.url(s.profilePic),
                    "sender", s == null ? "" : String.valueOf(s.id), "notfid", String.valueOf(n.notfid),
                    "notification_type", n.type, "question", d == null ? "" : d.question,
                    "doubt_id", d == null ? "" : String.valueOf(d.doubtid),
                    "doubt_answer_count", d == null ? "" : String.valueOf(st.answers.stream().filter(a -> a.doubtId == d.doubtid).count()),
                    "doubt_date", d == null ? "" : Store.ago(d.createdAt), "subject", d == null ? "" : d.subject_name,
                    "read_status", n.read ? "1" : "0", "notif_time", Store.ago(n.createdAt), "message", n.message,
                    "time", fmt.format(new Date(n.createdAt)), "views", d == null ? "" : String.valueOf(d.viewers.size()),
                    "doubt_user_id", du == null ? "" : String.valueOf(du.id), "doubt_user", du == null ? "" : du.name,
                    "doubt_user_profile_pic", du == null ? "" : r.url(du.profilePic),
                    "doubt_user_account_type", du == null ? "" : st.subscription(du).type,
                    "doubt_user_verified", du == null ? "" : du.verified,
                    "question_attachment", d == null ? "" : r.url(d.attachment)));
        }
        return obj("status", "TRUE", "message", out.isEmpty() ? "No notifications" : "Notifications", "notifications", out);
    }

    static Object readNotification(Store st, Req r) {
        for (Notification n : st.notifications)
            if (String.valueOf(n.notfid).equals(r.p("id").trim()) && n.toUser == r.user.id) {
                n.read = true;
                return common("TRUE", "Notification marked as read");
            }
        return common("FALSE", "Notification not found");
    }

    // ---- follows ----
    static Object followingStatus(Store st, Req r) {
        User t = st.userById(r.p("userId"));
        if (t == null) return common("FALSE", "User not found");
        if (t.id == r.user.id) return common("FALSE", "This is your own profile");
        return common("TRUE", st.followees(r.user.id).contains(t.id) ? "UnFollow" : "Follow");
    }

    static Object follow(Store st, Req r, boolean follow) {
        User t = st.userById(r.p("following"));
        if (t == null) return common("FALSE", "User not found");
        if (t.id == r.user.id) return common("FALSE", "You cannot follow yourself");
        Set<Integer> mine = st.followees(r.user.id);
        if (follow) {
            if (!mine.add(t.id)) return common("FALSE", "You are already following " + t.name);
            st.notify(t.id, r.user.id, "followed", 0, r.user.name + " started following you");
            return common("TRUE", "You are now following " + t.name);
        }
        if (!mine.remove(t.id)) return common("FALSE", "You are not following " + t.name);
        return common("TRUE", "You unfollowed " + t.name);
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return Integer.MAX_VALUE; }
    }
}
