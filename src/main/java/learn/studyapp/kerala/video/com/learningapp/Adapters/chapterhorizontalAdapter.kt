/*
 * Shows a row of chapter cards, each labelled "number. name" with an optional icon. Tapping a card
 * opens ChapterSelectedActivity with the chapter's course code, subject, number and name plus the
 * caller's fromStr, then finishes the current screen. Each row is bound from chaptersList by
 * position, and the click handler uses the chapter captured when that row was bound.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import learn.studyapp.kerala.video.com.learningapp.ChapterSelectedActivity
import learn.studyapp.kerala.video.com.learningapp.Model.chaptershorizontal
import learn.studyapp.kerala.video.com.learningapp.R

/**
 * The context must be an Activity, because the click handler casts it to Activity to finish it;
 * any other Context type fails with ClassCastException on tap.
 */
class chapterhorizontalAdapter(var context : Context, var chaptersList : List<chaptershorizontal>, fromstr : String)
    : RecyclerView.Adapter<chapterhorizontalAdapter.ViewHolder>()
{
    var fromStr : String = fromstr


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_subjectonlylayout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return chaptersList.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var chapter : chaptershorizontal = chaptersList.get(position)
        // For example, chapter_no "3" and chapter_name "Motion" show as "3. Motion".
        holder.tvSubject.text = chapter.chapter_no+". "+chapter.chapter_name

        // A null or empty icon URL skips Picasso, so the image view keeps what the layout gives
        // it.
        if((chapter.chapter_icon != null)&&(chapter.chapter_icon.length != 0))
        {
            Picasso.with(context)
                .load(chapter.chapter_icon)
                .into(holder.imvIcon)
        }

        holder.cardselect.setOnClickListener{

            val bundle = Bundle()
            bundle.putString("course_code", chapter.coursecode)
            bundle.putString("subject", chapter.subject)
            bundle.putString("chapter_no", chapter.chapter_no)
            bundle.putString("chapter_name", chapter.chapter_name)
            // This key is "frmStr" while the other keys match the model field names, so the
            // receiving activity must read this exact key.
            bundle.putString("frmStr", fromStr)

            var intent = Intent(context, ChapterSelectedActivity::class.java)
            intent.putExtras(bundle)
            // The chapter screen is started before this one is finished, so this screen leaves the
            // back stack once the chapter opens.
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    inner class ViewHolder(itemView : View ): RecyclerView.ViewHolder(itemView)
    {
        var tvSubject : TextView = itemView.findViewById(R.id.raw_txtSubjectTitle)
        var imvIcon : ImageView = itemView.findViewById(R.id.raw_imvsubject)
        var cardselect : CardView = itemView.findViewById(R.id.raw_card_selectedchapter)


    }

}
