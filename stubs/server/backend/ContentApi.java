// A small working replacement of the app's backend, for running and testing the app on this machine.
// ContentApi: the class a user opens to watch (liveclass), the attendance the watch screen reports
// (addAttendance) and the rating of the class's teacher (feedback). Class times come from the seed
// as minutes from the server's start, so one class is live, one upcoming and one past.
package backend;

import backend.Server.Req;
import backend.Store.*;

import java.time.format.DateTimeFormatter;
import java.util.*;

import static backend.Server.obj;

final class ContentApi {
    private ContentApi() { }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    static void install(Server s) {
        Store st = s.store();
        s.post("liveclass", true, r -> liveclass(st, r));
        s.post("addAttendance", true, r -> addAttendance(st, r));
        s.post("feedback", true, r -> feedback(st, r));
    }

    /** clazzone: a class row as the chapter and classroom screens read it. */
    static Map<String, Object> clazzone(Store st, Req r, Clazz c) {
        return obj("minicouschedid", c.minicouschedid, "day_no", c.day_no,
                "schedule_date", c.start.format(DATE), "class_pic", r.url(c.class_pic), "class_video", r.url(c.class_video),
                "schedule_time", c.start.format(TIME), "class_title", c.class_title, "class_notes", r.url(c.class_notes),
                "content_type", c.content_type, "upsource", c.upsource,
                "teacher_id", c.teacher_id == 0 ? "" : String.valueOf(c.teacher_id), "test_id", c.test_id,
                "feeback", st.feedback(r.user.id, c.minicouschedid) != null ? "yes" : "no");
    }

    /** clazzModel with the class in liveclass[0]; the other lists are empty. */
    static Object liveclass(Store st, Req r) {
        Clazz c = st.clazz(r.p("video_id"));
        List<Object> one = new ArrayList<>();
        if (c != null) one.add(clazzone(st, r, c));
        Map<String, Object> m = Server.status(c == null ? "FALSE" : "TRUE", c == null ? "Class not found" : "Class");
        m.put("liveclass", one);
        m.put("liveclasses", new ArrayList<>());
        m.put("verticalVideos", new ArrayList<>());
        m.put("landscapeVideos", new ArrayList<>());
        return m;
    }

    /** Keeps the best share watched per user and class; 40 percent or more marks attendance. */
    static Object addAttendance(Store st, Req r) {
        Clazz c = st.clazz(r.p("video_id"));
        if (c == null) return AccountApi.common("FALSE", "Class not found");
        int percent;
        try { percent = Integer.parseInt(r.p("watch_time").trim()); }
        catch (NumberFormatException e) { return AccountApi.common("FALSE", "Invalid watch time"); }
        Attendance a = st.attendance(r.user.id, c.minicouschedid);
        if (a == null) {
            a = new Attendance();
            a.userId = r.user.id;
            a.classId = c.minicouschedid;
            st.attendance.add(a);
        }
        a.reports++;
        a.watchType = r.p("watch_type");
        a.courseCode = r.p("course_code");
        a.maxPercent = Math.max(a.maxPercent, percent);
        if (percent >= 40) a.marked = true;
        return AccountApi.common("TRUE", percent >= 40 ? "Attendance marked" : "Attendance not marked");
    }

    /** One rating (0.5 to 5) per user and class, for the class's own teacher. */
    static Object feedback(Store st, Req r) {
        Clazz c = st.clazz(r.p("video_id"));
        if (c == null) return AccountApi.common("FALSE", "Class not found");
        if (c.teacher_id == 0 || !String.valueOf(c.teacher_id).equals(r.p("teacher_id").trim()))
            return AccountApi.common("FALSE", "Teacher not found");
        double rating;
        try { rating = Double.parseDouble(r.p("rating")); } catch (NumberFormatException e) { rating = 0; }
        if (rating <= 0 || rating > 5) return AccountApi.common("FALSE", "Give a rating");
        if (st.feedback(r.user.id, c.minicouschedid) != null) return AccountApi.common("FALSE", "Feedback already given");
        Feedback f = new Feedback();
        f.userId = r.user.id;
        f.classId = c.minicouschedid;
        f.teacherId = c.teacher_id;
        f.text = r.p("feedback");
        f.rating = r.p("rating");
        st.feedback.add(f);
        return AccountApi.common("TRUE", "Thank you for your feedback");
    }
}
