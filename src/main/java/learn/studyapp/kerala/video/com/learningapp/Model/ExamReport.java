/*
 * Aggregates exam results on top of ApiResponse: total and user scores, overall performance,
 * average score, exam counts and a list of per-subject Exam records.
 */
package learn.studyapp.kerala.video.com.learningapp.Model;

import java.util.List;

public class ExamReport extends ApiResponse {

    /**
     * The score and performance values are primitive doubles defaulting to 0.0, whereas totalexam
     * and userexam are Integers that stay null until set, so unboxing them unchecked can throw
     * NullPointerException.
     */
    double totalscore;
    double userscore;
    double overallperformance;
    double avgscore;
    Integer totalexam;
    Integer userexam;
    List<Exam> result;

    public double getAvgscore() {
        return avgscore;
    }

    public void setAvgscore(double avgscore) {
        this.avgscore = avgscore;
    }

    public double getOverallperformance() {
        return overallperformance;
    }

    public void setOverallperformance(double overallperformance) {
        this.overallperformance = overallperformance;
    }

    public Integer getTotalexam() {
        return totalexam;
    }

    public void setTotalexam(Integer totalexam) {
        this.totalexam = totalexam;
    }

    public double getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(double totalscore) {
        this.totalscore = totalscore;
    }

    public Integer getUserexam() {
        return userexam;
    }

    public void setUserexam(Integer userexam) {
        this.userexam = userexam;
    }

    public double getUserscore() {
        return userscore;
    }

    public void setUserscore(double userscore) {
        this.userscore = userscore;
    }

    public List<Exam> getResult() {
        return result;
    }

    /**
     * Stores the given list reference itself, so later changes made to that list show up here.
     */
    public void setResult(List<Exam> result) {
        this.result = result;
    }
}
