// A small working replacement of the app's backend, for running and testing the app on this machine.
// ClassroomApi: the Classroom tab's lists of the user's course: today's classes (started today, or
// in progress), the upcoming ones (not yet started), the recent ones (ended, newest first), each
// placed by its start time against the server's clock, and the teachers of the course's classes.
package backend;

import backend.Server.Req;
import backend.Store.*;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static backend.Server.obj;

final class ClassroomApi {
    private ClassroomApi() { }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void install(Server s) {
        Store st = s.store();
        s.get("classToday", true, r -> {
            LocalDateTime now = now();
            return live(st, r, now, c -> c.start.toLocalDate().equals(now.toLocalDate())
                    || (!c.start.isAfter(now) && c.end().isAfter(now)), Comparator.comparing(c -> c.start));
        });
        s.get("classUpcoming", true, r -> {
            LocalDateTime now = now();
            return live(st, r, now, c -> c.start.isAfter(now), Comparator.comparing(c -> c.start));
        });
        s.get("classRecent", true, r -> {
            LocalDateTime now = now();
            return live(st, r, now, c -> !c.end().isAfter(now), Comparator.comparing((Clazz c) -> c.start).reversed());
        });
        s.get("teachers", true, r -> teachers(st, r));
    }

    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    /** The scheduled (not revision) classes of the user's course. */
    static List<Clazz> courseClasses(Store st, User u) {
        List<Clazz> l = new ArrayList<>();
        for (Clazz c : st.classes) if (!c.revision && c.course_code.equals(u.courseCode)) l.add(c);
        return l;
    }

    /** liveclassModel: the chosen classes as the Classroom tab's rows. */
    static Object live(Store st, Req r, LocalDateTime now, java.util.function.Predicate<Clazz> which, Comparator<Clazz> order) {
        List<Clazz> chosen = new ArrayList<>();
        for (Clazz c : courseClasses(st, r.user)) if (which.test(c)) chosen.add(c);
        chosen.sort(order);
        List<Object> rows = new ArrayList<>();
        for (Clazz c : chosen) {
            User t = c.teacher_id == 0 ? null : st.users.get(c.teacher_id);
            rows.add(obj("minicouschedid", c.minicouschedid, "day_no", c.day_no, "chapter_no", c.chapter_no,
                    "schedule_date", c.start.format(ContentApi.DATE), "class_title", c.class_title, "subject", c.subject_name,
                    "schedule_time", c.start.format(ContentApi.TIME),
                    "teacher_id", t == null ? "" : String.valueOf(t.id), "name", t == null ? "" : t.name,
                    "standing_pic", t == null ? "" : r.url(t.profilePic), "current_time", now.format(STAMP),
                    "description", c.description, "endTime", c.end().format(STAMP)));
        }
        Map<String, Object> m = Server.status("TRUE", rows.isEmpty() ? "No classes" : "Classes");
        m.put("liveclass", rows);
        return m;
    }

    /** teacherModel: the teachers of the course's classes, each a user the profile screens resolve. */
    static Object teachers(Store st, Req r) {
        Set<Integer> ids = new TreeSet<>();
        for (Clazz c : courseClasses(st, r.user)) if (c.teacher_id != 0 && st.users.containsKey(c.teacher_id)) ids.add(c.teacher_id);
        List<Object> rows = new ArrayList<>();
        for (int id : ids) {
            User t = st.users.get(id);
            rows.add(obj("userid", String.valueOf(t.id), "name", t.name, "profile_pic", r.url(t.profilePic)));
        }
        Map<String, Object> m = Server.status("TRUE", rows.isEmpty() ? "No teachers" : "Teachers");
        m.put("teachers", rows);
        return m;
    }
}
