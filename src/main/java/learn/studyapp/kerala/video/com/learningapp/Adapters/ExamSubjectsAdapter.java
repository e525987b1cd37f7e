/*
 * Renders exam subjects as chips with a single selection and inserts an extra "All" entry at index
 * 0, selected from the start. The selection is held in each Exam's selected flag inside the
 * caller's list, so the caller sees the inserted entry and the flag changes. A tap clears every
 * flag, sets the tapped one, passes the bound Exam to the listener and then redraws all rows, so
 * only the tapped chip shows the selected background.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import learn.studyapp.kerala.video.com.learningapp.Model.Exam;
import learn.studyapp.kerala.video.com.learningapp.R;

public class ExamSubjectsAdapter extends RecyclerView.Adapter<ExamSubjectsAdapter.VH> {

    private final List<Exam> ad_list;
    private final Context context;

    /**
     * Set from the constructor's listener argument; it is called on every chip tap, including taps
     * on the inserted "All" entry.
     */
    private final AdapterClick click;

    /**
     * listener must implement AdapterClick, or construction throws ClassCastException. The
     * caller's list must be mutable because it is changed in place.
     */
    public ExamSubjectsAdapter(Context context, List<Exam> list, Object listener) {
        this.context = context;

        // Prepend a preselected "All" entry to the given list
        Exam subject = new Exam();
        subject.setSubject_title("All");
        subject.setSelected(true);

        this.ad_list = list;
        // Each construction inserts another entry, so building two adapters on one list gives two
        // "All" rows, and the second one is selected as well.
        this.ad_list.add(0, subject);

        click = (AdapterClick) listener;

    }


    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_subject, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        // The click handler captures s, so the callback gets the object that was bound, not a
        // fresh lookup by position.
        Exam s = ad_list.get(position);

        holder.subject_name_tx.setText(s.getSubject_title());

        // Both branches set the text color and the background, so a recycled row never keeps the
        // look of the chip it showed before.
        if (s.isSelected()) {
            holder.subject_name_tx.setTextColor(context.getResources().getColor(R.color.white));
            Drawable enabledDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_doubttwo, null);
            holder.layout.setBackground(enabledDrawable);
        } else {
            holder.subject_name_tx.setTextColor(context.getResources().getColor(R.color.rawtext));
            Drawable disabledDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_doubtone, null);
            holder.layout.setBackground(disabledDrawable);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (Exam exam : ad_list) {
                    exam.setSelected(false);
                }

                // position is the one captured at bind, so it names the same element as s as long
                // as the list has not changed since binding.
                ad_list.get(position).setSelected(true);

                click.click(s);
                // Runs after the callback, so the listener sees the new flags already set; the
                // full rebind turns the previously selected chip back to the unselected style.
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        return ad_list.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView subject_name_tx;
        LinearLayout layout;

        public VH(@NonNull View itemView) {
            super(itemView);

            subject_name_tx = itemView.findViewById(R.id.raw_txtSubjectdoubt);
            layout=itemView.findViewById(R.id.layout);
        }
    }

    /**
     * The "All" entry passed here has only a title and the selected flag set; other fields keep
     * Exam's defaults.
     */
    public interface AdapterClick {
        void click(Exam s);
    }


}
