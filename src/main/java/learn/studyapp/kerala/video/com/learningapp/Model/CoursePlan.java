/*
 * Carries a list of course plan entries together with a current date string and a course holder,
 * on top of ApiResponse. Two nested static classes do the work: course wraps only a title, and
 * Data describes one plan with its code, name, prices, period, id, type and an enabled flag. The
 * outer fields are public, so code can read them directly as well as through the accessors, while
 * the nested fields are package-private.
 */
package learn.studyapp.kerala.video.com.learningapp.Model;

import java.util.List;

public class CoursePlan extends ApiResponse
{
    /**
     * Kept as raw text; nothing here parses or checks the date format.
     */
    public String current_date;
    public List<Data> courseplan;
    public course course;

    public String getCurrent_date()
    {
        return current_date;
    }

    public void setCurrent_date(String current_date)
    {
        this.current_date = current_date;
    }

    public List<Data> getCourseplan()
    {
        return courseplan;
    }

    /**
     * Returns the nested CoursePlan.course type, which is a distinct class from Payment.course
     * even though both hold only a title.
     */
    public CoursePlan.course getCourse()
    {
        return course;
    }

    public void setCourse(CoursePlan.course course)
    {
        this.course = course;
    }

    public void setCourseplan(List<Data> courseplan)
    {
        this.courseplan = courseplan;
    }


    public static class course
    {
        String course_title;

        public String getCourse_title()
        {
            return course_title;
        }

        public void setCourse_title(String course_title)
        {
            this.course_title = course_title;
        }
    }

    /**
     * One plan entry; prices are held as strings, so any arithmetic or comparison needs parsing by
     * the caller, while period and id are ints that read 0 when never set.
     */
    public static class Data
    {

        String plan_price;
        String plan_code;
        String plan_name;
        String original_price;
        int plan_period;
        int courseplanid;
        String offer_descp;
        String course_code;
        String plan_type;
        /**
         * Defaults to false when never set; its getter is named isIs_enabled after the field.
         */
        boolean is_enabled;

        public boolean isIs_enabled()
        {
            return is_enabled;
        }

        public void setIs_enabled(boolean is_enabled)
        {
            this.is_enabled = is_enabled;
        }

        public int getCourseplanid()
        {
            return courseplanid;
        }

        public void setCourseplanid(int courseplanid)
        {
            this.courseplanid = courseplanid;
        }

        public int getPlan_period()
        {
            return plan_period;
        }

        public void setPlan_period(int plan_period)
        {
            this.plan_period = plan_period;
        }

        public String getCourse_code()
        {
            return course_code;
        }

        public void setCourse_code(String course_code)
        {
            this.course_code = course_code;
        }

        public String getPlan_price()
        {
            return plan_price;
        }

        public void setPlan_price(String plan_price)
        {
            this.plan_price = plan_price;
        }

        public String getPlan_code()
        {
            return plan_code;
        }

        public void setPlan_code(String plan_code)
        {
            this.plan_code = plan_code;
        }

        public String getPlan_name()
        {
            return plan_name;
        }

        public void setPlan_name(String plan_name)
        {
            this.plan_name = plan_name;
        }


        public String getOriginal_price()
        {
            return original_price;
        }

        public void setOriginal_price(String original_price)
        {
            this.original_price = original_price;
        }


        public String getOffer_descp()
        {
            return offer_descp;
        }

        public void setOffer_descp(String offer_descp)
        {
            this.offer_descp = offer_descp;
        }


        public String getPlan_type()
        {
            return plan_type;
        }

        public void setPlan_type(String plan_type)
        {
            this.plan_type = plan_type;
        }
    }
}
