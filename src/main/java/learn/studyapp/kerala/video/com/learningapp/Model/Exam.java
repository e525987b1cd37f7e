/*
 * Holds one subject's exam figures: exam and attended counts, obtained and total scores, an
 * average performance, course code, subject name and title, plus a selection flag, with a getter
 * and setter for each.
 */
package learn.studyapp.kerala.video.com.learningapp.Model;

public class Exam {

    int examcount;
    /**
     * Scores are doubles, so fractional marks are kept; the counts are primitive ints and read 0
     * when never set.
     */
    double obtainedscore;
    double totalscore;
    String coursecode;
    String subject_name;
    String subject_title;
    double avgperformance;
    int attendedcount;
    /**
     * Starts false; setSelected writes it and isSelected reads it, with the setter dropping the
     * is-prefix.
     */
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getAttendedcount() {
        return attendedcount;
    }

    public void setAttendedcount(int attendedcount) {
        this.attendedcount = attendedcount;
    }

    public int getExamcount() {
        return examcount;
    }

    public void setExamcount(int examcount) {
        this.examcount = examcount;
    }

    public double getObtainedscore() {
        return obtainedscore;
    }

    public void setObtainedscore(double obtainedscore) {
        this.obtainedscore = obtainedscore;
    }

    public double getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(double totalscore) {
        this.totalscore = totalscore;
    }

    public String getCoursecode() {
        return coursecode;
    }

    public void setCoursecode(String coursecode) {
        this.coursecode = coursecode;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_title() {
        return subject_title;
    }

    public void setSubject_title(String subject_title) {
        this.subject_title = subject_title;
    }

    public double getAvgperformance() {
        return avgperformance;
    }

    public void setAvgperformance(double avgperformance) {
        this.avgperformance = avgperformance;
    }
}
