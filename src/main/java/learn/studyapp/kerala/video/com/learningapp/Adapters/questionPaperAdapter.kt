/*
 * Shows question papers as a list of cards. Each card binds the paper's title and file name from
 * questionPaperData by position, using the raw_questionpaper layout.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import learn.studyapp.kerala.video.com.learningapp.Model.questionPaper
import learn.studyapp.kerala.video.com.learningapp.R

class questionPaperAdapter (var context: Context, questionPaperList: List<questionPaper>)
    : RecyclerView.Adapter<questionPaperAdapter.ViewHolder>() {

    var questionPaperData: List<questionPaper> = questionPaperList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_questionpaper, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return questionPaperData.size
    }

    /**
     * Using the position as the view type gives each paper its own holder, so rows are recycled
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val paper = questionPaperData.get(position)

        holder.tvTitle.text = paper.qptitle
        // The file value is shown exactly as stored in the model, with no formatting.
        holder.tvFile.text = paper.qpfile


    }

    inner class ViewHolder(itemView : View): RecyclerView.ViewHolder(itemView){
        var tvTitle : TextView = itemView.findViewById(R.id.raw_txtQpTitle)
        var tvFile : TextView = itemView.findViewById(R.id.raw_txtQpfile)
        /**
         * Holds the card view from raw_questionpaper, so code working with the holder can reach
         * the download card.
         */
        var cardDownload : CardView = itemView.findViewById(R.id.raw_qpdownload)

    }

}
