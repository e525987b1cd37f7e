/*
 * Shows a list of posted doubts, with a fixed "post a doubt" card in the first row and one card
 * per doubt after it. Each tap starts another screen and then finishes the host, so the context
 * passed in must be an Activity. Posting is gated by an "agree" preference that the agreement
 * dialog sets. Tapping the answer link or a doubt card copies the doubt's fields and the row's
 * displayed texts into the extras for the answer screen. Tapping an avatar or name opens either
 * the user's follow screen or the own profile, decided by comparing ids.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.net.URLDecoder
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.Model.doubtsdata
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.AnswerDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.PostDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.utils.HtmlImageGetter
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper

/**
 * The context is cast to Activity in every click handler, so passing an application or service
 * context fails on the first tap. The list is kept by reference, so changes made by the caller
 * show up after a notify call.
 */
class doubtAdapter(var context: Context, var doubtData:MutableList<doubtsdata>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // The count includes the header, and position 0 never reads doubtData. So the list's
        // element at index 0 sits under the header card and is never shown, and doubt rows start
        // at index 1.
        return doubtData.size

    }

    // Every position is its own view type; type 0 is the "post a doubt" header
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolderOne(itemView: View) : RecyclerView.ViewHolder(itemView){
        var crd=itemView.findViewById(R.id.cardview) as CardView
        var btn=itemView.findViewById(R.id.bt_postdoubt) as Button

    }

    /**
     * Holds the views of one doubt card. It is built for every view type except 0.
     */
    inner class ViewHolderTwo(itemView: View) : RecyclerView.ViewHolder(itemView){
        var imvUser=itemView.findViewById(R.id.raw_feed_imvUser) as ImageView
        var imvUserverified=itemView.findViewById(R.id.raw_feed_imvVerified) as ImageView
        var txtName=itemView.findViewById(R.id.raw_feed_Name) as TextView
        var txtptype=itemView.findViewById(R.id.raw_feed_ptype) as TextView
        var txtTime=itemView.findViewById(R.id.raw_feed_txttime) as TextView
        var txtDoubt=itemView.findViewById(R.id.raw_feed_txtdoubt) as TextView
        var txtViews=itemView.findViewById(R.id.raw_feed_txtviews) as TextView
        var txtAnsered=itemView.findViewById(R.id.raw_feed_txtanswered) as TextView
        var cardNotify=itemView.findViewById(R.id.raw_feed_card) as CardView
        var txtearn=itemView.findViewById(R.id.raw_feed_answerearn) as TextView
        var imvttachment=itemView.findViewById(R.id.imvAttachments) as ImageView
    }

    /**
     * Because the view type equals the position, only position 0 inflates the post-doubt layout,
     * and every later position inflates the doubt row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        when(viewType){
            0 -> holder = ViewHolderOne(LayoutInflater.from(parent.context).inflate(R.layout.adapter_postdoubt, parent, false))
            else -> holder = ViewHolderTwo(LayoutInflater.from(parent.context).inflate(R.layout.raw_doubtone, parent, false))
        }
        return holder
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (position) {
            0 -> {
                // The cast holds because only position 0 has view type 0, and onCreateViewHolder
                // builds a ViewHolderOne for that type.
                var holderOne= holder as ViewHolderOne
                holderOne.crd.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        var agree:String?
                        var prf=PreferenceHelper(context)
                        agree=prf.getString("agree")
                        // Only a stored value of "trueval" opens the post screen. A missing or
                        // different value shows the agreement dialog instead, and its button
                        // stores that value so later taps go straight through.
                        if (agree.equals("trueval") && !agree.equals("")){
                            var intent=Intent(context,PostDoubtActivity::class.java)
                            context.startActivity(intent)
                            val activity = context as Activity
                            activity.finish()
                        }else{
                            show_spamdialog()
                        }
                    }
                })
                // The button repeats the card's gate, so tapping either the card or its button
                // behaves the same.
                holderOne.btn.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        var agree:String?
                        var prf= PreferenceHelper(context)
                        agree=prf.getString("agree")
                        if(agree.equals("trueval") && !agree.equals("")){
                            var intent=Intent(context,PostDoubtActivity::class.java)
                            context.startActivity(intent)
                            val activity = context as Activity
                            activity.finish()
                        }else{
                            show_spamdialog()
                        }
                    }
                })
            }
            else -> {
                var holderTwo=holder as ViewHolderTwo
                // The position is at least 1 here, so it indexes directly into doubtData without
                // an offset.
                val doubt=doubtData.get(position)

                // The attachment view is shown only for a non-empty URL. With adjustViewBounds it
                // takes the loaded image's aspect ratio, and requestLayout asks for the row to be
                // measured again.
                if(!doubt.question_attachments.isNullOrEmpty() && doubt.question_attachments.length>0){
                    Picasso.with(context).load(doubt.question_attachments).into(holderTwo.imvttachment)
                    holderTwo.imvttachment.setVisibility(View.VISIBLE)
                    holderTwo.imvttachment.adjustViewBounds = true
                    holderTwo.imvttachment.requestLayout()
                }else{
                    holderTwo.imvttachment.setVisibility(View.GONE)
                }

                // Only the first user entry is read, and when the list is null or empty the name,
                // badge and avatar are left untouched and no click handlers are set on them.
                if (doubt.user != null && doubt.user.size > 0) {


                    holderTwo.txtName.setText(doubt.user.get(0)!!.name)
                    // Only the exact string "1" shows the badge; null, "0" or any other value
                    // hides it.
                    if (doubt.user.get(0)!!.verified!=null){
                        if (doubt.user.get(0)!!.verified.equals("1")){
                            holderTwo.imvUserverified.setVisibility(View.VISIBLE)
                        }else{
                            holderTwo.imvUserverified.setVisibility(View.GONE)
                        }
                    }else{
                        holderTwo.imvUserverified.setVisibility(View.GONE)
                    }
                    // With no picture URL no load is made, so the avatar keeps whatever image the
                    // view already holds.
                    if (doubt.user.get(0)!!.profile_pic != null && !doubt.user.get(0)!!.profile_pic!!.length.equals(0)) {
                        Picasso.with(context).load(doubt.user.get(0)!!.profile_pic).into(holderTwo.imvUser)
                    }
                    holderTwo.imvUser.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            val followid = doubt.user_id
                            var prf= PreferenceHelper(context)
                            // A stored "id" is required; a missing one throws here. A match with
                            // the doubt's user_id means the viewer wrote this doubt.
                            var id=prf.getString("id")!!
                            if(!id.equals(followid)){
                                val bundle = Bundle()
                                bundle.putString("userid", followid)
                                bundle.putString("from", "doubt")
                                val intent = Intent(context, FollowUnfollowActivity::class.java)
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                                val activity = context as Activity
                                activity.finish()
                            }else{
                                val intent= Intent(context, MyProfileActivity::class.java)
                                context.startActivity(intent)
                                val activity = context as Activity
                                activity.finish()
                            }
                        }
                    })

                    holderTwo.txtName.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            // The name forwards its tap to the avatar, so both open the same
                            // screen.
                            holderTwo.imvUser.performClick()
                        }
                    })
                }

                // The label shows only when payment_type is "premium" in any letter case. For
                // example, "premium" is shown as "Premium", while "PREMIUM" stays "PREMIUM"
                // because only the first letter is changed. A null payment, a null or empty type,
                // or any other type hides the label.
                if(doubt.payment!=null){
                    if (doubt.payment.payment_type != null) {
                        if (doubt.payment.payment_type!="") {
                            if(doubt.payment.payment_type.toLowerCase(Locale.ROOT)=="premium"){
                                holderTwo.txtptype.setVisibility(View.VISIBLE)
                                holderTwo.txtptype.setText(capitalizeString(doubt.payment.payment_type))
                            }else{
                                holderTwo.txtptype.setVisibility(View.GONE)
                            }

                        } else {
                            holderTwo.txtptype.setVisibility(View.GONE)
                        }
                    } else {
                        holderTwo.txtptype.setVisibility(View.GONE)
                    }
                }else{
                    holderTwo.txtptype.setVisibility(View.GONE)
                }


                // For example, subject "Maths" and time "5 min\nago" give "Asked in Maths 5
                // minago". Newlines are removed without a space in their place.
                val askedText = "Asked in "+doubt.subject_title+" " +doubt.doubt_time
                var oneLineText = askedText.replace("\n", "")
                holderTwo.txtTime.setText(oneLineText);
                // Questions arrive URL-encoded, so "+" becomes a space and "%20" becomes a space.
                // A malformed "%" sequence leaves the text as written.
                holderTwo.txtDoubt.setText(decodeEmoji(doubt.question))
                // The counts are shown with their unit, for example 12 becomes "12 Views". These
                // texts are later passed on to the answer screen as they are.
                holderTwo.txtViews.setText(doubt.views.toString() + " " +"Views");
                holderTwo.txtAnsered.setText(doubt.answers.toString() + " " +"Answers");




        // Builds the extras for the answer screen. Views, answers, time, name and ptype are read
        // back from this row's TextViews, so the answer screen receives the displayed strings
        // rather than the raw fields. The question is passed still encoded.
        holderTwo.txtearn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("userid", doubt.user_id);
                bundle.putString("doubtid", doubt.doubtid.toString());
                bundle.putString("doubt", doubt.question);
                bundle.putString("views", holderTwo.txtViews.text.toString());
                bundle.putString("answered", holderTwo.txtAnsered.text.toString());
                bundle.putString("addedtime", holderTwo.txtTime.text.toString())
                val user = doubt.user
                // The "image" key is written only when a user exists. With no user it is absent
                // from the bundle, while a user without a picture gets "".
                if (user != null && !user.isEmpty()) {
                    if (doubt.user.get(0)!!.profile_pic != null && !doubt.user.get(0)!!.profile_pic!!.length.equals(0)) {
                        if (doubt.user.get(0)!!.profile_pic!="") {
                            bundle.putString("image", doubt.user.get(0)!!.profile_pic)
                        } else {
                            bundle.putString("image", "")
                        }
                    } else {
                        bundle.putString("image", "")
                    }

                }

                bundle.putString("name", holderTwo.txtName.text.toString());
                // "verified" is always present: the user's raw value, or "" when there is no user
                // or no value.
                if (!doubt.user.isNullOrEmpty()) {
                    if (doubt.user.get(0)!!.verified == null) {
                        bundle.putString("verified", "");
                    } else {
                        bundle.putString("verified", doubt.user.get(0)!!.verified);
                    }
                } else {
                    bundle.putString("verified", "");
                }

                // This is the label's current text, read even when the label is hidden.
                bundle.putString("ptype", holderTwo.txtptype.text.toString());

                // The attachment key is always written, using "" when there is no attachment.
                if(!doubt.question_attachments.isNullOrEmpty() && doubt.question_attachments.length > 0){
                    bundle.putString("q_or_ansAttach", doubt.question_attachments)
                }else{
                    bundle.putString("q_or_ansAttach", "")
                }

                val intent = Intent(context, AnswerDoubtActivity::class.java);
                intent.putExtras(bundle);
                context.startActivity(intent)
                val activity = context as Activity
                activity.finish()

            }
        })


                // Tapping the card builds the same extras as the answer link, so any change to the
                // keys must be made in both listeners.
                holderTwo.cardNotify.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        val bundle = Bundle()
                        bundle.putString("userid", doubt.user_id);
                        bundle.putString("doubtid", doubt.doubtid.toString());
                        bundle.putString("doubt", doubt.question);
                        bundle.putString("views", holderTwo.txtViews.text.toString());
                        bundle.putString("answered", holderTwo.txtAnsered.text.toString());
                        bundle.putString("addedtime", holderTwo.txtTime.text.toString())
                        val user = doubt.user
                        if (user != null && !user.isEmpty()) {
                            if (doubt.user.get(0)!!.profile_pic != null && !doubt.user.get(0)!!.profile_pic!!.length.equals(0)) {
                                if (doubt.user.get(0)!!.profile_pic!="") {
                                    bundle.putString("image", doubt.user.get(0)!!.profile_pic)
                                } else {
                                    bundle.putString("image", "")
                                }
                            } else {
                                bundle.putString("image", "")
                            }

                        }

                        bundle.putString("name", holderTwo.txtName.text.toString());
                        if (!doubt.user.isNullOrEmpty()) {
                            if (doubt.user.get(0)!!.verified == null) {
                                bundle.putString("verified", "");
                            } else {
                                bundle.putString("verified", doubt.user.get(0)!!.verified);
                            }
                        } else {
                            bundle.putString("verified", "");
                        }

                        bundle.putString("ptype", holderTwo.txtptype.text.toString());

                        if(!doubt.question_attachments.isNullOrEmpty() && doubt.question_attachments.length > 0){
                            bundle.putString("q_or_ansAttach", doubt.question_attachments)
                        }else{
                            bundle.putString("q_or_ansAttach", "")
                        }

                        val intent = Intent(context, AnswerDoubtActivity::class.java);
                        intent.putExtras(bundle);
                        context.startActivity(intent)
                        val activity = context as Activity
                        activity.finish()

                    }

                })



            }
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as it is. An empty string makes
     * substring throw, the exception is swallowed, and the input is returned unchanged.
     */
    fun capitalizeString(str: String): String {
        var strFirstLetter = str
        try {
            strFirstLetter = str.substring(0, 1).toUpperCase(Locale.ROOT) + str.substring(1)
        } catch (exception: Exception) {
        }
        return strFirstLetter
    }


    /**
     * Renders HTML into the TextView, with inline images fetched through HtmlImageGetter. From API
     * 24 compact mode is used; older versions use the overload without flags.
     */
    fun bindTextViewHtml(textView: TextView, htmlValue: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(htmlValue, Html.FROM_HTML_MODE_COMPACT, HtmlImageGetter(context, textView),null)
        } else {
            textView.text = Html.fromHtml(htmlValue, HtmlImageGetter(context, textView), null)
        }
    }

    /**
     * A dialog without a title and with a transparent window background, so only the drawn layout
     * is visible. Only its submit button stores the agreement. Closing the dialog another way
     * stores nothing, so it appears again on the next tap.
     */
    fun show_spamdialog(){
        val dl = Dialog(context)
        dl.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dl.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dl.setContentView(R.layout.raw_agree)
        val bt_submit = dl.findViewById<View>(R.id.bt_submit) as Button
        bt_submit.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                dl.dismiss()
                var prf= PreferenceHelper(context)
                // Storing "trueval" is the value the header's click check compares against, so
                // this write is what lets later taps skip the dialog.
                prf.putString("agree","trueval")
                var intent=Intent(context,PostDoubtActivity::class.java)
                context.startActivity(intent)
                val activity = context as Activity
                activity.finish()
            }
        })
        dl.show()
    }


    /**
     * Percent-escaped UTF-8 byte sequences are joined back into single characters, which is how
     * emoji come through the encoding.
     */
    fun decodeEmoji(message: String): String {
        return try {
            URLDecoder.decode(message, "UTF-8")
        } catch (e: Exception) {
            message
        }
    }

}
