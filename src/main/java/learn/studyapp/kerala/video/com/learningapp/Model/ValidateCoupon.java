package learn.studyapp.kerala.video.com.learningapp.Model;

/**
 * The reply to a coupon code: the coupon with its discount, a percentage kept as a String.
 */
public class ValidateCoupon extends ApiResponse
{
    Data coupon;

    public Data getCoupon()
    {
        return coupon;
    }

    public static class Data
    {
        String couponcode;
        String discount;

        public String getCouponcode()
        {
            return couponcode;
        }

        public String getDiscount()
        {
            return discount;
        }

        /** What a discount of the given percent takes off the price. */
        public double getDiscountValue(double price, double discount)
        {
            return price * discount / 100;
        }
    }
}
