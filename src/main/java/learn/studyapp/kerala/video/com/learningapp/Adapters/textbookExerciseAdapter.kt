/*
 * Lists textbook exercise groups in a RecyclerView, one raw_textbookexercise row per item with the
 * group title, its question count and its group id. The adapter is constructed with a context and
 * the list. onCreateViewHolder inflates a row, ViewHolder resolves the three text views, and
 * onBindViewHolder fills them from the entry at the bound position.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import learn.studyapp.kerala.video.com.learningapp.Model.textbookexercise
import learn.studyapp.kerala.video.com.learningapp.R

class textbookExerciseAdapter : RecyclerView.Adapter<textbookExerciseAdapter.ViewHolder> {

    var context: Context
    var textbookexerciseData: List<textbookexercise>

    constructor(context: Context, textbookexerciseList: List<textbookexercise>) {
        this.context = context
        this.textbookexerciseData = textbookexerciseList
    }

    // Each row gets its own view type, so holders are never shared between positions.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_textbookexercise, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val exercise = textbookexerciseData.get(position)
        holder.tvTitle.text = exercise.titleqg
        // The count is wrapped in fixed text, so a COUNT of 12 shows "(12 Questions )" with the
        // space before the closing bracket.
        holder.tvCount.text = "(" + exercise.COUNT + " Questions )"
        // The group id is written to its own view in each row.
        holder.tvId.text = exercise.qgid
    }

    override fun getItemCount(): Int {
        return textbookexerciseData.size
    }

    /**
     * The three views are found once when the holder is created and rewritten on each bind.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {


        var tvTitle: TextView
        var tvId: TextView
        var tvCount: TextView

        constructor(itemView: View) : super(itemView) {
            tvTitle = itemView.findViewById(R.id.raw_txtbook_exercisetitle)
            tvCount = itemView.findViewById(R.id.raw_txtbook_exercisecount)
            tvId = itemView.findViewById(R.id.raw_txtbook_groupid)
        }
    }
}
