/*
 * Shows multiple-choice questions in a RecyclerView in one of two modes, chosen by src. In "exam"
 * mode the user taps one of four option cards per question. Any other value shows a read-only
 * review that marks the correct option and any wrong pick. The question and option text are HTML,
 * rendered through bindTextViewHtml with an HtmlImageGetter for inline images. The chosen answer
 * lives in each model's user_anser as "1" to "4", or "" for none; taps write it straight into the
 * list the caller passed in, so the caller reads the answers back from that same list.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import learn.studyapp.kerala.video.com.learningapp.Model.examDataModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.HtmlImageGetter

/**
 * The list passed in is stored by reference, not copied, so taps in exam mode change the caller's
 * models in place; getItemCount and every bind read from that one list.
 */
class examAdapter(
        context: Context,
        examList: MutableList<examDataModel>,
        src: String
) : RecyclerView.Adapter<examAdapter.ViewHolder>() {


    var examData: MutableList<examDataModel>
    /**
     * Used for colour lookups through ContextCompat and for building each HtmlImageGetter.
     */
    var context: Context
    /**
     * Mode switch: only the exact string "exam" enables answering; any other value renders the
     * review marks instead.
     */
    var src: String
    init {

        this.context = context
        this.examData = examList
        this.src = src
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the root layout params from raw_examlayout are applied.
        view = inflater.inflate(R.layout.raw_examlayout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Reads the live list size, so adding or removing models needs a matching notify call for
        // the list on screen to follow.
        return examData.size;
    }

    // Each position gets its own view type, so holders are never reused across questions
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The listeners set below capture position itself rather than asking the holder at click time;
     * the lint suppression on the parameter is for that capture.
     */
    override fun onBindViewHolder(@NonNull holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val model: examDataModel = examData.get(position);
        // Numbering is one-based: position 0 shows "Q. 1", position 9 shows "Q. 10".
        holder.tv_Qno.setText("Q. ${position + 1}")
        bindTextViewHtml(holder.tv_Question,model.que_desc)
        bindTextViewHtml(holder.option_a,model.ans1)
        bindTextViewHtml(holder.option_b,model.ans2)
        bindTextViewHtml(holder.option_c,model.ans3)
        bindTextViewHtml(holder.option_d,model.ans4)

        // Exam mode: first repaint any saved choice, then wire the four cards so that tapping
        // picks or unpicks an answer.
        if (src=="exam") {
            // With no answer saved nothing is painted here, so the row keeps whatever colours the
            // holder already has.
            if (!model.user_anser.equals("")) {
                val user_ans: String = model.user_anser
                // Only the chosen option's card and its small background view are highlighted; the
                // other three are left as they are rather than reset.
                if (user_ans.equals("1")) {
                    holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                    holder.tv_a.setBackgroundResource(R.drawable.bg_examtwo)
                } else if (user_ans.equals("2")) {
                    holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                    holder.tv_b.setBackgroundResource(R.drawable.bg_examtwo)
                } else if (user_ans.equals("3")) {
                    holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                    holder.tv_c.setBackgroundResource(R.drawable.bg_examtwo)
                } else if (user_ans.equals("4")) {
                    holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                    holder.tv_d.setBackgroundResource(R.drawable.bg_examtwo)
                } else {
                    holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    holder.tv_a.setBackgroundResource(R.drawable.bg_examone)
                    holder.tv_b.setBackgroundResource(R.drawable.bg_examone)
                    holder.tv_c.setBackgroundResource(R.drawable.bg_examone)
                    holder.tv_d.setBackgroundResource(R.drawable.bg_examone)
                }
            }

            // Each card listener is a toggle. It reads user_anser from the list at click time, not
            // from the model fetched above, so it sees changes made by the other three listeners
            // of this row.
            holder.card_option_a.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Tapping the option that is already chosen clears the answer and whitens all
                    // four cards, but resets only this option's small view, since no other one
                    // should be highlighted at that point.
                    if (examData.get(position).user_anser == "1") {
                        examData.get(position).user_anser = ""
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_a.setBackgroundResource(R.drawable.bg_examone)
                    } else {
                        examData.get(position).user_anser = "1"
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_a.setBackgroundResource(R.drawable.bg_examtwo)
                        holder.tv_b.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_c.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_d.setBackgroundResource(R.drawable.bg_examone)

                    }
                }
            })

            // Same toggle as option A, keyed on "2": it clears the answer when B is already chosen
            // and otherwise stores "2" and resets A, C and D.
            holder.card_option_b.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (examData.get(position).user_anser == "2") {
                        examData.get(position).user_anser = ""
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_b.setBackgroundResource(R.drawable.bg_examone)

                    } else {
                        examData.get(position).user_anser = "2"
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_b.setBackgroundResource(R.drawable.bg_examtwo)
                        holder.tv_a.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_c.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_d.setBackgroundResource(R.drawable.bg_examone)

                    }
                }
            })

            // Same toggle keyed on "3"; the reset order differs from the other listeners, but the
            // end state is the same pattern.
            holder.card_option_c.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (examData.get(position).user_anser == "3") {
                        examData.get(position).user_anser = ""
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_c.setBackgroundResource(R.drawable.bg_examone)

                    } else {
                        examData.get(position).user_anser = "3"
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_c.setBackgroundResource(R.drawable.bg_examtwo)
                        holder.tv_b.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_a.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_d.setBackgroundResource(R.drawable.bg_examone)

                    }
                }
            })

            // Same toggle keyed on "4", the last of the four listeners that keep user_anser and
            // the row's colours in step.
            holder.card_option_d.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (examData.get(position).user_anser == "4") {
                        examData.get(position).user_anser = ""
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_d.setBackgroundResource(R.drawable.bg_examone)

                    } else {
                        examData.get(position).user_anser = "4"
                        holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examtwo))
                        holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        holder.tv_d.setBackgroundResource(R.drawable.bg_examtwo)
                        holder.tv_b.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_a.setBackgroundResource(R.drawable.bg_examone)
                        holder.tv_c.setBackgroundResource(R.drawable.bg_examone)

                    }
                }
            })
        } else {
            // Review mode sets no listeners, so the row is read-only. A wrong pick is marked
            // first, then the correct option, so both can show at once. Example: true_ans "2" with
            // user_anser "4" paints D red-style with WRONG and B as correct. When the two match,
            // only the correct marking below runs and no label appears.
            if (model.true_ans!=model.user_anser) {
                // An empty or unrecognised user_anser passes the inequality above but matches no
                // branch here, so nothing is marked wrong for it.
                if (model.user_anser=="1") {
                    holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.home_three))
                    holder.tv_a.setBackgroundResource(R.drawable.bg_examfour)
                    holder.tv_a.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.tv_as.setText("WRONG")
                    holder.tv_as.setVisibility(View.VISIBLE)
                }else if (model.user_anser=="2") {
                    holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.home_three))
                    holder.tv_b.setBackgroundResource(R.drawable.bg_examfour)
                    holder.tv_b.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.tv_bs.setText("WRONG")
                    holder.tv_bs.setVisibility(View.VISIBLE)
                }else if (model.user_anser=="3") {
                    holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.home_three))
                    holder.tv_c.setBackgroundResource(R.drawable.bg_examfour)
                    holder.tv_c.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.tv_cs.setText("WRONG")
                    holder.tv_cs.setVisibility(View.VISIBLE)
                }else if (model.user_anser=="4") {
                    holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.home_three))
                    holder.tv_d.setBackgroundResource(R.drawable.bg_examfour)
                    holder.tv_d.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.tv_ds.setText("WRONG")
                    holder.tv_ds.setVisibility(View.VISIBLE)
                }
            }

            // The option named by true_ans is painted as correct whenever true_ans is "1" to "4",
            // and its status label reads SKIPPED only if no answer was given. Example: true_ans
            // "3" with user_anser "" paints C and shows SKIPPED beside it.
            if (model.true_ans=="1") {
                holder.card_option_a.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examfive))
                holder.tv_a.setBackgroundResource(R.drawable.bg_examthree)
                holder.tv_a.setTextColor(ContextCompat.getColor(context, R.color.white))
                if (model.user_anser=="") {
                    holder.tv_as.setText("SKIPPED")
                    holder.tv_as.setVisibility(View.VISIBLE)
                }
            }else if (model.true_ans=="2") {
                holder.card_option_b.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examfive))
                holder.tv_b.setBackgroundResource(R.drawable.bg_examthree)
                holder.tv_b.setTextColor(ContextCompat.getColor(context, R.color.white))
                if (model.user_anser=="") {
                    holder.tv_bs.setText("SKIPPED")
                    holder.tv_bs.setVisibility(View.VISIBLE)
                }
            }else if (model.true_ans=="3") {
                holder.card_option_c.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examfive))
                holder.tv_c.setBackgroundResource(R.drawable.bg_examthree)
                holder.tv_c.setTextColor(ContextCompat.getColor(context, R.color.white))
                if (model.user_anser=="") {
                    holder.tv_cs.setText("SKIPPED")
                    holder.tv_cs.setVisibility(View.VISIBLE)
                }
            }else if (model.true_ans=="4") {
                holder.card_option_d.setCardBackgroundColor(ContextCompat.getColor(context, R.color.examfive))
                holder.tv_d.setBackgroundResource(R.drawable.bg_examthree)
                holder.tv_d.setTextColor(ContextCompat.getColor(context, R.color.white))
                if (model.user_anser=="") {
                    holder.tv_ds.setText("SKIPPED")
                    holder.tv_ds.setVisibility(View.VISIBLE)
                }
            }
        }

    }

    /**
     * Renders an HTML string into the given view, with a fresh HtmlImageGetter tied to that view
     * supplying any images; no custom tag handler is passed.
     */
    fun bindTextViewHtml(textView: TextView, htmlValue: String){
        // API 24 and later need an explicit mode flag, and FROM_HTML_MODE_COMPACT separates block
        // elements with single line breaks; older versions fall back to the overload that takes no
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText((Html.fromHtml(htmlValue, Html.FROM_HTML_MODE_COMPACT, HtmlImageGetter(context, textView), null)))
        } else {
            textView.setText(Html.fromHtml(htmlValue, HtmlImageGetter(context, textView), null)) // or for older api
        }
    }

    /**
     * Looks up every view of raw_examlayout once, when the holder is created, so each bind only
     * sets values. option_a to option_d hold the option text and the cards are the tap targets.
     * tv_a to tv_d are the small views whose background marks a selection. tv_as to tv_ds are the
     * status labels that review mode fills with WRONG or SKIPPED and makes visible.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tv_Qno: TextView
        var tv_Question: TextView
        var card_option_a: CardView
        var card_option_b: CardView
        var card_option_c: CardView
        var card_option_d: CardView
        var option_a: TextView
        var option_b: TextView
        var option_c: TextView
        var option_d: TextView

        var tv_a: TextView
        var tv_b: TextView
        var tv_c: TextView
        var tv_d: TextView

        var tv_as: TextView
        var tv_bs: TextView
        var tv_cs: TextView
        var tv_ds: TextView

        init {
            option_a = itemView.findViewById(R.id.raw_txt_optionA)
            option_b = itemView.findViewById(R.id.raw_txt_optionB)
            option_c = itemView.findViewById(R.id.raw_txt_optionC)
            option_d = itemView.findViewById(R.id.raw_txt_optionD)

            tv_Question = itemView.findViewById(R.id.raw_txt_ExamQuestion)
            tv_Qno = itemView.findViewById(R.id.raw_txtNo)

            card_option_a = itemView.findViewById(R.id.raw_card_optiona)
            card_option_b = itemView.findViewById(R.id.raw_card_optionb)
            card_option_c = itemView.findViewById(R.id.raw_card_optionc)
            card_option_d = itemView.findViewById(R.id.raw_card_optiond)

            tv_a = itemView.findViewById(R.id.raw_a)
            tv_b = itemView.findViewById(R.id.raw_b)
            tv_c = itemView.findViewById(R.id.raw_c)
            tv_d = itemView.findViewById(R.id.raw_d)

            tv_as = itemView.findViewById(R.id.raw_a_s)
            tv_bs = itemView.findViewById(R.id.raw_b_s)
            tv_cs = itemView.findViewById(R.id.raw_c_s)
            tv_ds = itemView.findViewById(R.id.raw_d_s)



        }
    }
}
