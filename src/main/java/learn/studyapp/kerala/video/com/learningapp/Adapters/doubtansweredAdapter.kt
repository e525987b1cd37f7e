/*
 * Shows the answers to a doubt, one card per answer, and handles what each card offers: opening
 * the author's profile, previewing an attachment, voting an answer helpful and reporting it.
 * onBindViewHolder fills each row from the answer at that position and wires click listeners that
 * capture both that answer object and the position. A vote tap changes the icon, count and liked
 * flag at once, then likeOrUnlikeToServer sends the change and restores the old values if the
 * server replies with a status other than "TRUE". Reports go through show_spamdialog, which
 * collects a reason and passes it to reportToserver. Both requests build their bearer token and
 * user id from PreferenceHelper.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.annotation.SuppressLint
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
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.Model.answer
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.HtmlImageGetter
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used for preferences, Picasso, dialogs, toasts and starting activities; the
 * profile click casts it to Activity, so it has to be one there.
 */
class doubtansweredAdapter(context: Context, answerList: List<answer>) : RecyclerView.Adapter<doubtansweredAdapter.ViewHolder>() {
    /**
     * Elements are changed in place by the vote handlers and server callbacks, indexed by the
     * position captured at bind time, so those writes rely on that index still pointing at the
     * same answer.
     */
    var answerData: List<answer> = answerList
    var context: Context = context

    /**
     * Returning the position gives every row its own view type; RecyclerView pools holders by
     * type, so a holder created for one position is only rebound to that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.raw_answerone, parent, false))
    }

    override fun getItemCount(): Int {
        return answerData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // ans is the same object as answerData[position], so writes through answerData[position]
        // are seen through ans too; the vote handlers rely on this when they pass ans.likes after
        // changing it.
        val ans = answerData[position]
        // The logged-in user's id; the !! throws if getString returns null.
        val id = PreferenceHelper(context).getString("id")!!
        holder.tvName.text = ans.name
        // The badge shows only when verified is exactly "1"; null or any other value hides it.
        if (ans.verified!=null) {
            if (ans?.verified == "1") {
                holder.imvUserverified.visibility = View.VISIBLE
            } else {
                holder.imvUserverified.visibility = View.GONE
            }
        }else{
            holder.imvUserverified.visibility = View.GONE
        }
        // The label shows only for "premium" in any letter case, e.g. "premium" shows as "Premium"
        // and "PREMIUM" stays "PREMIUM", since capitalizeString only raises the first letter.
        if (ans.payment_type!=null) {
            if (ans.payment_type != "") {
                if (ans.payment_type.lowercase(Locale.ROOT) == "premium") {
                    holder.txtptype.visibility = View.VISIBLE
                    holder.txtptype.text = capitalizeString(ans.payment_type)
                } else {
                    holder.txtptype.visibility = View.GONE
                }
            }else{
                holder.txtptype.visibility = View.GONE
            }
        }else{
            holder.txtptype.visibility = View.GONE
        }
        holder.tvAnseredTime.text = "Answered " + ans.answer_time
        // answer must not be null here; the text is URL-decoded before display, so stored "+"
        // signs become spaces.
        holder.tvAnswer.text = decodeEmoji(ans.answer!!)
        // Only the current user's own answers get the raised card.
        if (id==ans.user_id) {
            holder.cardMain.cardElevation=12F
        }

        // No image is loaded when the URL is null or empty, so the view keeps whatever the layout
        // gives it.
        if (ans.profile_pic!=null&& ans.profile_pic.isNotEmpty()&& ans.profile_pic!="") {
            Picasso.with(context).load(ans.profile_pic).into(holder.imvProfile)
        }
        // Opening a profile replaces the current screen: another user's id goes to
        // FollowUnfollowActivity with from set to "doubt", the user's own id opens
        // MyProfileActivity, and the host activity is finished in both cases.
        holder.imvProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val user_id: String = ans.user_id
                // Read again at click time rather than reusing the id from bind time.
                val id = PreferenceHelper(context).getString("id")!!
                if (!id.equals(user_id)) {
                    val mBundle = Bundle()
                    mBundle.putString("userid", user_id)
                    mBundle.putString("from", "doubt")
                    val intent = Intent(context, FollowUnfollowActivity::class.java)
                    intent.putExtras(mBundle)
                    context.startActivity(intent)
                    (context as Activity).finish()
                } else {
                    val intent = Intent(context, MyProfileActivity::class.java)
                    context.startActivity(intent)
                    (context as Activity).finish()
                }
            }
        })

        // The name forwards to the avatar, so both open the same profile.
        holder.tvName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                holder.imvProfile.performClick()
            }
        })

        holder.imvattach.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Tapping the thumbnail opens a dialog that loads the full attachment with
                // Picasso; with no attachment URL the tap does nothing.
                if (ans.answer_attachments != null && ans.answer_attachments.isNotEmpty() && ans.answer_attachments != "") {
                    // Full-screen preview of the attachment
                    val dialog = Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.raw_imagefullview)

                    val closeButton = dialog.findViewById(R.id.img_btn_close) as ImageView
                    val popupImage = dialog.findViewById(R.id.im_popup) as ImageView

                    Picasso.with(context).load(ans.answer_attachments).into(popupImage)

                    closeButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                            dialog.dismiss()
                        }
                    })

                    dialog.show()
                }
            }
        })

        // The thumbnail is hidden when there is no attachment URL; otherwise it loads the same URL
        // the preview uses.
        if (ans.answer_attachments != null && ans.answer_attachments.isNotEmpty()) {
            if (ans.answer_attachments != "") {
                Picasso.with(context).load(ans.answer_attachments).into(holder.imvattach)
            }else{
                holder.imvattach.visibility=View.GONE
            }
        }else{
            holder.imvattach.visibility=View.GONE
        }

        holder.tvVotes.text = "Helpful Answer (" + ans.likes + " votes )"

        // liked is compared with "1"; any other value, null included, shows the unliked icon.
        if (ans.liked.equals("1")) {
            holder.imvLike.setBackgroundResource(R.drawable.bic_likered)
        } else {
            holder.imvLike.setBackgroundResource(R.drawable.bic_like)
        }
        // Vote toggle, applied to the screen before the request is sent. Example: with likes "5"
        // and not liked, the icon turns red, the text shows 6 votes, liked becomes "1", and "6" is
        // sent with action "like". Unliking from 6 shows 5 and sends "5" with "unlike". likes must
        // be a decimal integer string, since toInt() throws on anything else.
        holder.imvLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!Constantz.networkCheck(context)) {
                    Toast.makeText(context, "Network Failure", Toast.LENGTH_SHORT).show()
                } else {
                    var action = ""
                    if (ans.liked.equals("1")) {

                        holder.imvLike.setBackgroundResource(R.drawable.bic_like)

                        // At a count of 0 only the icon changes; the count and liked stay as they
                        // were, but "unlike" is still sent.
                        if (ans.likes.toInt() > 0) {
                            val likes = ans.likes.toInt() - 1
                            answerData[position].likes = likes.toString()
                            holder.tvVotes.text = "Helpful Answer (" + likes.toString() + " votes )"
                            answerData[position].liked = "0"
                        }
                        action = "unlike"
                    } else {

                        holder.imvLike.setBackgroundResource(R.drawable.bic_likered)
                        val likes = ans.likes.toInt() + 1
                        answerData[position].likes = likes.toString()
                        holder.tvVotes.text = "Helpful Answer (" + likes.toString() + " votes )"
                        answerData[position].liked = "1"
                        action = "like"
                    }
                    // ans.likes already holds the new count here, because ans and
                    // answerData[position] are the same object.
                    likeOrUnlikeToServer(ans.likes, action, ans.ansdoubtid, holder.imvLike, position, holder.tvVotes)
                }
            }
        })
        // Tapping the vote text runs the same toggle as tapping the icon.
        holder.tvVotes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!Constantz.networkCheck(context)) {
                    Toast.makeText(context, "Network Failure", Toast.LENGTH_SHORT).show()
                } else {
                    var action = ""
                    if (ans.liked.equals("1")) {

                        holder.imvLike.setBackgroundResource(R.drawable.bic_like)

                        if (ans.likes.toInt() > 0) {
                            val likes = ans.likes.toInt() - 1
                            answerData[position].likes = likes.toString()
                            holder.tvVotes.text = "Helpful Answer (" + likes.toString() + " votes )"
                            answerData[position].liked = "0"
                        }
                        action = "unlike"
                    } else {

                        holder.imvLike.setBackgroundResource(R.drawable.bic_likered)
                        val likes = ans.likes.toInt() + 1
                        answerData[position].likes = likes.toString()
                        holder.tvVotes.text = "Helpful Answer (" + likes.toString() + " votes )"
                        answerData[position].liked = "1"

                        action = "like"
                    }
                    likeOrUnlikeToServer(ans.likes, action, ans.ansdoubtid, holder.imvLike, position, holder.tvVotes)
                }
            }
        })
        // The flag reports this answer by its ansdoubtid.
        holder.imvFlag.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                show_spamdialog(ans.ansdoubtid)
            }
        })
    }

    /**
     * Builds the report dialog; the reason sent is the label text of the chosen radio button.
     */
    fun show_spamdialog(id: String) {

        val dialog = Dialog(context)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.popup_spam)

        val submitButton = dialog.findViewById(R.id.bt_submit) as Button
        val rb1 = dialog.findViewById(R.id.rb1) as RadioButton
        val rb2 = dialog.findViewById(R.id.rb2) as RadioButton
        val rb3 = dialog.findViewById(R.id.rb3) as RadioButton
        val rb4 = dialog.findViewById(R.id.rb4) as RadioButton

        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var rsn: String = ""
                // Checked in order rb1 to rb4, so the first checked one wins; with none checked
                // rsn stays "".
                if (rb1.isChecked) {
                    rsn = rb1.text.toString()
                } else if (rb2.isChecked) {
                    rsn = rb2.text.toString()
                } else if (rb3.isChecked) {
                    rsn = rb3.text.toString()
                } else if (rb4.isChecked) {
                    rsn = rb4.text.toString()
                }

                // The dialog closes before the network check, so without a connection the choice
                // is gone and nothing is sent; with no reason chosen the dialog stays open for
                // another try.
                if (rsn != "") {
                    dialog.dismiss()
                    if (!Constantz.networkCheck(context)) {
                        Toast.makeText(context, "Network Failure", Toast.LENGTH_LONG).show()
                    } else {
                        reportToserver(id, rsn)
                    }
                } else {
                    Toast.makeText(context, "Choose one reason", Toast.LENGTH_LONG).show()
                }
            }
        })
        dialog.show()
    }

    /**
     * Uppercases only the first character and keeps the rest, e.g. "premium" becomes "Premium";
     * for an empty string substring throws and the input comes back unchanged.
     */
    fun capitalizeString(str: String): String {
        var retStr = str
        try {
            retStr = str.substring(0, 1).uppercase(Locale.ROOT) + str.substring(1)
        } catch (e: Exception) {
        }
        return retStr
    }

    /**
     * Looks up each child view once per holder; these ids must exist in raw_answerone, since a
     * null from findViewById cannot be stored in these non-null properties.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.raw_ans_name)
        var tvAnseredTime: TextView = itemView.findViewById(R.id.raw_ans_answeredtime)
        var tvAnswer: TextView = itemView.findViewById(R.id.raw_ans_answer)
        var tvVotes: TextView = itemView.findViewById(R.id.raw_ans_votes)
        var imvProfile: ImageView = itemView.findViewById(R.id.raw_ans_imv)
        var imvLike: ImageView = itemView.findViewById(R.id.raw_ans_imvlike)
        var imvFlag: ImageView = itemView.findViewById(R.id.raw_ans_flag)
        var imvattach: ImageView = itemView.findViewById(R.id.imvAttachments)
        var imvUserverified: ImageView = itemView.findViewById(R.id.raw_feed_imvVerified)
        var txtptype: TextView = itemView.findViewById(R.id.raw_feed_ptype)
        var cardMain: CardView = itemView.findViewById(R.id.mainll)
    }

    /**
     * likes is the count already shown after the tap and is used only to undo it; the request
     * carries the user id, the answer id and "like" or "unlike".
     */
    private fun likeOrUnlikeToServer(likes: String,action: String, ansid: String, imageView: ImageView, position: Int, tvLikes: TextView) {
        val token = "Bearer " + PreferenceHelper(context).getString("")!!
        val id = PreferenceHelper(context).getString("id")!!
        var apiInterface = ApiClient.buildService(ApiInterface::class.java)
        var call = apiInterface.likeUnlike(context.getString(R.string.accept), token, id, ansid, action)
        call?.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel?>, response: Response<commonresponseModel?>) {
                if (response.isSuccessful) {
                    // body()!! expects every successful response to have a body. A status of
                    // "TRUE" keeps the change made on tap and sets liked to match the action.
                    if (response.body()!!.status.equals("TRUE")) {
                        if (action.equals("like")) {
                            answerData[position].liked = "1"

                        } else {
                            answerData[position].liked = "0"

                        }
                    } else {
                        // Refused: the icon, count and flag go back to what they were before the tap.
                        if (action.equals("like")) {
                            // Example: a like sent with "6" is refused, so likes returns to "5"
                            // and the icon to unliked; a refused unlike sent with "5" returns to
                            // "6" with the red icon.
                            imageView.setBackgroundResource(R.drawable.bic_like)
                            answerData[position].liked = "0"
                            answerData[position].likes = (likes.toInt() - 1).toString()
                        } else {
                            imageView.setBackgroundResource(R.drawable.bic_likered)
                            answerData[position].liked = "1"
                            answerData[position].likes = (likes.toInt() + 1).toString()
                        }
                        tvLikes.text = "Helpful Answer (" + answerData[position].likes + " votes )"

                    }


                }
            }

            // A transport failure, like a non-2xx response above, leaves the icon, count and liked
            // flag as the tap set them.
            override fun onFailure(call: Call<commonresponseModel?>, t: Throwable) {
                call.cancel()
            }
        })
    }

    /**
     * Sends the report with target type "answer" behind a progress dialog that is dismissed in
     * every outcome; the server's message is shown whether its status is "TRUE" or not.
     */
    private fun reportToserver(id: String, rsn: String) {
        val dialog = ProgressDialog.progressDialog(context)
        dialog.setCancelable(true)
        dialog.show()
        // The same bearer token built from preferences as in the vote request.
        val token = "Bearer " + PreferenceHelper(context).getString("")!!
        var apiInterface = ApiClient.buildService(ApiInterface::class.java)
        var call = apiInterface.report(context.getString(R.string.accept), token, id, rsn, "answer")
        call?.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel?>, response: Response<commonresponseModel?>) {
                if (response.isSuccessful) {
                    val model = response.body()!!
                    if (model.status.equals("TRUE")) {
                        dialog.dismiss()
                        Toast.makeText(context, "" + model.message, Toast.LENGTH_LONG).show()
                    } else {
                        dialog.dismiss()
                        Toast.makeText(context, "" + model.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<commonresponseModel?>, t: Throwable) {
                dialog.dismiss()
                // If the throwable has no message, toString() on the null message shows the text
                // "null".
                Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun bindTextViewHtml(textView: TextView, htmlValue: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text =
                    Html.fromHtml(htmlValue, Html.FROM_HTML_MODE_COMPACT, HtmlImageGetter(context, textView), null)
        } else {
            textView.text = Html.fromHtml(htmlValue, HtmlImageGetter(context, textView), null)
        }
    }

    /**
     * URL-decodes the text as UTF-8, so "a%20b+c" becomes "a b c". A malformed % escape
     * (IllegalArgumentException) leaves the text as it is.
     */
    fun decodeEmoji(message: String): String {
        var myString = ""
        try {
            myString = java.net.URLDecoder.decode(message, "UTF-8")
        } catch (e: Exception) {
            myString = message
        }

        return myString
    }
}
