// A small working replacement of the app's backend, for running and testing the app on this machine.
// Store: the in-memory state (users, tokens, OTPs, follows, notifications, orders, purchases,
// attendance, feedback) and the read-only seed content (boards, courses, plans, coupons, teachers,
// classes, subjects with their chapters' content, question papers) loaded from seed.json.
// Every access goes through the Server's lock on this object, so plain collections are enough.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;

public class Store {
    public static final int REFERRAL_COINS = 200;
    static final SecureRandom RND = new SecureRandom();

    // ---- seed content (read-only after load) ----
    public static class Board {
        public int edbdid;
        public String boardcode = "", order_no = "", board_name = "", board_icon = "", board_descp = "", board_display = "1";
        public List<Course> courses = new ArrayList<>();
    }
    public static class Course {
        public int course_id;
        public String course_code = "", course_title = "", boardcode = "";
    }
    public static class Plan {
        public int courseplanid, plan_period;
        public String course_code = "", plan_code = "", plan_name = "", plan_price = "0", original_price = "",
                plan_type = "", offer_descp = "", order_no = "";
        public double price() { return Double.parseDouble(plan_price); }
    }
    public static class Coupon {
        public String couponcode = "", coupon_descp = "", discount = "0";
        public boolean active = true;
        public Set<Integer> usedBy = new HashSet<>();
    }

    /** A scheduled class (its id is the app's minicouschedid / video_id). */
    public static class Clazz {
        public int minicouschedid, teacher_id;           // teacher_id 0 = none
        public String course_code = "", subject_name = "", chapter_no = "", day_no = "", class_title = "",
                description = "", class_pic = "", class_video = "", upsource = "", class_notes = "", test_id = "",
                content_type = "video";
        public boolean revision;
        /** Start, in minutes from the moment the seed is loaded (negative = already started). */
        public int start_minutes, duration_minutes = 60;
        public transient java.time.LocalDateTime start;
        public java.time.LocalDateTime end() { return start.plusMinutes(duration_minutes); }
    }
    /** A teacher, seeded as a user with role "teacher". */
    public static class Teacher {
        public int id;
        public String name = "", mobile = "", profilePic = "", bio = "";
    }

    // ---- mutable state ----
    public static class User {
        public int id, coins;
        public String mobile = "", countryCode = "", name = "", email = "", school = "", location = "", bio = "",
                profilePic = "", passwordHash = "", referralCode = "", referredBy = "", role = "student", verified = "0",
                boardcode = "", courseCode = "", onesignalToken = "";
        public boolean banned;
        public long createdAt = System.currentTimeMillis();
    }
    public static class Otp {
        public String code;
        public long expiresAt;
        public int failures;
    }
    public static class Notification {
        public int notfid, toUser, sender, doubtId;
        public String type = "", message = "";   // message is URL-encoded plain text
        public long createdAt = System.currentTimeMillis();
        public boolean read;
    }
    public static class Doubt {      // filled by DoubtApi
        public int doubtid, userId;
        public String course_code = "", subject_name = "", question = "", attachment = "";
        public long createdAt = System.currentTimeMillis();
        public Set<Integer> viewers = new HashSet<>();
    }
    public static class Answer {     // filled by DoubtApi
        public int ansId, doubtId, userId;
        public String answer = "", attachment = "";
        public long createdAt = System.currentTimeMillis();
        public Set<Integer> likes = new HashSet<>();
    }
    public static class Checkout {   // per user: what the last payment/validatecoupon calls set up
        public int planId, coinsDiscount;
        public String couponcode;    // null = none
    }
    public static class Order {
        public String orderId, kind, status;  // kind online/cod; status created/paid/failed/cod_pending/activated
        public int userId, planId, pointsUsed;
        public long amountPaise, createdAt = System.currentTimeMillis();
        public String couponcode, paymentId = "", signature = "", errorCode = "", errorDescription = "";
        public String mobile = "", name = "", address = "", landmark = "", pincode = "";
    }
    public static class Purchase {
        public int ctid, userId, planId;
        public String courseCode, planCode, purpose, paymentId, paymentDate, expiryDate, kind;  // kind paid/trial
    }
    public static class Attendance {  // per (user, class): what addAttendance reported
        public int userId, classId, reports;
        public String watchType = "", courseCode = "";
        public int maxPercent;
        public boolean marked;            // a report of 40 percent or more
    }
    public static class Feedback {    // per (user, class)
        public int userId, classId, teacherId;
        public String text = "", rating = "";
        public long createdAt = System.currentTimeMillis();
    }
    public static class Sub {       // derived subscription state of a user for the current course
        public String type = "", plan = "";
        public int remainingDays;
    }

    public final Map<String, String> config = new HashMap<>();
    public final List<Board> boards = new ArrayList<>();
    public final Map<String, Course> courses = new LinkedHashMap<>();
    public final List<Plan> plans = new ArrayList<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Clazz> classes = new ArrayList<>();

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, Otp> otps = new HashMap<>();
    public final Map<String, String> issuedOtps = new HashMap<>();   // last code issued per mobile, for tests
    public final Map<String, Long> verifiedUntil = new HashMap<>();
    public final Map<Integer, Set<Integer>> following = new HashMap<>();  // follower -> followees
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Doubt> doubts = new ArrayList<>();
    public final List<Answer> answers = new ArrayList<>();
    public final Map<Integer, Checkout> checkouts = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<Map<String, String>> paymentLog = new ArrayList<>();  // every verify-payment call
    public final Map<String, byte[]> files = new HashMap<>();                // uploads, served at /files/<name>
    public final List<Attendance> attendance = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    int nextUser = 1, nextNotif = 1, nextCtid = 1;

    // ---- exams (ExamApi): the class tests from the seed, and each user's stored result ----
    public static class ExamQuestion {
        public String que_id = "", que_desc = "", ans1 = "", ans2 = "", ans3 = "", ans4 = "", true_ans = "";  // true_ans "1".."4"
    }
    /** Seeded under its class's minicouschedid; test_id, course, subject and chapter are the class's. */
    public static class Exam {
        public String classId = "", test_id = "", course_code = "", subject_name = "", chapterno = "",
                test_name = "", test_no = "", test_time = "", qpyear = "";   // test_time in whole minutes
        public List<ExamQuestion> questions = new ArrayList<>();
    }
    /** One user's submitted attempt at one exam, read by exam/startexam/viewsolutions (and the exam report). */
    public static class ExamResult {
        public int userId;
        public String testId = "", courseCode = "", subjectName = "";
        public Map<String, String> answers = new LinkedHashMap<>();   // que_id -> "1".."4", answered questions only
        public int total, correct, wrong, skipped, score;             // score: one mark per correct answer, out of total
        public String grade = "", notes = "";
        public long at = System.currentTimeMillis();
    }
    public final Map<String, Exam> exams = new LinkedHashMap<>();        // by test_id
    public final List<ExamResult> examResults = new ArrayList<>();
    public Exam exam(String testId) { return exams.get(testId.trim()); }
    public ExamResult examResult(int userId, String testId) {
        for (ExamResult x : examResults) if (x.userId == userId && x.testId.equals(testId.trim())) return x;
        return null;
    }
    static void loadExams(Store s, JsonObject root) {
        if (!root.has("exams")) return;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("exams").entrySet()) {
            Exam x = Server.GSON.fromJson(e.getValue(), Exam.class);
            x.classId = e.getKey();
            for (Clazz c : s.classes)
                if (String.valueOf(c.minicouschedid).equals(x.classId)) {
                    x.test_id = c.test_id; x.course_code = c.course_code; x.subject_name = c.subject_name; x.chapterno = c.chapter_no;
                }
            if (!x.test_id.isEmpty()) s.exams.put(x.test_id, x);
        }
    }

    // ---- seed ----
    public static Store load(Path seed) throws IOException {
        Store s = new Store();
        JsonObject root = Server.GSON.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), JsonObject.class);
        if (root.has("config"))
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("config").entrySet())
                s.config.put(e.getKey(), e.getValue().getAsString());
        s.boards.addAll(list(root, "boards", new TypeToken<List<Board>>() {}));
        for (Board b : s.boards)
            for (Course c : b.courses) { c.boardcode = b.boardcode; s.courses.put(c.course_code, c); }
        s.plans.addAll(list(root, "plans", new TypeToken<List<Plan>>() {}));
        s.coupons.addAll(list(root, "coupons", new TypeToken<List<Coupon>>() {}));
        for (Teacher t : list(root, "teachers", new TypeToken<List<Teacher>>() {})) {
            User u = new User();
            u.id = t.id; u.name = t.name; u.mobile = t.mobile; u.profilePic = t.profilePic; u.bio = t.bio;
            u.role = "teacher"; u.verified = "1"; u.referralCode = "T" + t.id;
            s.users.put(u.id, u);
            s.nextUser = Math.max(s.nextUser, u.id + 1);
        }
        java.time.LocalDateTime now = java.time.LocalDateTime.now().withNano(0);
        for (Clazz c : list(root, "classes", new TypeToken<List<Clazz>>() {})) {
            c.start = now.plusMinutes(c.start_minutes);
            s.classes.add(c);
        }
        loadChapters(s, root);
        loadExams(s, root);
        return s;
    }
    static <T> List<T> list(JsonObject root, String key, TypeToken<List<T>> type) {
        if (!root.has(key)) return new ArrayList<>();
        List<T> l = Server.GSON.fromJson(root.get(key), type.getType());
        return l == null ? new ArrayList<>() : l;
    }

    // ---- subjects, chapters and their content (ChapterApi; seed keys "subjects" and "questionPapers") ----
    public static class Subject {
        public int subject_id;
        public String coursecode = "", subject_name = "", subject_title = "", subject_icon = "", freesubject = "0";
        public List<Chapter> chapters = new ArrayList<>();
    }
    public static class Chapter {
        public int chapter_id;
        public String chapter_no = "", chapter_name = "", chapter_icon = "", embed_code = "";
        public List<String> notes = new ArrayList<>();                 // note page images, "/media/<name>"
        public List<Question> questionBank = new ArrayList<>();
        public List<Exercise> exercises = new ArrayList<>();
        public List<Video> landscapeVideos = new ArrayList<>(), verticalVideos = new ArrayList<>();
    }
    public static class Question {   // qn_title and answer are HTML; src="/media/..." is made absolute when served
        public int qnid;
        public String qn_no = "", qn_title = "", answer = "";
    }
    public static class Exercise {
        public String qgid = "", titleqg = "";
        public List<Question> questions = new ArrayList<>();
    }
    public static class Video {
        public int id;
        public String video_no = "", videofile = "", duration = "", title = "", thumbnail = "", video_id = "",
                date_created = "", visible = "1", content_type = "", videosrc = "", topic_id = "", problem = "";
    }
    public static class QuestionPaper {
        public int qpid;
        public String coursecode = "", subject = "", qpyear = "", qptitle = "", qpfile = "";
    }
    public final List<Subject> subjects = new ArrayList<>();
    public final List<QuestionPaper> questionPapers = new ArrayList<>();

    static void loadChapters(Store s, JsonObject root) {
        s.subjects.addAll(list(root, "subjects", new TypeToken<List<Subject>>() {}));
        s.questionPapers.addAll(list(root, "questionPapers", new TypeToken<List<QuestionPaper>>() {}));
        for (Subject x : s.subjects)   // the same seed subjects are the doubts' subject list (DoubtApi)
            s.doubtSubjects.add(Map.of("subject_id", String.valueOf(x.subject_id), "coursecode", x.coursecode, "subject_name",
                    x.subject_name, "subject_title", x.subject_title, "subject_icon", x.subject_icon, "freesubject", x.freesubject));
    }
    public Subject subject(String course, String name) {
        for (Subject x : subjects) if (x.coursecode.equals(course) && x.subject_name.equals(name)) return x;
        return null;
    }
    public Chapter chapter(String course, String subject, String chapterNo) {
        Subject x = subject(course, subject);
        if (x != null) for (Chapter c : x.chapters) if (c.chapter_no.equals(chapterNo.trim())) return c;
        return null;
    }

    // ---- lookups ----
    public User userByMobile(String m) {
        for (User u : users.values()) if (u.mobile.equals(m)) return u;
        return null;
    }
    public User userById(String id) {
        try { return users.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
    }
    public User userByReferral(String code) {
        for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(code)) return u;
        return null;
    }
    public Board board(String code) {
        for (Board b : boards) if (b.boardcode.equals(code)) return b;
        return null;
    }
    public Plan plan(String id) {
        for (Plan p : plans) if (String.valueOf(p.courseplanid).equals(id.trim())) return p;
        return null;
    }
    public Plan plan(String course, String planCode) {
        for (Plan p : plans) if (p.course_code.equals(course) && p.plan_code.equals(planCode)) return p;
        return null;
    }
    public Coupon coupon(String code) {
        for (Coupon c : coupons) if (c.couponcode.equalsIgnoreCase(code.trim())) return c;
        return null;
    }
    public String courseTitle(String code) {
        Course c = courses.get(code);
        return c == null ? "" : c.course_title;
    }

    // ---- session ----
    public String issueToken(User u) {
        String t = random(40);
        tokens.put(t, u.id);
        return t;
    }
    public String issueOtp(String mobile) {
        Otp o = new Otp();
        o.code = String.valueOf(1000 + RND.nextInt(9000));
        o.expiresAt = System.currentTimeMillis() + 10 * 60_000L;
        otps.put(mobile, o);
        issuedOtps.put(mobile, o.code);
        System.out.println("OTP for " + mobile + ": " + o.code);
        return o.code;
    }
    public boolean isVerified(String mobile) {
        Long until = verifiedUntil.get(mobile);
        return until != null && until > System.currentTimeMillis();
    }
    /** Creates a user with a unique referral code made from the name, e.g. ANNA4821. */
    public User newUser(String name) {
        User u = new User();
        u.id = nextUser++;
        u.name = name;
        String p = (name.replaceAll("[^A-Za-z]", "").toUpperCase() + "USER").substring(0, 4);
        do u.referralCode = p + (1000 + RND.nextInt(9000)); while (userByReferral(u.referralCode) != null);
        users.put(u.id, u);
        return u;
    }

    public Clazz clazz(String id) {
        for (Clazz c : classes) if (String.valueOf(c.minicouschedid).equals(id.trim())) return c;
        return null;
    }
    public Attendance attendance(int userId, int classId) {
        for (Attendance a : attendance) if (a.userId == userId && a.classId == classId) return a;
        return null;
    }
    public Feedback feedback(int userId, int classId) {
        for (Feedback f : feedback) if (f.userId == userId && f.classId == classId) return f;
        return null;
    }

    // ---- social ----
    public Set<Integer> followees(int userId) { return following.computeIfAbsent(userId, k -> new HashSet<>()); }
    public int followerCount(int userId) {
        int n = 0;
        for (Set<Integer> s : following.values()) if (s.contains(userId)) n++;
        return n;
    }
    public long doubtCount(int userId) { return doubts.stream().filter(d -> d.userId == userId).count(); }
    public long answerCount(int userId) { return answers.stream().filter(a -> a.userId == userId).count(); }
    public Doubt doubt(int id) {
        for (Doubt d : doubts) if (d.doubtid == id) return d;
        return null;
    }
    /** Adds a notification; plainMessage is URL-encoded here as the app decodes it for display. */
    public Notification notify(int to, int sender, String type, int doubtId, String plainMessage) {
        Notification n = new Notification();
        n.notfid = nextNotif++;
        n.toUser = to; n.sender = sender; n.type = type; n.doubtId = doubtId;
        n.message = urlEncode(plainMessage);
        notifications.add(n);
        return n;
    }
    public long unreadCount(int userId) {
        return notifications.stream().filter(n -> n.toUser == userId && !n.read).count();
    }

    // ---- doubts and answers (DoubtApi) ----
    /** Seed "subjects": subject_id, coursecode, subject_name, subject_title, subject_icon, freesubject. */
    public final List<Map<String, String>> doubtSubjects = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();   // reporter, id, category, reason
    int nextDoubt = 1, nextAnswer = 1;

    public Answer answer(int id) {
        for (Answer a : answers) if (a.ansId == id) return a;
        return null;
    }
    public long answersTo(int doubtId) { return answers.stream().filter(a -> a.doubtId == doubtId).count(); }
    /** The subject's title in the course, or its name when the seed has no such subject. */
    public String subjectTitle(String course, String name) {
        for (Map<String, String> m : doubtSubjects)
            if (course.equals(m.get("coursecode")) && name.equals(m.get("subject_name"))) return m.getOrDefault("subject_title", name);
        return name;
    }

    // ---- plans and subscription ----
    public Sub subscription(User u) {
        Sub s = new Sub();
        if (u.banned) { s.type = "banned"; return s; }
        if (u.courseCode.isEmpty()) return s;
        LocalDate today = today();
        Purchase paid = null, free = null, past = null;
        for (Purchase p : purchases) {
            if (p.userId != u.id || !p.courseCode.equals(u.courseCode)) continue;
            LocalDate exp = LocalDate.parse(p.expiryDate);
            if (exp.isBefore(today)) { past = p; continue; }
            if (p.kind.equals("paid")) { if (paid == null || exp.isAfter(LocalDate.parse(paid.expiryDate))) paid = p; }
            else if (free == null || exp.isAfter(LocalDate.parse(free.expiryDate))) free = p;
        }
        Purchase active = paid != null ? paid : free;
        if (active != null) {
            s.type = paid != null ? "premium" : "trial";
            s.plan = active.planCode;
            s.remainingDays = (int) ChronoUnit.DAYS.between(today, LocalDate.parse(active.expiryDate));
            return s;
        }
        for (Order o : orders) {
            Plan p = planById(o.planId);
            if (o.userId == u.id && o.status.equals("cod_pending") && p != null && p.course_code.equals(u.courseCode)) {
                s.type = "ordered"; s.plan = p.plan_code; return s;
            }
        }
        if (past != null) { s.type = "expired"; s.plan = past.planCode; }
        return s;
    }
    public Plan planById(int id) {
        for (Plan p : plans) if (p.courseplanid == id) return p;
        return null;
    }
    public Purchase addPurchase(User u, Plan p, String kind, String paymentId) {
        Purchase pu = new Purchase();
        pu.ctid = nextCtid++;
        pu.userId = u.id; pu.planId = p.courseplanid; pu.courseCode = p.course_code; pu.planCode = p.plan_code;
        pu.purpose = p.plan_name; pu.paymentId = paymentId; pu.kind = kind;
        pu.paymentDate = today().toString();
        pu.expiryDate = today().plusDays(p.plan_period).toString();
        purchases.add(pu);
        return pu;
    }

    // ---- helpers ----
    public static LocalDate today() { return LocalDate.now(); }
    public static String random(int n) {
        String a = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(a.charAt(RND.nextInt(a.length())));
        return b.toString();
    }
    public static String urlEncode(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
    }
    /** Display text such as "5 minutes ago". */
    public static String ago(long t) {
        long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
        if (s < 60) return "just now";
        long[] div = {60, 3600, 86400, 86400 * 30L, 86400 * 365L};
        String[] unit = {"minute", "hour", "day", "month", "year"};
        int i = 0;
        while (i + 1 < div.length && s >= div[i + 1]) i++;
        long n = s / div[i];
        return n + " " + unit[i] + (n == 1 ? "" : "s") + " ago";
    }
}
