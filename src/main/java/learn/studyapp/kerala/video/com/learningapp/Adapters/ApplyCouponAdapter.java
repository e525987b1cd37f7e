/*
 * Shows a list of coupons, each row holding its code, a description line and an apply control. The
 * description view is built in code on every bind. Tapping apply writes that row's coupon code
 * into the hosting activity's own intent under "key", sets RESULT_OK and finishes the activity, so
 * the screen that started it receives the code as its result. The context passed in must be an
 * AppCompatActivity, because the click handler casts it.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import learn.studyapp.kerala.video.com.learningapp.Model.Coupons;
import learn.studyapp.kerala.video.com.learningapp.R;

public class ApplyCouponAdapter extends RecyclerView.Adapter<ApplyCouponAdapter.VH> {

    private final Context context;
    private final List<Coupons.Data> list;

    public ApplyCouponAdapter(Context context, List<Coupons.Data> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_coupon_item, parent, false);
        return new VH(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        Coupons.Data data = list.get(position);

        // Builds the description row in code and puts it in the row's layout in place of the one a
        // recycled row holds, with the dot drawable on its left.
        TextView textView = new TextView(context);
        Drawable dot = ContextCompat.getDrawable(context, R.drawable.default_dot);
        // setCompoundDrawables draws a drawable only if it has bounds, so the dot is sized here to
        // 60 by 60 pixels; without this call it would not show.
        dot.setBounds(0, 0, 60, 60);
        textView.setCompoundDrawables(dot,null,null,null);
        textView.setTextColor(context.getResources().getColor(R.color.hometabunselect));
        textView.setText(data.getCoupon_descp());
        holder.layout.removeAllViews();
        holder.layout.addView(textView);

        holder.title_tx.setText(data.getCouponcode());

        // Return the chosen coupon code to the calling activity
        holder.apply_tx.setOnClickListener(view -> {

            String code = data.getCouponcode();

            // Throws ClassCastException on tap if the adapter was built with a context that is not
            // an AppCompatActivity, such as the application context.
            AppCompatActivity activity= (AppCompatActivity) context;
            // The activity's own launching intent is reused as the result data, so any extras it
            // was started with go back to the caller along with "key".
            Intent intent = activity.getIntent();
            intent.putExtra("key", code);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private final TextView title_tx;
        private final LinearLayout layout;
        private final TextView apply_tx;

        public VH(@NonNull View itemView) {
            super(itemView);

            // These ids must exist in raw_coupon_item, or the fields stay null and binding fails.
            layout=itemView.findViewById(R.id.linear);

            title_tx=itemView.findViewById(R.id.textView35);
            apply_tx=itemView.findViewById(R.id.textView36);

        }
    }

}
