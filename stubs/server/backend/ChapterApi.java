// A small working replacement of the app's backend, for running and testing the app on this machine.
// ChapterApi: subjects and chapters of the user's course, a chapter's videos, revision videos,
// notes, question bank and textbook exercises, and previous years' question papers.
// Media paths in the seed ("/media/<name>") are answered as absolute URLs of this server.
package backend;

import backend.Server.Req;
import backend.Store.*;

import java.util.*;

import static backend.Server.obj;

final class ChapterApi {
    private ChapterApi() { }

    static void install(Server s) {
        Store st = s.store();
        s.get("subject", true, r -> subjects(st, r));
        s.get("chapter", true, r -> chapters(st, r));
        s.post("videos", true, r -> videos(st, r));
        s.post("revisionVideos", true, r -> revisionVideos(st, r));
        s.post("coursematerial", true, r -> notes(st, r));
        s.post("questionbank", true, r -> questionBank(st, r));
        s.post("getQuestion", true, r -> exerciseQuestions(st, r));
        s.post("textualquestion", true, r -> exercises(st, r));
        s.post("questionyear", true, r -> years(st, r));
        s.post("questionpaper", true, r -> papers(st, r));
    }

    static Map<String, Object> status(String status, String message) { return Server.status(status, message); }

    static List<Subject> subjectsOf(Store st, String course) {
        List<Subject> l = new ArrayList<>();
        for (Subject x : st.subjects) if (x.coursecode.equals(course)) l.add(x);
        return l;
    }

    /** HTML with src="/media/..." images made absolute for this request's host. */
    static String html(Req r, String h) { return h.replace("src=\"/", "src=\"http://" + r.host + "/"); }

    static Object subjects(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (Subject x : subjectsOf(st, r.user.courseCode))
            out.add(obj("subject_id", String.valueOf(x.subject_id), "coursecode", x.coursecode, "subject_name", x.subject_name,
                    "subject_title", x.subject_title, "subject_icon", r.url(x.subject_icon), "freesubject", x.freesubject));
        Map<String, Object> m = status(out.isEmpty() ? "FALSE" : "TRUE", out.isEmpty() ? "No subjects for your class yet" : "Subjects");
        m.put("subject", out);
        return m;
    }

    static Object chapters(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (Subject x : subjectsOf(st, r.user.courseCode)) {
            List<Object> cs = new ArrayList<>();
            for (Chapter c : x.chapters)
                cs.add(obj("chapter_id", c.chapter_id, "chapter_name", c.chapter_name, "embed_code", c.embed_code,
                        "chapter_no", c.chapter_no, "subject", x.subject_name, "coursecode", x.coursecode,
                        "chapter_icon", r.url(c.chapter_icon)));
            out.add(obj("subject_id", x.subject_id, "coursecode", x.coursecode, "subject_name", x.subject_name,
                    "subject_title", x.subject_title, "chapters", cs));
        }
        Map<String, Object> m = status("TRUE", out.isEmpty() ? "No chapters for your class yet" : "Chapters");
        m.put("chapters", out);
        return m;
    }

    static List<Object> videoRows(Req r, List<Video> vs) {
        List<Object> out = new ArrayList<>();
        for (Video v : vs)
            out.add(obj("id", v.id, "video_no", v.video_no, "videofile", r.url(v.videofile), "duration", v.duration,
                    "title", v.title, "thumbnail", r.url(v.thumbnail), "video_id", v.video_id, "date_created", v.date_created,
                    "visible", v.visible, "content_type", v.content_type, "videosrc", r.url(v.videosrc),
                    "topic_id", v.topic_id, "problem", v.problem));
        return out;
    }

    /** The chapter's classes (the seed's "classes", as clazzone rows), earliest first: revision ones or the others. */
    static List<Object> classRows(Store st, Req r, String subject, Chapter c, boolean revision) {
        List<Clazz> l = new ArrayList<>();
        for (Clazz x : st.classes)
            if (x.course_code.equals(r.user.courseCode) && x.subject_name.equals(subject) && x.chapter_no.equals(c.chapter_no)
                    && x.revision == revision) l.add(x);
        l.sort(Comparator.comparing((Clazz x) -> x.start).thenComparingInt(x -> x.minicouschedid));
        List<Object> out = new ArrayList<>();
        for (Clazz x : l) out.add(ContentApi.clazzone(st, r, x));
        return out;
    }

    static Object videos(Store st, Req r) {
        Chapter c = st.chapter(r.user.courseCode, r.p("subject"), r.p("chapter"));
        Map<String, Object> m = status(c == null ? "FALSE" : "TRUE", c == null ? "Chapter not found" : "Videos");
        m.put("liveclass", new ArrayList<>());
        m.put("liveclasses", c == null ? new ArrayList<>() : classRows(st, r, r.p("subject"), c, false));
        m.put("verticalVideos", c == null ? new ArrayList<>() : videoRows(r, c.verticalVideos));
        m.put("landscapeVideos", c == null ? new ArrayList<>() : videoRows(r, c.landscapeVideos));
        return m;
    }

    static Object revisionVideos(Store st, Req r) {
        Chapter c = st.chapter(r.user.courseCode, r.p("subject"), r.p("chapter"));
        List<Object> out = c == null ? new ArrayList<>() : classRows(st, r, r.p("subject"), c, true);
        Map<String, Object> m = status("TRUE", c == null ? "Chapter not found" : out.isEmpty() ? "No revision videos yet" : "Revision videos");
        m.put("revisionVideos", out);
        return m;
    }

    static Object notes(Store st, Req r) {
        Chapter c = st.chapter(r.user.courseCode, r.p("subject"), r.p("chapter"));
        List<Object> out = new ArrayList<>();
        if (c != null) for (int i = 0; i < c.notes.size(); i++) out.add(obj("id", i + 1, "material_pic", r.url(c.notes.get(i))));
        Map<String, Object> m = status("TRUE", c == null ? "Chapter not found" : out.isEmpty() ? "No notes yet" : "Notes");
        m.put("courseMaterial", out);
        return m;
    }

    static List<Object> questionRows(Req r, List<Question> qs) {
        List<Object> out = new ArrayList<>();
        for (Question q : qs)
            out.add(obj("qnid", q.qnid, "qn_no", q.qn_no, "qn_title", html(r, q.qn_title), "answer", html(r, q.answer)));
        return out;
    }

    static Map<String, Object> bank(String message, List<Object> qb, List<Object> textual) {
        Map<String, Object> m = status("TRUE", message);
        m.put("totalQuestions", String.valueOf(qb.size() + textual.size()));
        m.put("QB", qb);
        m.put("textualQuestions", textual);
        return m;
    }

    static Object questionBank(Store st, Req r) {
        Chapter c = st.chapter(r.p("course_code"), r.p("subject"), r.p("chapter_no"));
        List<Object> qb = c == null ? new ArrayList<>() : questionRows(r, c.questionBank);
        return bank(c == null ? "Chapter not found" : qb.isEmpty() ? "No questions in this chapter yet" : "Question bank", qb, new ArrayList<>());
    }

    static Object exerciseQuestions(Store st, Req r) {
        Chapter c = st.chapter(r.p("course_code"), r.p("subject"), r.p("chapter_no"));
        Exercise e = null;
        if (c != null) for (Exercise x : c.exercises) if (x.qgid.equals(r.p("groupId").trim())) e = x;
        List<Object> qs = e == null ? new ArrayList<>() : questionRows(r, e.questions);
        return bank(e == null ? "Exercise not found" : qs.isEmpty() ? "No questions in this exercise yet" : e.titleqg, new ArrayList<>(), qs);
    }

    static Object exercises(Store st, Req r) {
        Chapter c = st.chapter(r.p("course_code"), r.p("subject"), r.p("chapter_no"));
        List<Object> out = new ArrayList<>();
        if (c != null) for (Exercise e : c.exercises)
            out.add(obj("qgid", e.qgid, "titleqg", e.titleqg, "COUNT", String.valueOf(e.questions.size())));
        Map<String, Object> m = status("TRUE", c == null ? "Chapter not found" : out.isEmpty() ? "No exercises yet" : "Exercises");
        m.put("textualQuestions", out);
        return m;
    }

    static List<QuestionPaper> papersOf(Store st, Req r) {
        List<QuestionPaper> l = new ArrayList<>();
        for (QuestionPaper q : st.questionPapers)
            if (q.coursecode.equals(r.p("course_code")) && q.subject.equals(r.p("subject"))) l.add(q);
        l.sort(Comparator.comparing((QuestionPaper q) -> q.qpyear).reversed().thenComparingInt(q -> q.qpid));
        return l;
    }

    static Object years(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (QuestionPaper q : papersOf(st, r)) if (seen.add(q.qpyear)) out.add(obj("qpyear", q.qpyear));
        Map<String, Object> m = status("TRUE", out.isEmpty() ? "No question papers yet" : "Years");
        m.put("questionPaper", out);
        return m;
    }

    static Object papers(Store st, Req r) {
        String year = r.p("year").trim();
        List<Object> out = new ArrayList<>();
        for (QuestionPaper q : papersOf(st, r))
            if (year.isEmpty() || q.qpyear.equals(year))
                out.add(obj("qpid", q.qpid, "qptitle", q.qptitle, "qpfile", r.url(q.qpfile)));
        Map<String, Object> m = status("TRUE", out.isEmpty() ? "No question papers found" : "Question papers");
        m.put("questionPaper", out);
        return m;
    }
}
