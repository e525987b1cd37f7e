// A small working replacement of the app's backend, for running and testing the app on this machine.
// ProgressApi: the Progress tab's figures, computed from what the server has stored, per subject of
// the course (seed "subjects"): showAttendance from the attendance addAttendance marked, examreport
// from the class tests' results submitexam stored. Only the classes held so far count (those whose
// start time has passed; not the revision videos, which the chapter screens list apart), and with
// them their tests.
package backend;

import backend.Server.Req;
import backend.Store.*;

import java.time.LocalDateTime;
import java.util.*;

import static backend.Server.obj;

final class ProgressApi {
    private ProgressApi() { }

    static void install(Server s) {
        Store st = s.store();
        s.post("showAttendance", true, r -> showAttendance(st, r));
        s.post("examreport", true, r -> examReport(st, r));
    }

    /** The course's subjects in seed order (subject_name, subject_title). */
    static List<Map<String, String>> subjects(Store st, String course) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : st.doubtSubjects) if (course.equals(m.get("coursecode"))) l.add(m);
        return l;
    }

    /** The classes of the course and subject held so far (revision videos aside). */
    static List<Clazz> held(Store st, String course, String subject) {
        LocalDateTime now = LocalDateTime.now();
        List<Clazz> l = new ArrayList<>();
        for (Clazz c : st.classes)
            if (c.course_code.equals(course) && c.subject_name.equals(subject) && !c.revision && !c.start.isAfter(now)) l.add(c);
        return l;
    }

    /** part of whole in percent, to two places; 0 when whole is 0. */
    static double percent(double part, double whole) {
        return whole <= 0 ? 0 : Math.round(part * 10000.0 / whole) / 100.0;
    }

    static String attendanceRemark(int attended, int held) {
        if (held == 0) return "No classes yet";
        if (attended == 0) return "No classes attended yet";
        double p = percent(attended, held);
        if (p >= 75) return "Excellent attendance";
        if (p >= 50) return "Good: attend every class";
        return "Low attendance: attend more classes";
    }

    /**
     * Attendance (field course_code): per subject the classes held (subjectAttendance) and those the
     * user's attendance was marked for (userAttendence), and the totals over the course. The app puts
     * its own "All" chip before the subjects, so there is no such row here.
     */
    static Object showAttendance(Store st, Req r) {
        String course = r.p("course_code");
        List<Object> rows = new ArrayList<>();
        int total = 0, attended = 0;
        for (Map<String, String> s : subjects(st, course)) {
            int held = 0, present = 0;
            for (Clazz c : held(st, course, s.get("subject_name"))) {
                held++;
                Attendance a = st.attendance(r.user.id, c.minicouschedid);
                if (a != null && a.marked) present++;
            }
            total += held;
            attended += present;
            rows.add(obj("coursecode", course, "remark", attendanceRemark(present, held),
                    "subject_name", s.get("subject_name"), "subject_title", s.get("subject_title"),
                    "subjectAttendance", held, "userAttendence", present, "subjectPercentage", percent(present, held)));
        }
        Map<String, Object> m = Server.status("TRUE", "Attendance");
        m.put("userAttendancePercent", percent(attended, total));
        m.put("totalAttendance", total);
        m.put("userAttendance", attended);
        m.put("remark", attendanceRemark(attended, total));
        m.put("attendance", rows);
        return m;
    }

    /**
     * Exam report (field course_code): per subject the tests of the classes held (examcount), those the
     * user submitted (attendedcount), the marks obtained in them (obtainedscore, one per correct answer)
     * out of their questions (totalscore) and that share in percent (avgperformance); overall the same
     * totals (totalexam, userexam, userscore out of totalscore, overallperformance) and the average
     * marks per test taken (avgscore). As with attendance, the app adds the "All" chip itself.
     */
    static Object examReport(Store st, Req r) {
        String course = r.p("course_code");
        List<Object> rows = new ArrayList<>();
        int exams = 0, taken = 0;
        double marks = 0, outOf = 0;
        for (Map<String, String> s : subjects(st, course)) {
            int count = 0, attended = 0;
            double obtained = 0, total = 0;
            for (Clazz c : held(st, course, s.get("subject_name"))) {
                Exam x = c.test_id.isEmpty() ? null : st.exam(c.test_id);
                if (x == null) continue;
                count++;
                ExamResult res = st.examResult(r.user.id, x.test_id);
                if (res == null) continue;
                attended++;
                obtained += res.score;
                total += res.total;
            }
            exams += count;
            taken += attended;
            marks += obtained;
            outOf += total;
            rows.add(obj("examcount", count, "obtainedscore", obtained, "totalscore", total, "coursecode", course,
                    "subject_name", s.get("subject_name"), "subject_title", s.get("subject_title"),
                    "avgperformance", percent(obtained, total), "attendedcount", attended));
        }
        Map<String, Object> m = Server.status("TRUE", "Exam report");
        m.put("totalscore", outOf);
        m.put("userscore", marks);
        m.put("overallperformance", percent(marks, outOf));
        m.put("avgscore", taken == 0 ? 0.0 : Math.round(marks * 100.0 / taken) / 100.0);
        m.put("totalexam", exams);
        m.put("userexam", taken);
        m.put("result", rows);
        return m;
    }
}
