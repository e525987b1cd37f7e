/*
 * Lists subjects vertically, each row showing a subject title above its own horizontal list of
 * chapters. Binding a row builds a new chapterhorizontalAdapter over that subject's chapters and
 * passes frmStr through unchanged, so chapter taps carry it on to the chapter screen.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import learn.studyapp.kerala.video.com.learningapp.Model.chaptersvertical
import learn.studyapp.kerala.video.com.learningapp.R

class chapterverticalAdapter (var context : Context, var subjectList : List<chaptersvertical>, var frmStr : String)
    : RecyclerView.Adapter<chapterverticalAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_chapterlayout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return subjectList.size
    }

    /**
     * Using one view type per position means each subject row keeps its own holder and nested
     * list.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var subject = subjectList.get(position)

        holder.tvSubject.text = subject.subject_title
        // A subject whose chapters are null or empty gets no adapter, so its horizontal list stays
        // empty.
        if((subjectList.get(position).chapters != null)&&(subjectList.get(position).chapters.size > 0))
        {

            holder.horizontalAdapter = chapterhorizontalAdapter(context, subjectList.get(position).chapters, frmStr)
            holder.rvList.adapter = holder.horizontalAdapter

        }

    }

    inner class ViewHolder(itemView : View ): RecyclerView.ViewHolder(itemView)
    {
        var tvSubject : TextView = itemView.findViewById(R.id.raw_txtSubjectHead)
        /**
         * This is set only when the subject has chapters; reading it for a subject without
         * chapters throws UninitializedPropertyAccessException.
         */
        lateinit var horizontalAdapter : chapterhorizontalAdapter
        var rvList : RecyclerView =  itemView.findViewById(R.id.raw_rvTopics)


        /**
         * Runs once per holder, so the layout manager is not replaced on every bind; it uses the
         * outer adapter's context.
         */
        init {
            rvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

}
