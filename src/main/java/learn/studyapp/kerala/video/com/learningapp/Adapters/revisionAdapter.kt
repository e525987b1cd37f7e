/*
 * Shows revision entries in a RecyclerView by inflating a raw_revise row per list item and copying
 * six fields of each clazzone entry into six TextViews as plain text. The adapter is built with a
 * context and the list. onCreateViewHolder inflates a row, ViewHolder finds the text views once,
 * and onBindViewHolder writes the entry at the bound position into them. The list is read by
 * position and size only and is never copied or modified here.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import learn.studyapp.kerala.video.com.learningapp.Model.clazzone
import learn.studyapp.kerala.video.com.learningapp.R

class revisionAdapter : RecyclerView.Adapter<revisionAdapter.ViewHolder> {

    var context: Context
    var clazzoneData: List<clazzone>

    constructor(context: Context, clazzoneList: List<clazzone>) {
        this.context = context
        this.clazzoneData = clazzoneList
    }

    // Each row gets its own view type, so holders are never shared between positions.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_revise, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position comes from getItemCount's range, so the list must keep that size until the
        // adapter is notified of changes.
        val revision = clazzoneData.get(position)
        // Only minicouschedid is converted with toString. The other five fields are assigned to
        // text directly.
        holder.tvTaskvideoId.text = revision.minicouschedid.toString()
        holder.tvTopic.text = revision.class_title
        holder.tvTaskpdf.text = revision.class_notes
        holder.tvTaskvideo.text = revision.class_video
        holder.tvTaskId.text = revision.test_id
        holder.tvUpsource.text = revision.upsource

    }

    override fun getItemCount(): Int {
        return clazzoneData.size
    }

    /**
     * Views are looked up once per holder, so binding only sets text and does no view searching.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {


        var tvTopic: TextView
        var tvTaskId: TextView
        var tvTaskpdf: TextView
        var tvTaskvideo: TextView
        var tvTaskvideoId: TextView
        var tvUpsource: TextView

        constructor(itemView: View) : super(itemView) {
            tvTopic = itemView.findViewById(R.id.raw_txtrevise)
            tvTaskId = itemView.findViewById(R.id.raw_txtclasstaskid)
            tvTaskpdf = itemView.findViewById(R.id.raw_txtclasspdf)
            tvTaskvideo = itemView.findViewById(R.id.raw_txtclassvideourl)
            tvTaskvideoId = itemView.findViewById(R.id.raw_txtclassvideoId)
            tvUpsource = itemView.findViewById(R.id.raw_txtclassvideoupsource)

        }
    }
}
