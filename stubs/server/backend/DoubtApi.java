// A small working replacement of the app's backend, for running and testing the app on this machine.
// DoubtApi: subjects (for the chips, unless another part serves them), the doubts feed and one's own
// doubts (pages of 10), posting, editing and deleting doubts and answers, answers of a doubt, likes
// and reports, and one's own answers. Questions and answers are kept as the app sends them
// (URL-encoded text); photos are kept and served back at /files/. Views, answer and like counts are
// derived from what is stored. An answer notifies the doubt's author ("answered") and the answerer
// ("answeredpoints").
package backend;

import backend.Server.Req;
import backend.Store.*;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

import static backend.Server.obj;

final class DoubtApi {
    private DoubtApi() { }

    static final int PAGE = 10;

    static void install(Server s) {
        Store st = s.store();
        if (!s.routed("subject")) s.get("subject", true, r -> subjects(st, r));
        s.post("doubtsfeed", true, r -> doubtPage(st, r, "doubtsfeed", false));
        s.post("doubts", true, r -> doubtPage(st, r, "doubts", true));
        s.post("addQuestion", true, r -> addQuestion(s, st, r));
        s.post("doubtsUpdate", true, r -> updateDoubt(s, st, r));
        s.post("doubtsDelete", true, r -> deleteDoubt(st, r));
        s.post("answers", true, r -> answers(st, r));
        s.post("checkanswered", true, r -> checkAnswered(st, r));
        s.post("addAnswer", true, r -> addAnswer(s, st, r));
        s.post("updateAnswer", true, r -> updateAnswer(s, st, r));
        s.post("deleteAnswer", true, r -> deleteAnswer(st, r));
        s.post("likeUnlike", true, r -> likeUnlike(st, r));
        s.post("report", true, r -> report(st, r));
        s.post("viewAnswers", true, r -> viewAnswers(st, r));
    }

    static Map<String, Object> common(String status, String message) { return AccountApi.common(status, message); }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    /** The app's URL-encoded text as plain text, for notification messages. */
    static String plain(String encoded) {
        try { return URLDecoder.decode(encoded, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return encoded; }
    }

    // ---- subjects ----
    static Object subjects(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : st.doubtSubjects)
            if (r.user.courseCode.equals(m.get("coursecode")))
                out.add(obj("subject_id", m.getOrDefault("subject_id", ""), "coursecode", m.getOrDefault("coursecode", ""),
                        "subject_name", m.getOrDefault("subject_name", ""), "subject_title", m.getOrDefault("subject_title", ""),
                        "subject_icon", r.url(m.getOrDefault("subject_icon", "")), "freesubject", m.getOrDefault("freesubject", "0")));
        return obj("status", "TRUE", "message", out.isEmpty() ? "No subjects found" : "Subjects", "subject", out);
    }

    // ---- pages ----
    /** A Laravel-style page of rows; ?page= (1-based, default 1) picks the page, 10 rows each. */
    static <T> Map<String, Object> page(Req r, String route, List<T> all, Function<T, Object> row) {
        int page = Math.max(1, r.has("page") ? num(r.p("page")) : 1);
        int last = Math.max(1, (all.size() + PAGE - 1) / PAGE), from = (page - 1) * PAGE;
        List<Object> data = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) data.add(row.apply(all.get(i)));
        String path = r.url("/api/" + route);
        return obj("status", "TRUE", "message", data.isEmpty() ? "No more records" : "Records", "current_page", page,
                "first_page_url", path + "?page=1", "from", data.isEmpty() ? 0 : from + 1, "last_page", last,
                "last_page_url", path + "?page=" + last, "next_page_url", page < last ? path + "?page=" + (page + 1) : "",
                "path", path, "total", all.size(), "data", data);
    }

    /** doubtsfeed: every doubt of the viewer's course; doubts (own): the viewer's doubts. Newest first. */
    static Object doubtPage(Store st, Req r, String route, boolean own) {
        String subject = r.p("subject").trim();
        List<Doubt> list = new ArrayList<>();
        for (Doubt d : st.doubts)
            if ((own ? d.userId == r.user.id : d.course_code.equals(r.user.courseCode))
                    && (subject.isEmpty() || d.subject_name.equals(subject))) list.add(d);
        Collections.reverse(list);
        Map<String, Object> page = page(r, route, list, d -> doubtRow(st, r, d));
        String msg = list.isEmpty() ? (own ? "You have not asked any doubts yet" : "No doubts yet") : "Doubts";
        return obj("status", "TRUE", "message", msg, "doubts", page, "notifications", List.of());
    }

    static Object doubtRow(Store st, Req r, Doubt d) {
        User u = st.users.get(d.userId);
        Sub sub = u == null ? new Sub() : st.subscription(u);
        return obj("doubtid", d.doubtid, "question", d.question, "user_id", String.valueOf(d.userId),
                "question_attachments", r.url(d.attachment), "date_created", time(d.createdAt), "doubt_time", Store.ago(d.createdAt),
                "views", String.valueOf(d.viewers.size()), "answers", String.valueOf(st.answersTo(d.doubtid)),
                "subject_title", st.subjectTitle(d.course_code, d.subject_name),
                "user", u == null ? List.of() : List.of(obj("name", u.name, "verified", u.verified, "profile_pic", r.url(u.profilePic))),
                "payment", obj("payment_type", sub.type, "payment_plan", sub.plan));
    }

    /** The refusal of a doubt or answer form whose text is empty or whose photo has no bytes; null when it is fine. */
    static Object refusal(Req r, String text, String photo) {
        if (plain(r.p(text)).trim().isEmpty()) return common("FALSE", "The " + text + " field is required.");
        Server.Upload up = r.files.get(photo);
        if (up != null && up.bytes.length == 0) return common("FALSE", "The attachment is empty.");
        return null;
    }

    // ---- doubts ----
    /** Form (subject, question, course_code) or multipart with a "question_attachments" file. */
    static Object addQuestion(Server s, Store st, Req r) {
        String subject = r.p("subject").trim(), question = r.p("question"), course = r.p("course_code").trim();
        if (subject.isEmpty()) return common("FALSE", "The subject field is required.");
        Object refused = refusal(r, "question", "question_attachments");
        if (refused != null) return refused;
        Server.Upload up = r.files.get("question_attachments");
        Doubt d = new Doubt();
        d.doubtid = st.nextDoubt++;
        d.userId = r.user.id;
        d.course_code = course.isEmpty() ? r.user.courseCode : course;
        d.subject_name = subject;
        d.question = question;
        if (up != null) d.attachment = s.saveUpload(up, "doubt" + d.doubtid);
        st.doubts.add(d);
        return common("TRUE", "Your doubt has been posted");
    }

    /** Form (doubtId, doubt) or multipart with an "attachment" file; without a file the photo is kept. */
    static Object updateDoubt(Server s, Store st, Req r) {
        Doubt d = st.doubt(num(r.p("doubtId")));
        if (d == null || d.userId != r.user.id) return common("FALSE", "Doubt not found");
        Object refused = refusal(r, "doubt", "attachment");
        if (refused != null) return refused;
        Server.Upload up = r.files.get("attachment");
        d.question = r.p("doubt");
        if (up != null) d.attachment = s.saveUpload(up, "doubt" + d.doubtid);
        return common("TRUE", "Doubt updated successfully");
    }

    static Object deleteDoubt(Store st, Req r) {
        Doubt d = st.doubt(num(r.p("doubtId")));
        if (d == null || d.userId != r.user.id) return common("FALSE", "Doubt not found");
        st.doubts.remove(d);
        st.answers.removeIf(a -> a.doubtId == d.doubtid);
        return common("TRUE", "Doubt deleted successfully");
    }

    // ---- answers ----
    /** The doubt's answers, oldest first; a viewer other than the author counts as a view. */
    static Object answers(Store st, Req r) {
        Doubt d = st.doubt(num(r.p("doubtId")));
        if (d == null) return obj("status", "FALSE", "message", "Doubt not found", "answers", List.of());
        if (d.userId != r.user.id) d.viewers.add(r.user.id);
        List<Object> out = new ArrayList<>();
        for (Answer a : st.answers) {
            if (a.doubtId != d.doubtid) continue;
            User u = st.users.get(a.userId);
            out.add(obj("ansdoubtid", String.valueOf(a.ansId), "answer", a.answer, "likes", String.valueOf(a.likes.size()),
                    "user_id", String.valueOf(a.userId), "doubt_id", String.valueOf(a.doubtId), "date_created", time(a.createdAt),
                    "answer_attachments", r.url(a.attachment), "name", u == null ? "" : u.name,
                    "profile_pic", u == null ? "" : r.url(u.profilePic), "liked", a.likes.contains(r.user.id) ? "1" : "0",
                    "answer_time", Store.ago(a.createdAt), "verified", u == null ? "0" : u.verified,
                    "payment_type", u == null ? "" : st.subscription(u).type));
        }
        return obj("status", "TRUE", "message", out.isEmpty() ? "No answers yet" : "Answers", "answers", out);
    }

    static Answer mine(Store st, Req r, int doubtId) {
        for (Answer a : st.answers) if (a.doubtId == doubtId && a.userId == r.user.id) return a;
        return null;
    }

    static Object checkAnswered(Store st, Req r) {
        Doubt d = st.doubt(num(r.p("doubtId")));
        if (d == null) return common("FALSE", "Doubt not found");
        return common("TRUE", mine(st, r, d.doubtid) != null ? "answered" : "not answered");
    }

    /** Form (doubtId, answer) or multipart with an "attachment" file. One answer per user, not on one's own doubt. */
    static Object addAnswer(Server s, Store st, Req r) {
        Doubt d = st.doubt(num(r.p("doubtId")));
        if (d == null) return common("FALSE", "Doubt not found");
        if (d.userId == r.user.id) return common("FALSE", "You cannot answer your own doubt");
        if (mine(st, r, d.doubtid) != null) return common("FALSE", "You have already answered this doubt");
        Object refused = refusal(r, "answer", "attachment");
        if (refused != null) return refused;
        Server.Upload up = r.files.get("attachment");
        Answer a = new Answer();
        a.ansId = st.nextAnswer++;
        a.doubtId = d.doubtid;
        a.userId = r.user.id;
        a.answer = r.p("answer");
        if (up != null) a.attachment = s.saveUpload(up, "answer" + a.ansId);
        st.answers.add(a);
        // The app links the name and the decoded question inside the message, so both appear in it.
        String q = plain(d.question);
        st.notify(d.userId, r.user.id, "answered", d.doubtid, r.user.name + " answered your doubt " + q);
        st.notify(r.user.id, r.user.id, "answeredpoints", d.doubtid, "You answered the doubt " + q);
        return common("TRUE", "Your answer has been posted");
    }

    /** Form (doubt_id, ansId, answer, doubteduser_id) or multipart with an "attachment" file; without a file the photo is kept. */
    static Object updateAnswer(Server s, Store st, Req r) {
        Answer a = st.answer(num(r.p("ansId")));
        if (a == null || a.userId != r.user.id) return common("FALSE", "Answer not found");
        Object refused = refusal(r, "answer", "attachment");
        if (refused != null) return refused;
        Server.Upload up = r.files.get("attachment");
        a.answer = r.p("answer");
        if (up != null) a.attachment = s.saveUpload(up, "answer" + a.ansId);
        return common("TRUE", "Answer updated successfully");
    }

    static Object deleteAnswer(Store st, Req r) {
        Answer a = st.answer(num(r.p("ansId")));
        if (a == null || a.userId != r.user.id) return common("FALSE", "Answer not found");
        st.answers.remove(a);
        return common("TRUE", "Answer deleted successfully");
    }

    /** id (the viewer's own id), ansId, action like/unlike; total_like is the new count. */
    static Object likeUnlike(Store st, Req r) {
        Answer a = st.answer(num(r.p("ansId")));
        if (a == null) return common("FALSE", "Answer not found");
        String action = r.p("action").trim();
        if (action.equals("like")) a.likes.add(r.user.id);
        else if (action.equals("unlike")) a.likes.remove(r.user.id);
        else return common("FALSE", "Unknown action");
        return obj("status", "TRUE", "total_like", String.valueOf(a.likes.size()),
                "message", action.equals("like") ? "You liked this answer" : "You unliked this answer");
    }

    /** id (a doubt's or an answer's), reason, category question/answer. */
    static Object report(Store st, Req r) {
        String category = r.p("category").trim(), reason = r.p("reason").trim();
        int id = num(r.p("id"));
        boolean found = category.equals("question") ? st.doubt(id) != null : category.equals("answer") && st.answer(id) != null;
        if (!found) return common("FALSE", category.equals("answer") ? "Answer not found" : "Doubt not found");
        if (reason.isEmpty()) return common("FALSE", "Choose a reason");
        Map<String, String> rep = new LinkedHashMap<>();
        rep.put("reporter", String.valueOf(r.user.id));
        rep.put("id", String.valueOf(id));
        rep.put("category", category);
        rep.put("reason", reason);
        st.reports.add(rep);
        System.out.println("REPORT " + rep);
        return common("TRUE", "Thank you, your report has been sent");
    }

    /** The viewer's answers with their doubts (author, text, photo, counts), newest first, filtered by the doubt's subject. */
    static Object viewAnswers(Store st, Req r) {
        String subject = r.p("subject").trim();
        List<Answer> list = new ArrayList<>();
        for (Answer a : st.answers) {
            Doubt d = st.doubt(a.doubtId);
            if (a.userId == r.user.id && d != null && (subject.isEmpty() || d.subject_name.equals(subject))) list.add(a);
        }
        Collections.reverse(list);
        Map<String, Object> page = page(r, "viewAnswers", list, a -> {
            Doubt d = st.doubt(a.doubtId);
            User u = st.users.get(d.userId);
            return obj("answer_id", String.valueOf(a.ansId), "useranswer", a.answer, "answerlikes", String.valueOf(a.likes.size()),
                    "answerattachment", r.url(a.attachment), "answerdate", time(a.createdAt), "doubtid", String.valueOf(d.doubtid),
                    "question", d.question, "user_id", String.valueOf(d.userId), "question_attachments", r.url(d.attachment),
                    "answer", a.answer, "answer_files", r.url(a.attachment), "subject", st.subjectTitle(d.course_code, d.subject_name),
                    "date_created", time(d.createdAt), "video", "", "status", "1", "course_code", d.course_code, "chapter_no", "",
                    "name", u == null ? "" : u.name, "profile_pic", u == null ? "" : r.url(u.profilePic),
                    "views", String.valueOf(d.viewers.size()), "answers", String.valueOf(st.answersTo(d.doubtid)),
                    "notif_time", Store.ago(d.createdAt), "verified", u == null ? "0" : u.verified,
                    "payment_type", u == null ? "" : st.subscription(u).type);
        });
        return obj("status", "TRUE", "message", list.isEmpty() ? "You have not answered any doubts yet" : "Answers",
                "userAnswers", page, "answers", List.of());
    }
}
