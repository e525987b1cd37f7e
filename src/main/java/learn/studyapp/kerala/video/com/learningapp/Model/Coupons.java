package learn.studyapp.kerala.video.com.learningapp.Model;

import java.util.List;

/**
 * The coupons on offer, each with its code and a description.
 */
public class Coupons extends ApiResponse
{
    List<Data> coupon;

    public List<Data> getCoupon()
    {
        return coupon;
    }

    public static class Data
    {
        String couponcode;
        String coupon_descp;

        public String getCouponcode()
        {
            return couponcode;
        }

        public String getCoupon_descp()
        {
            return coupon_descp;
        }
    }
}
