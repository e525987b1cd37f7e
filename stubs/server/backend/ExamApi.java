// A small working replacement of the app's backend, for running and testing the app on this machine.
// ExamApi: the class tests (seed "exams", keyed by the class whose Exam tab offers them): exam,
// startexam, submitexam and viewsolutions. submitexam grades the answers it is sent against the
// stored correct answers (never against the true_ans the app posts back) and stores one result per
// user and exam; a second attempt is refused, and the exam then answers FALSE so the tab offers
// the solutions.
package backend;

import backend.Server.Req;
import backend.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static backend.Server.obj;

final class ExamApi {
    private ExamApi() { }

    static void install(Server s) {
        Store st = s.store();
        s.post("exam", true, r -> exam(st, r));
        s.post("startexam", true, r -> startExam(st, r));
        s.post("submitexam", true, r -> submitExam(st, r));
        s.post("viewsolutions", true, r -> viewSolutions(st, r));
    }

    static Map<String, Object> status(String status, String message) { return Server.status(status, message); }

    /** examResponse: TRUE with the exam card's fields while not taken; FALSE (and test_name) once a result exists. */
    static Object exam(Store st, Req r) {
        Exam x = st.exam(r.p("testId"));
        if (x == null) {
            Map<String, Object> m = status("TRUE", "No Exam Found");
            m.put("test_name", "");
            m.put("exam", null);    // the app shows "No Exam Found"
            return m;
        }
        if (st.examResult(r.user.id, x.test_id) != null) {
            Map<String, Object> m = status("FALSE", "You have already attempted this exam. Tap to view the solutions.");
            m.put("test_name", x.test_name);
            return m;
        }
        Map<String, Object> m = status("TRUE", "Exam");
        m.put("test_name", x.test_name);
        m.put("exam", obj("test_id", x.test_id, "test_name", x.test_name, "test_no", x.test_no,
                "total_que", String.valueOf(x.questions.size()), "chapterno", x.chapterno,
                "test_time", x.test_time, "qpyear", x.qpyear));
        return m;
    }

    /** examData: the questions with user_anser as given (startexam: ""; viewsolutions: the stored answer). */
    static Map<String, Object> questions(String status, String message, Exam x, ExamResult res) {
        List<Object> qs = new ArrayList<>();
        for (ExamQuestion q : x.questions) {
            String ua = res == null ? "" : res.answers.getOrDefault(q.que_id, "");
            qs.add(obj("que_id", q.que_id, "que_desc", q.que_desc, "ans1", q.ans1, "ans2", q.ans2, "ans3", q.ans3,
                    "ans4", q.ans4, "true_ans", q.true_ans, "user_anser", ua));
        }
        Map<String, Object> m = status(status, message);
        m.put("questions", qs);
        return m;
    }

    static Object startExam(Store st, Req r) {
        Exam x = st.exam(r.p("testId"));
        if (x == null) return questions("FALSE", "Exam not found", new Exam(), null);
        if (st.examResult(r.user.id, x.test_id) != null)
            return questions("FALSE", "You have already attempted this exam", new Exam(), null);
        return questions("TRUE", "Exam started", x, null);
    }

    static Object viewSolutions(Store st, Req r) {
        Exam x = st.exam(r.p("testId"));
        if (x == null) return questions("FALSE", "Exam not found", new Exam(), null);
        ExamResult res = st.examResult(r.user.id, x.test_id);
        if (res == null) return questions("FALSE", "Attempt the exam to see the solutions", new Exam(), null);
        return questions("TRUE", "Solutions", x, res);
    }

    /** examsubmitModel, every key a string. */
    static Map<String, Object> submitReply(String status, String message, ExamResult res) {
        boolean ok = res != null;
        return obj("score", ok ? String.valueOf(res.score) : "", "totalQuestions", ok ? String.valueOf(res.total) : "",
                "grade", ok ? res.grade : "", "notes", ok ? res.notes : "",
                "correctAnswers", ok ? String.valueOf(res.correct) : "", "wrongAnswers", ok ? String.valueOf(res.wrong) : "",
                "skipped", ok ? String.valueOf(res.skipped) : "", "status", status, "message", message);
    }

    /** Fields test_id, user_id and exam: a JSON array of the answered questions [{user_answer, question_id, true_ans}]. */
    static Object submitExam(Store st, Req r) {
        Exam x = st.exam(r.p("test_id"));
        if (x == null) return submitReply("FALSE", "Exam not found", null);
        if (st.examResult(r.user.id, x.test_id) != null)
            return submitReply("FALSE", "You have already attempted this exam", null);
        JsonArray sent;
        try {
            JsonElement el = Server.GSON.fromJson(r.p("exam").isEmpty() ? "[]" : r.p("exam"), JsonElement.class);
            sent = el != null && el.isJsonArray() ? el.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            sent = null;
        }
        if (sent == null) return submitReply("FALSE", "Invalid answers", null);
        Map<String, ExamQuestion> byId = new HashMap<>();
        for (ExamQuestion q : x.questions) byId.put(q.que_id, q);
        ExamResult res = new ExamResult();
        res.userId = r.user.id;
        res.testId = x.test_id;
        res.courseCode = x.course_code;
        res.subjectName = x.subject_name;
        for (JsonElement e : sent) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject();
            String qid = str(a, "question_id"), ans = str(a, "user_answer");
            if (byId.containsKey(qid) && ans.matches("[1-4]")) res.answers.put(qid, ans);
        }
        res.total = x.questions.size();
        for (ExamQuestion q : x.questions) {
            String ans = res.answers.get(q.que_id);
            if (ans == null) res.skipped++;
            else if (ans.equals(q.true_ans)) res.correct++;
            else res.wrong++;
        }
        res.score = res.correct;
        grade(res);
        st.examResults.add(res);
        return submitReply("TRUE", "Exam submitted", res);
    }

    static String str(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
    }

    static void grade(ExamResult res) {
        int pct = res.total == 0 ? 0 : res.correct * 100 / res.total;
        String[][] scale = {
                {"90", "A+", "Excellent! Keep it up."},
                {"80", "A", "Very good. A little more practice for full marks."},
                {"70", "B+", "Good. Revise the questions you missed."},
                {"60", "B", "Fair. Go through the class notes once more."},
                {"50", "C+", "Average. Watch the class again and retry the practice questions."},
                {"40", "C", "Below average. Revise the chapter carefully."},
                {"0", "D", "Needs improvement. Watch the class again and clear your doubts."}};
        for (String[] g : scale)
            if (pct >= Integer.parseInt(g[0])) { res.grade = g[1]; res.notes = g[2]; return; }
    }
}
