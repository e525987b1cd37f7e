/*
 * Holds an attendance summary on top of what it inherits from ApiResponse: overall counts, a
 * percentage, a remark and a list of per-subject Subject entries, each reached through a plain
 * getter and setter.
 */
package learn.studyapp.kerala.video.com.learningapp.Model;

import java.util.List;

public class Attendance extends ApiResponse{
    /**
     * Primitive, so it reads 0.0 when never set, while the Integer counts below read null and must
     * be checked before unboxing.
     */
    double userAttendancePercent;
    Integer totalAttendance;
    Integer userAttendance;
    String remark;
    /**
     * Per-subject breakdown; null until set.
     */
    List<Subject> attendance;

    public Attendance() {
    }
    public double getUserAttendancePercent()
    {
        return userAttendancePercent;
    }

    public void setUserAttendancePercent(double userAttendancePercent)
    {
        this.userAttendancePercent = userAttendancePercent;
    }

    public Integer getTotalAttendance()
    {
        return totalAttendance;
    }

    public void setTotalAttendance(Integer totalAttendance)
    {
        this.totalAttendance = totalAttendance;
    }

    public Integer getUserAttendance()
    {
        return userAttendance;
    }

    public void setUserAttendance(Integer userAttendance)
    {
        this.userAttendance = userAttendance;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public List<Subject> getAttendance()
    {
        return attendance;
    }

    public void setAttendance(List<Subject> attendance)
    {
        this.attendance = attendance;
    }
}
