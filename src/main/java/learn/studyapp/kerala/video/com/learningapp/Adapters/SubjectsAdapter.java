/*
 * Works like the exam chips, but for Subject objects. It adds a selected "All" subject at the
 * front of the caller's own list and styles each chip from its selected flag. A tap deselects
 * every subject, selects the tapped one, hands the bound Subject to the listener and redraws the
 * whole list. Selection state lives only in the Subject objects, not in the adapter.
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

import learn.studyapp.kerala.video.com.learningapp.Model.Subject;
import learn.studyapp.kerala.video.com.learningapp.R;

public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.VH> {

    private final List<Subject> ad_list;
    private final Context context;

    /**
     * Every chip tap goes to this callback, including taps on the "All" entry made in the
     * constructor.
     */
    private final AdapterClick click;

    /**
     * listener is cast to AdapterClick here, so a wrong type fails at construction. The passed
     * list gains the "All" entry in place, so it must be mutable.
     */
    public SubjectsAdapter(Context context, List<Subject> list, Object listener) {
        this.context = context;

        // Prepend a preselected "All" entry to the given list
        Subject subject = new Subject();
        subject.setSubject_title("All");
        subject.setSelected(true);

        this.ad_list = list;
        // Inserting at 0 moves every caller item down by one, and a second adapter built on the
        // same list adds another "All".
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

        Subject s = ad_list.get(position);

        holder.subject_name_tx.setText(s.getSubject_title());

        // Both branches set color and background, so recycled chips always match the flag of the
        // item now bound.
        if (s.isSelected()) {
            holder.subject_name_tx.setTextColor(context.getResources().getColor(R.color.white));
            Drawable enabledDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_doubttwo, null);
            holder.layout.setBackground(enabledDrawable);
        } else {
            holder.subject_name_tx.setTextColor(context.getResources().getColor(R.color.rawtext));
            Drawable disabledDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_doubtone, null);
            holder.layout.setBackground(disabledDrawable);
        }

        holder.layout.setOnClickListener(view->{

            for (Subject sub : ad_list) {
                sub.setSelected(false);
            }

            // Uses the bind-time position; it points at s only while the list is left unchanged
            // after binding.
            ad_list.get(position).setSelected(true);

            click.click(s);
            // The callback runs first and then every row rebinds, which clears the old chip's
            // highlight.
            notifyDataSetChanged();

        });

    }

    @Override
    public int getItemCount() {
        return ad_list.size();
    }

    public static class VH extends RecyclerView.ViewHolder {

        TextView subject_name_tx;
        LinearLayout layout;

        public VH(@NonNull View itemView) {
            super(itemView);

            subject_name_tx = itemView.findViewById(R.id.raw_txtSubjectdoubt);
            layout=itemView.findViewById(R.id.layout);
        }
    }

    /**
     * The "All" Subject passed here carries only its title and selected flag; all other fields are
     * defaults.
     */
    public interface AdapterClick {
        void click(Subject s);
    }


}
