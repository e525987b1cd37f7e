/*
 * Binds subjectz items to raw_subjectlayout cards. Each ViewHolder looks up its four views once.
 * onBindViewHolder copies the title, name and course code into text views, then Picasso loads the
 * icon.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import learn.studyapp.kerala.video.com.learningapp.Model.subjectz
import learn.studyapp.kerala.video.com.learningapp.R

/**
 * The subject grid of the question papers: icon and title on each card. The subject name and
 * course code ride along in hidden views, as SubjectActivity reads all three from the tapped row.
 */
class SubjectAdapter(var context: Context, subjectList: List<subjectz>) :
    RecyclerView.Adapter<SubjectAdapter.ViewHolder>() {

    /**
     * getItemCount and onBindViewHolder both read this list; assigning a new one sends no change
     * notice.
     */
    var subjectData: List<subjectz> = subjectList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_subjectlayout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return subjectData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subject = subjectData.get(position)
        // All three texts are set on every bind, so a recycled card never shows a previous
        // subject's words, unlike the icon below.
        holder.tvTitle.text = subject.subject_title
        holder.tvName.text = subject.subject_name
        holder.tvCourse.text = subject.coursecode
        // A null or empty icon URL skips the load, which leaves the layout's icon or the one from
        // the card's previous subject.
        if (!subject.subject_icon.isNullOrEmpty()) {
            Picasso.with(context).load(subject.subject_icon).into(holder.imvIcon)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imvIcon: ImageView = itemView.findViewById(R.id.raw_imvsubjecticon)
        var tvTitle: TextView = itemView.findViewById(R.id.raw_txtSubjectTitle)
        var tvName: TextView = itemView.findViewById(R.id.raw_txtSubjectname)
        var tvCourse: TextView = itemView.findViewById(R.id.raw_txtSubjectcourse)
    }
}
