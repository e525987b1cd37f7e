/*
 * Models one subject's attendance with counts, a percentage, a remark, a course code and names,
 * plus a selection flag, and also hands out Android color resource ids. Each instance builds its
 * own list of 20 color ids in the constructor, and getColor returns a leading slice of that list.
 */
package learn.studyapp.kerala.video.com.learningapp.Model;

import java.util.ArrayList;
import java.util.List;

import learn.studyapp.kerala.video.com.learningapp.R;

public class Subject {
    String coursecode;
    String remark;
    String subject_name;
    String subject_title;
    Integer subjectAttendance;
    /**
     * Integer, so it is null until set; subjectPercentage, a double, reads 0.0 instead.
     */
    Integer userAttendence;
    double subjectPercentage;
    boolean isSelected;
    /**
     * Holds R.color resource ids, not resolved color values; a caller must resolve each id through
     * Android resources before drawing.
     */
    List<Integer> color_list;

    /**
     * Fills color_list in a fixed order, so getColor returns the same ids for the same size.
     */
    public Subject() {
        color_list = new ArrayList<>();
        color_list.add(R.color.random1);
        color_list.add(R.color.random2);
        color_list.add(R.color.random4);
        color_list.add(R.color.random5);
        color_list.add(R.color.random6);
        color_list.add(R.color.random7);
        color_list.add(R.color.random8);
        color_list.add(R.color.random9);
        color_list.add(R.color.random10);
        color_list.add(R.color.random11);
        color_list.add(R.color.random12);
        color_list.add(R.color.random13);
        color_list.add(R.color.random14);
        color_list.add(R.color.random15);
        color_list.add(R.color.random16);
        color_list.add(R.color.random17);
        color_list.add(R.color.random18);
        color_list.add(R.color.random19);
        color_list.add(R.color.random20);
        color_list.add(R.color.random21);
    }

    /**
     * Returns the first size ids in list order; for example, size 3 gives random1, random2 and
     * random4. Only sizes from 0 to 20 fill the list, and 21 or more, or a negative size, returns
     * an empty list rather than throwing.
     */
    public List<Integer> getColor(int size) {
        List<Integer> list = new ArrayList<>();
        if (size < 21) {
            for (int i = 0; i < size; i++) {
                list.add(color_list.get(i));
            }
        }

        return list;
    }
    public String getCoursecode() {
        return coursecode;
    }

    public void setCoursecode(String coursecode) {
        this.coursecode = coursecode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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


    public Integer getSubjectAttendance() {
        return subjectAttendance;
    }

    public void setSubjectAttendance(Integer subjectAttendance) {
        this.subjectAttendance = subjectAttendance;
    }

    public Integer getUserAttendence() {
        return userAttendence;
    }

    public void setUserAttendence(Integer userAttendence) {
        this.userAttendence = userAttendence;
    }

    public double getSubjectPercentage() {
        return subjectPercentage;
    }

    public void setSubjectPercentage(double subjectPercentage) {
        this.subjectPercentage = subjectPercentage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
