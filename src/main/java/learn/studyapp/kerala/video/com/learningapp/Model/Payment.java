/*
 * Describes a payment step on top of ApiResponse: a course title holder, the selected plan, and
 * three amounts named gems, discount and finalamount. The nested courseplan resembles
 * CoursePlan.Data, but every field, including courseplanid, is a String and it adds an order
 * number, so converting between the two needs explicit parsing. Nothing here computes finalamount
 * from the other values; each amount is stored just as it is set.
 */
package learn.studyapp.kerala.video.com.learningapp.Model;

public class Payment extends ApiResponse
{
    course course;
    courseplan courseplan;
    /**
     * Amounts are doubles defaulting to 0.0 when never set.
     */
    double gems;
    double discount;
    double finalamount;

    /**
     * Returns the nested Payment.course, which is null if never set.
     */
    public Payment.course getCourse()
    {
        return course;
    }

    public void setCourse(Payment.course course)
    {
        this.course = course;
    }

    public Payment.courseplan getCourseplan()
    {
        return courseplan;
    }

    public void setCourseplan(Payment.courseplan courseplan)
    {
        this.courseplan = courseplan;
    }

    public double getGems()
    {
        return gems;
    }

    public void setGems(double gems)
    {
        this.gems = gems;
    }

    public double getDiscount()
    {
        return discount;
    }

    public void setDiscount(double discount)
    {
        this.discount = discount;
    }

    public double getFinalamount()
    {
        return finalamount;
    }

    public void setFinalamount(double finalamount)
    {
        this.finalamount = finalamount;
    }


    /**
     * Unlike CoursePlan.Data, carries no period or enabled flag, and its id is text rather than an
     * int.
     */
    public static class courseplan
    {
        String courseplanid;
        String course_code;
        String plan_price;
        String plan_code;
        String plan_name;
        String original_price;
        String plan_type;
        /**
         * The only field here with no counterpart in CoursePlan.Data.
         */
        String order_no;

        public String getCourseplanid()
        {
            return courseplanid;
        }

        public void setCourseplanid(String courseplanid)
        {
            this.courseplanid = courseplanid;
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


        public String getPlan_type()
        {
            return plan_type;
        }

        public void setPlan_type(String plan_type)
        {
            this.plan_type = plan_type;
        }

        public String getOrder_no()
        {
            return order_no;
        }

        public void setOrder_no(String order_no)
        {
            this.order_no = order_no;
        }
    }

    /**
     * A separate type from CoursePlan.course despite the identical shape, so an instance of one
     * cannot be assigned to the other.
     */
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
}
