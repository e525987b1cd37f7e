/*
 * Shows a small untitled confirmation dialog after a coupon is accepted. setData fills a heading
 * with the coupon code and a rupee amount that the coupon data computes from the price and
 * discount. The continue text only dismisses the dialog. Views are looked up in the constructor,
 * so setData can be called any time after construction.
 */
package learn.studyapp.kerala.video.com.learningapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import learn.studyapp.kerala.video.com.learningapp.Model.ValidateCoupon;
import learn.studyapp.kerala.video.com.learningapp.R;

public class CouponAppliedConfDialog extends Dialog {

    private final TextView title_tx;
    private final TextView rate_tx;
    private TextView continue_tx;


    public CouponAppliedConfDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_coupon_applied_conf);

        title_tx = findViewById(R.id.textView40);
        rate_tx = findViewById(R.id.textView41);
        continue_tx = findViewById(R.id.textView43);
        continue_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * price must be numeric text: it is parsed and passed as the first argument of
     * getDiscountValue, and non-numeric text throws NumberFormatException.
     */
    public void setData(ValidateCoupon.Data data, double discount, String price) {
        // The price is parsed before any text is set, so a bad price leaves both views untouched.
        double priceValue = Double.parseDouble(price);
        title_tx.setText(data.getCouponcode() + " Applied");
        // "%.2f" uses the device's default locale for the decimal separator; an amount of 12.5
        // shows as "₹12.50" in an English locale.
        rate_tx.setText("\u20B9" + String.format("%.2f", data.getDiscountValue(priceValue, discount)));
    }


}
