/*
 * Lists course plans as cards, where the plan whose is_enabled flag is true is highlighted and its
 * radio button is checked. Selection is kept in the data objects: a tap clears is_enabled on every
 * plan, sets it on the tapped one and redraws the list. getCoursePlan reports the first enabled
 * plan. Binding the enabled plan also tells the host SubscriptionPlanActivity to hide or show its
 * payment section, based on the price. Validity text comes from dtae, which adds the plan period
 * in days to currentdate.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import learn.studyapp.kerala.video.com.learningapp.Model.CoursePlan;
import learn.studyapp.kerala.video.com.learningapp.R;
import learn.studyapp.kerala.video.com.learningapp.SubscriptionPlanActivity;

public class SubscriptionPlanAdapter extends RecyclerView.Adapter<SubscriptionPlanAdapter.VH> {

    private final Context context;
    private final List<CoursePlan.Data> list;
    /**
     * Expected in yyyy-MM-dd form, the pattern dtae parses; other forms make the validity text
     * show this raw string.
     */
    private final String currentdate;

    public SubscriptionPlanAdapter(Context context, List<CoursePlan.Data> list, String currentdate) {
        this.context = context;
        this.list = list;
        this.currentdate = currentdate;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_subscription_plan, parent, false);
        return new VH(view);
    }

    /**
     * Scans in list order, so if the input marks several plans enabled the first one wins; returns
     * null when none is enabled.
     */
    public CoursePlan.Data getCoursePlan() {
        for (CoursePlan.Data data : list) {
            if (data.isIs_enabled()) {
                return data;
            }
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        CoursePlan.Data data = list.get(position);

        // The title shows the selling price and the struck-through description shows the original
        // price; a plan_price of "499" gives "₹499 for " followed by the plan name.
        holder.title_tx.setText("₹" + data.getPlan_price() + " for " + data.getPlan_name());
        holder.description_tx.setText("₹" + data.getOriginal_price() + " for " + data.getPlan_name());

        // OR-ing keeps the view's existing paint flags while adding strike-through; every row sets
        // it, so recycling never leaves a row without it.
        holder.description_tx.setPaintFlags(holder.description_tx.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.duration_no_tx.setText(data.getPlan_name());

        // A plan period of 0 shows no validity text.
        if(data.getPlan_period()!=0){
            holder.validity_tx.setText("Valid till "+dtae(data.getPlan_period()));
        } else {
            // Cleared explicitly so a recycled card does not keep the date of the plan it showed
            // before.
            holder.validity_tx.setText("");
        }


        // Runs on each bind of the enabled card, so the payment section is toggled again whenever
        // that row rebinds. plan_price must parse as a number, and the else branch casts without
        // an instanceof check, so the context must be a SubscriptionPlanActivity. A price of "0"
        // hides the payment section and "199" shows it.
        if (data.isIs_enabled()) {
            enableLayout(holder);

            // Free plans hide the payment section
            if (context instanceof SubscriptionPlanActivity && Double.parseDouble(data.getPlan_price()) <= 0) {
                ((SubscriptionPlanActivity) context).hidepaymentsec();
            } else {
                ((SubscriptionPlanActivity) context).viewpaymentsec();
            }

        } else {
            disableLayout(holder);
        }

        // A tap only moves the flag and redraws; the payment section update happens when the new
        // enabled row rebinds.
        holder.parent_layout.setOnClickListener(view -> {

            for (CoursePlan.Data plan : list) {
                plan.setIs_enabled(false);
            }

            // data is the object bound to this row, so this marks the tapped plan even if
            // positions have moved.
            data.setIs_enabled(true);

            // The full rebind restyles every card and makes the new enabled row run the
            // payment-section check.
            notifyDataSetChanged();

        });
    }

    /**
     * Sets every styled property that disableLayout also sets, so a recycled card switches fully
     * between the two looks.
     */
    private void enableLayout(VH holder) {
        holder.parent_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bg_enabled));
        holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_left_corner_enabled));
        holder.duration_no_tx.setTextColor(context.getResources().getColor(R.color.white));
        holder.duration_tx.setTextColor(context.getResources().getColor(R.color.white));
        holder.select_bt.setChecked(true);
    }

    /**
     * Mirror of enableLayout, with the disabled drawables, primary-color text and an unchecked
     * radio button.
     */
    private void disableLayout(VH holder) {
        holder.parent_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.border_bgdisable));
        holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_left_corner_disabled));
        holder.duration_no_tx.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        holder.duration_tx.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        holder.select_bt.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        private final ConstraintLayout layout;
        private final ConstraintLayout parent_layout;

        private final TextView duration_no_tx;
        private final TextView duration_tx;

        private final TextView title_tx;
        private final TextView description_tx;

        private final RadioButton select_bt;
        private final TextView validity_tx;

        public VH(@NonNull View itemView) {
            super(itemView);

            // These ids must exist in raw_subscription_plan; a missing one leaves a field null and
            // binding fails.
            layout = itemView.findViewById(R.id.constraintLayout3);
            parent_layout = itemView.findViewById(R.id.constraintLayout4);

            title_tx = itemView.findViewById(R.id.textView16);

            duration_no_tx = itemView.findViewById(R.id.textView14);
            duration_tx = itemView.findViewById(R.id.textView15);

            description_tx = itemView.findViewById(R.id.textView17);

            select_bt = itemView.findViewById(R.id.radioButton);
            validity_tx = itemView.findViewById(R.id.textViewvalidity);
        }
    }

    // Adds the given number of days to currentdate; falls back to currentdate if it can't be parsed
    public String dtae(int numberofdays) {
        // Any exception, such as a parse failure or a null currentdate, falls back to returning
        // currentdate unchanged.
        try {
            // Parsing uses the device's default locale; the numeric yyyy-MM-dd pattern does not
            // depend on month names.
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentdate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);

            // Calendar.add carries over month and year ends, so 30 days from the last day of a
            // month lands in the next month; a negative count would go back in time.
            calendar.add(Calendar.DATE, numberofdays);

            // MMM gives the short month name in the device's default locale, so the text changes
            // with the device language.
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            String newDate = outputFormat.format(calendar.getTime());

            return newDate;
        }
        catch (Exception e){
            return currentdate;
        }
    }

}
