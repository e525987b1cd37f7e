/*
 * Binds a list of answer records to cards built from the raw_doubtone layout. Each card shows the
 * asker, a premium label, a verified badge, the subject and time, the URL-decoded question, view
 * and answer counts, and pictures loaded through Picasso. Taps lead to another screen: the avatar
 * or name opens the owner's profile or a follow screen, the answers button opens
 * AnswerDoubtActivity, and the edit and delete items of the settings sheet open
 * DoubtAnswerUpdateActivity. After each launch the hosting context is cast to Activity and
 * finished, so the adapter must be built with an Activity.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import java.net.URLDecoder
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.Model.myanswers
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.AnswerDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.DoubtAnswerUpdateActivity
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper

/**
 * Exposes ar_Filterdata to the RecyclerView; the init block at the end points it at the list
 * passed in.
 */
class myAnswerAdapter(context: Context, answerList: List<myanswers.answers>) : RecyclerView.Adapter<myAnswerAdapter.ViewHolder>() {
    /**
     * Holds the list given to the constructor; counting and binding read ar_Filterdata instead.
     */
    var answerData: List<myanswers.answers> = answerList
    /**
     * Drives both getItemCount and onBindViewHolder, so this is the list the rows come from.
     */
    var ar_Filterdata: List<myanswers.answers> = ArrayList()
    /**
     * Used for Picasso, preference lookups and starting activities, and cast to Activity to finish
     * it; a non-Activity context would throw ClassCastException on any navigation tap.
     */
    var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.raw_doubtone, parent, false))
    }

    override fun getItemCount(): Int {
        return ar_Filterdata.size
    }

    /**
     * Returning the position gives every row its own view type, so the RecyclerView never hands
     * one row's holder to a row at a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myans = ar_Filterdata[position]
        holder.cardSettings.visibility = View.VISIBLE
        holder.txtearn.text = "View Answers"
        holder.txtearn.gravity = Gravity.CENTER
        // The badge shows only for the exact string "1"; null or any other value hides it.
        if (myans.verified != null) {
            if (myans.verified == "1") {
                holder.imvUserverified.visibility = View.VISIBLE
            } else {
                holder.imvUserverified.visibility = View.GONE
            }
        } else {
            holder.imvUserverified.visibility = View.GONE
        }
        // The label shows only when payment_type matches "premium" ignoring case; "premium"
        // displays "Premium", while "PREMIUM" stays "PREMIUM" because capitalizeString changes
        // only the first character.
        if (myans.payment_type != null) {
            if (myans.payment_type != "") {
                if (myans.payment_type.toLowerCase(Locale.ROOT) == "premium") {
                    holder.txtptype.visibility = View.VISIBLE
                    holder.txtptype.text = capitalizeString(myans.payment_type)
                } else {
                    holder.txtptype.visibility = View.GONE
                }
            } else {
                holder.txtptype.visibility = View.GONE
            }
        } else {
            holder.txtptype.visibility = View.GONE
        }
        // For subject "Maths" and notif_time "2h ago" this reads "Asked in Maths 2h ago", and that
        // whole string is later passed on as addedtime.
        holder.txtTime.text = "Asked in " + myans.subject + " " + myans.notif_time
        holder.txtDoubt.text = decodeEmoji(myans.question)
        holder.ll_tqo.visibility = View.GONE
        holder.txtearn.text = context.getString(R.string.view_ans)
        holder.txtearn.gravity = Gravity.CENTER
        holder.txtName.text = myans.name
        holder.txtViews.text = myans.views
        holder.txtAnsered.text = myans.answers
        // A null or empty picture URL loads nothing, and the ImageView is left as it is.
        if (myans.profile_pic != null && myans.profile_pic.isNotEmpty()) {
            Picasso.with(context).load(myans.profile_pic).into(holder.imvUser)
        }
        holder.imvUser.setOnClickListener {
            val user_id = myans.user_id
            // A missing stored "id" throws NullPointerException here, so tapping the avatar
            // requires the logged-in id to have been saved first.
            val ownId = PreferenceHelper(context).getString("id")
                ?: throw NullPointerException()
            // If the stored id is "15" and the item's user_id is "15", the user is sent to their
            // own profile; any other value opens the follow screen with that user id.
            if (ownId != user_id) {
                val bundle = Bundle()
                bundle.putString("userid", user_id)
                bundle.putString("from", "doubt")
                val intent = Intent(context, FollowUnfollowActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()
            } else {
                val intent = Intent(context, MyProfileActivity::class.java)
                context.startActivity(intent)
                (context as Activity).finish()
            }
        }
        // The name reuses the avatar's listener, so both follow the same navigation.
        holder.txtName.setOnClickListener { holder.imvUser.performClick() }
        if (myans.question_attachments != null && myans.question_attachments.isNotEmpty()) {
            Picasso.with(context).load(myans.question_attachments).into(holder.imvttachment)
            holder.imvttachment.visibility = View.VISIBLE
        } else {
            holder.imvttachment.visibility = View.GONE
        }
        // Most extras are read back from the views, so they carry what is on screen: the decoded
        // counts, the "Asked in" line, and the label text.
        holder.txtearn.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("userid", myans.user_id)
            bundle.putString("doubtid", myans.doubtid.toString())
            bundle.putString("doubt", myans.question)
            // views and answered come from the TextViews, which hold myans.views and myans.answers
            // set during binding.
            bundle.putString("views", holder.txtViews.text.toString())
            bundle.putString("answered", holder.txtAnsered.text.toString())
            bundle.putString("addedtime", holder.txtTime.text.toString())
            if (myans.profile_pic != null && myans.profile_pic.isNotEmpty()) {
                bundle.putString("image", myans.profile_pic)
            } else {
                bundle.putString("image", "")
            }
            bundle.putString("name", holder.txtName.text.toString())
            // verified is always sent empty, whatever the item's verified value is.
            bundle.putString("verified", "")
            bundle.putString("ans", "ans")
            // txtptype's text is set only for premium items; for other items this passes whatever
            // text the label already holds.
            bundle.putString("ptype", holder.txtptype.text.toString())
            if (myans.question_attachments != null && myans.question_attachments.isNotEmpty()) {
                bundle.putString("q_or_ansAttach", myans.question_attachments)
            } else {
                bundle.putString("q_or_ansAttach", "")
            }
            val intent = Intent(context, AnswerDoubtActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
            (context as Activity).finish()
        }
        // A new bottom sheet is inflated on each tap with no parent; both buttons dismiss it
        // before they navigate.
        holder.cardSettings.setOnClickListener {
            val dialog = BottomSheetDialog(context)
            val view = LayoutInflater.from(context).inflate(R.layout.layout_persistent_bottomsheet, null)
            dialog.setContentView(view)
            dialog.show()
            val editBtn = view.findViewById<CardView>(R.id.tvEdit)
            val deleteBtn = view.findViewById<CardView>(R.id.tvDelete)
            // Sends the answer's ids, its text and its attachment (empty string when absent), with
            // sts set to "answer".
            editBtn.setOnClickListener {
                dialog.dismiss()
                val bundle = Bundle()
                bundle.putString("answerid", myans.answer_id)
                bundle.putString("doubtid", myans.doubtid)
                bundle.putString("userid", myans.user_id)
                bundle.putString("q_or_ans", myans.useranswer)
                if (myans.answerattachment != null && myans.answerattachment.isNotEmpty()) {
                    bundle.putString("q_or_ansAttach", myans.answerattachment)
                } else {
                    bundle.putString("q_or_ansAttach", "")
                }
                bundle.putString("sts", "answer")
                val intent = Intent(context, DoubtAnswerUpdateActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()
            }
            // Builds the same extras as the edit button and starts the same
            // DoubtAnswerUpdateActivity.
            deleteBtn.setOnClickListener {
                dialog.dismiss()
                val bundle = Bundle()
                bundle.putString("answerid", myans.answer_id)
                bundle.putString("doubtid", myans.doubtid)
                bundle.putString("userid", myans.user_id)
                bundle.putString("q_or_ans", myans.useranswer)
                if (myans.answerattachment != null && myans.answerattachment.isNotEmpty()) {
                    bundle.putString("q_or_ansAttach", myans.answerattachment)
                } else {
                    bundle.putString("q_or_ansAttach", "")
                }
                bundle.putString("sts", "answer")
                val intent = Intent(context, DoubtAnswerUpdateActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()
            }
        }
    }

    /**
     * Uppercases only the first character using the root locale and keeps the rest unchanged, so
     * "premium" becomes "Premium"; for an empty string the exception is swallowed and the input is
     * returned as it came.
     */
    fun capitalizeString(str: String): String {
        var retStr = str
        try { // We can face index out of bound exception if the string is empty
            retStr = str.substring(0, 1).uppercase(Locale.ROOT) + str.substring(1)
        } catch (e: Exception) {
        }
        return retStr
    }

    /**
     * Questions are stored URL-encoded so emoji survive transport; "%20" and "+" both become
     * spaces. Text that does not decode (a "%" without two hex digits) falls back to the raw text.
     */
    fun decodeEmoji(message: String): String {
        return try {
            URLDecoder.decode(message, "UTF-8")
        } catch (e: Exception) {
            message
        }
    }

    /**
     * Looks up every child view once per holder, so binding does no findViewById calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imvUser: ImageView
        var imvUserverified: ImageView
        var txtName: TextView
        var txtptype: TextView
        var txtTime: TextView
        var txtDoubt: TextView
        var txtViews: TextView
        var txtAnsered: TextView
        var cardNotify: CardView
        var txtearn: TextView
        /**
         * Hidden on every bind.
         */
        var ll_tqo: LinearLayout
        /**
         * Made visible on every bind; it opens the edit and delete sheet.
         */
        var cardSettings: CardView
        var imvttachment: ImageView

        init {
            imvUser = itemView.findViewById(R.id.raw_feed_imvUser)
            imvUserverified = itemView.findViewById(R.id.raw_feed_imvVerified)
            txtName = itemView.findViewById(R.id.raw_feed_Name)
            txtptype = itemView.findViewById(R.id.raw_feed_ptype)
            txtTime = itemView.findViewById(R.id.raw_feed_txttime)
            txtDoubt = itemView.findViewById(R.id.raw_feed_txtdoubt)
            txtViews = itemView.findViewById(R.id.raw_feed_txtviews)
            txtAnsered = itemView.findViewById(R.id.raw_feed_txtanswered)
            cardNotify = itemView.findViewById(R.id.raw_feed_card)
            txtearn = itemView.findViewById(R.id.raw_feed_answerearn)
            ll_tqo = itemView.findViewById(R.id.ll_tqo)
            cardSettings = itemView.findViewById(R.id.card_settings)
            imvttachment = itemView.findViewById(R.id.imvAttachments)
        }
    }

    /**
     * Runs after the property initializers, so it replaces the empty ArrayList with a reference to
     * the given list and sets context, which has no initializer of its own.
     */
    init {
        ar_Filterdata = answerData
        this.context = context
    }
}
