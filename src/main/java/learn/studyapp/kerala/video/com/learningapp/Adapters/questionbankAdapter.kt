/*
 * Displays question-bank entries in a RecyclerView, one raw_questionbank row per list item,
 * showing the question number, the question rendered from HTML and a button-like label that
 * reveals or hides the HTML answer. Rows flow through onCreateViewHolder, which inflates the
 * layout, then ViewHolder, which finds the four text views once, then onBindViewHolder, which
 * fills them from the entry at that position. Both question and answer go through
 * bindTextViewHtml, which uses the stored context for an HtmlImageGetter. The same context also
 * supplies the show and hide label strings.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import learn.studyapp.kerala.video.com.learningapp.Model.questionbank
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.HtmlImageGetter

class questionbankAdapter : RecyclerView.Adapter<questionbankAdapter.ViewHolder> {

    var context: Context
    var questionbankData: List<questionbank>

    constructor(context: Context, questionbankList: List<questionbank>) {
        this.context = context
        this.questionbankData = questionbankList
    }

    // Each row gets its own view type, so holders are never shared between positions.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_questionbank, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Indexes the list directly, so the list must not shrink without the adapter being
        // notified, or get(position) throws.
        val qb = questionbankData.get(position)
        // The number is joined as text, so an entry with qn_no 7 shows "Q.7".
        holder.tvQno.setText("Q." + qb.qn_no)
        bindTextViewHtml(holder.tvQuestion, qb.qn_title)
        // A new listener is set on every bind and captures this position's entry, so the toggle
        // always reveals that entry's answer.
        holder.tvShow.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                // The answer view's visibility is the only toggle state, so visibility and label
                // text must always change together.
                if (holder.tvAnswer.getVisibility() == View.VISIBLE) {
                    holder.tvAnswer.setVisibility(View.GONE)
                    holder.tvShow.setText(context.getString(R.string.show_answer))
                } else {
                    // The answer HTML is parsed each time it is revealed, not during bind.
                    bindTextViewHtml(holder.tvAnswer, qb.answer)
                    holder.tvAnswer.setVisibility(View.VISIBLE)
                    holder.tvShow.setText(context.getString(R.string.hide_answer))
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return questionbankData.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        var tvQno: TextView
        var tvQuestion: TextView
        var tvAnswer: TextView
        var tvShow: TextView

        constructor(itemView: View) : super(itemView) {
            tvQno = itemView.findViewById(R.id.raw_qb_qno)
            tvQuestion = itemView.findViewById(R.id.raw_qb_question)
            tvAnswer = itemView.findViewById(R.id.raw_qb_answer)
            tvShow = itemView.findViewById(R.id.raw_qb_show)
        }
    }

    public fun bindTextViewHtml(textView: TextView, htmlValue: String) {
        // API 24 and above use the overload taking FROM_HTML_MODE_COMPACT, and older versions use
        // the two-argument form. Both pass the image getter for img tags and no tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlValue, Html.FROM_HTML_MODE_COMPACT, HtmlImageGetter(context, textView), null))
        } else {
            textView.setText(Html.fromHtml(htmlValue, HtmlImageGetter(context, textView), null))
        }
    }

}
