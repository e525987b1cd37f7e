/*
 * Binds a list of notification records to card rows and turns parts of each message into clickable
 * spans that open a doubt, a profile or the wallet. onBindViewHolder sets the decoded text and the
 * read or unread style, then picks link texts and click handlers by notification_type and hands
 * them to makeLinks, which spans the first match of each text. Each tap first checks the network,
 * then passes the row's fields to readstatusToserver. For unread rows (read_status "0") it marks
 * the notification read through the API behind a blocking progress dialog and navigates only on a
 * "TRUE" status; read rows navigate straight away. Every navigation finishes the host, so context
 * must be an Activity.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.notification
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.WalletActivity
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.AnswerDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is read by index only, so the rows change only when notificationData is replaced and
 * the adapter is notified.
 */
class NotificationAdapter(
    context: Context,
    notificationList: List<notification>
) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    var notificationData: List<notification> = notificationList

    /**
     * Used for colors, toasts, preferences, the progress dialog and starting screens.
     * readstatusToserver casts it to Activity to finish it, so it must be an Activity and not an
     * application context.
     */
    var context: Context = context

    /**
     * Caches the three views of raw_notification: the message text that carries the spans, the
     * time label, and the card whose elevation and color show the read state.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTopic: TextView = itemView.findViewById(R.id.raw_txtNotification)
        var tvDays: TextView = itemView.findViewById(R.id.raw_txtnotificationday)
        var cardNotify : CardView = itemView.findViewById(R.id.raw_cardnotification)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. viewType is ignored
     * because every type uses the same layout.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.raw_notification, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = notificationData.size

    /**
     * The text is set before any makeLinks call because makeLinks searches the view's current text
     * for the link strings. Setting it also drops spans left by an earlier bind of this holder.
     * Notification types not matched below get plain text with no click handling.
     */
    public override fun onBindViewHolder(holder: NotificationAdapter.ViewHolder, position: Int) {
        val noti = notificationData[position]

        holder.tvTopic.text = decodeEmoji(noti.message)
        holder.tvDays.text = noti.notif_time

        // Any value other than "0", including an empty string, gets the read style: a raised white
        // card. Unread rows are flat and tinted with noti_one.
        if (noti.read_status.equals("0")) {
            holder.cardNotify.cardElevation = 0F
            holder.cardNotify.setCardBackgroundColor(ContextCompat.getColor(context, R.color.noti_one))
        } else {
            holder.cardNotify.cardElevation = 4F
            holder.cardNotify.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        // Answer and vote notifications get two links. The sender's name opens that user's profile
        // through noti.sender, and the question opens the doubt screen with the doubt's details.
        // Each missing field falls back to an empty string, so no extra is null.
        if (noti.notification_type == "answered" || noti.notification_type == "voted") {

            /** Doubts Answered Data And Notification Voted**/
            var notifydoubtId = ""
            var notifydoubt = ""
            var notifyviews = ""
            var notifyanswered = ""
            var notifyaddedTime = ""
            var notifyprofilepic = ""
            var notifydoubtname = ""
            var notifydoubtverified = ""
            var notifyattachment: String = ""

            // With subject "Physics" and doubt_date "today", notifyaddedTime becomes "Asked in
            // Physics today". With no subject it becomes "Asked in  today", with two spaces. With
            // no date it stays empty.
            val asked_in =
                if (!noti.subject.isNullOrEmpty()) "Asked in " + noti.subject else "Asked in "
            if (!noti.doubt_id.isNullOrEmpty()) notifydoubtId = noti.doubt_id
            // The question is passed on as sent (URL-encoded), as the other callers of the doubt
            // screen do; that screen decodes it.
            if (!noti.question.isNullOrEmpty()) notifydoubt = noti.question
            if (!noti.views.isNullOrEmpty()) notifyviews = noti.views
            if (!noti.doubt_answer_count.isNullOrEmpty()) notifyanswered =
                noti.doubt_answer_count
            if (!noti.doubt_date.isNullOrEmpty()) notifyaddedTime =
                asked_in + " " + noti.doubt_date
            if (!noti.doubt_user_profile_pic.isNullOrEmpty()) notifyprofilepic =
                noti.doubt_user_profile_pic
            if (!noti.doubt_user.isNullOrEmpty()) notifydoubtname = noti.doubt_user
            if (!noti.doubt_user_verified.isNullOrEmpty()) notifydoubtverified =
                noti.doubt_user_verified

            //Attachment
            if (!noti.question_attachment.isNullOrEmpty()) {
                notifyattachment = noti.question_attachment
            } else {
                notifyattachment = ""
            }

            /**--------Link----------**/

            if (noti.name != null && noti.question != null) {
                // The name is matched as it is, while the question is decoded so that it matches
                // the decoded row text. If either one is not found in the message, makeLinks skips
                // only that link.
                holder.tvTopic.makeLinks(
                    Pair(
                        noti.name,
                        View.OnClickListener {
                            // An offline tap only shows a toast: nothing is marked read and no
                            // screen opens.
                            if (!Constantz.networkCheck(context)) {
                                Toast.makeText(
                                    context,
                                    "Network Failure",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                // Read Notification
                                readstatusToserver(
                                    noti.read_status,
                                    noti.notfid,
                                    "follow",
                                    noti.sender,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            }

                        }
                    ),
                    Pair(
                        decodeEmoji(noti.question),
                        View.OnClickListener {
                            // Passes doubt_user_id, the asker, as userid, unlike the name link,
                            // which passes sender. ptype is always empty from this adapter.
                            if (!Constantz.networkCheck(context)) {
                                Toast.makeText(
                                    context,
                                    "Network Failure",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                // Read Notification
                                readstatusToserver(
                                    noti.read_status,
                                    noti.notfid,
                                    "doubt",
                                    noti.doubt_user_id,
                                    notifydoubtId,
                                    notifydoubt,
                                    notifyviews,
                                    notifyanswered,
                                    notifyaddedTime,
                                    notifyprofilepic,
                                    notifydoubtname,
                                    notifydoubtverified,
                                    "",
                                    notifyattachment
                                )
                            }
                        }
                    )
                )
            }
        }

        /** Answered Points and Asked Points Data**/
        if (noti.notification_type == "answeredpoints" || noti.notification_type == "askedpoints") {

            // Same extraction as the answered branch, except that views and answer count default
            // to "0" instead of empty. The doubt screen therefore gets a number even when the
            // server leaves them out.
            var notifydoubtId = ""
            var notifydoubt = ""
            var notifyviews = "0"
            var notifyanswered = "0"
            var notifyaddedTime = ""
            var notifyprofilepic = ""
            var notifydoubtname = ""
            var notifydoubtverified = ""
            var notifyattachment: String = ""

            val asked_in =
                if (!noti.subject.isNullOrEmpty()) "Asked in " + noti.subject else "Asked in "
            if (!noti.doubt_id.isNullOrEmpty()) notifydoubtId = noti.doubt_id
            if (!noti.question.isNullOrEmpty()) notifydoubt = noti.question
            if (!noti.views.isNullOrEmpty()) notifyviews = noti.views
            if (!noti.doubt_answer_count.isNullOrEmpty()) notifyanswered =
                noti.doubt_answer_count
            if (!noti.doubt_date.isNullOrEmpty()) notifyaddedTime =
                asked_in + " " + noti.doubt_date
            if (!noti.doubt_user_profile_pic.isNullOrEmpty()) notifyprofilepic =
                noti.doubt_user_profile_pic
            if (!noti.doubt_user.isNullOrEmpty()) notifydoubtname = noti.doubt_user
            if (!noti.doubt_user_verified.isNullOrEmpty()) notifydoubtverified =
                noti.doubt_user_verified
            /** Attachment **/
            if (!noti.question_attachment.isNullOrEmpty()) {
                notifyattachment = noti.question_attachment
            } else {
                notifyattachment = ""
            }

            /**--------Link----------**/
            if (noti.question != null) {
                // Only the question is linked here, so the sender's name stays plain even if it
                // appears in the text.
                holder.tvTopic.makeLinks(
                    Pair(
                        decodeEmoji(noti.question),
                        View.OnClickListener {
                            if (!Constantz.networkCheck(context)) {
                                Toast.makeText(
                                    context,
                                    "Network Failure",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                readstatusToserver(
                                    noti.read_status,
                                    noti.notfid,
                                    "doubt",
                                    noti.doubt_user_id,
                                    notifydoubtId,
                                    notifydoubt,
                                    notifyviews,
                                    notifyanswered,
                                    notifyaddedTime,
                                    notifyprofilepic,
                                    notifydoubtname,
                                    notifydoubtverified,
                                    "",
                                    notifyattachment
                                )
                            }
                        }
                    )
                )
            }
        }

        /** Follow User Data**/
        if (noti.notification_type == "followed") {

            /**--------Link----------**/
            if (noti.name != null) {
                // A follow notification links only the follower's name, which opens their profile
                // through the "follow" route.
                holder.tvTopic.makeLinks(
                    Pair(
                        noti.name,
                        View.OnClickListener {
                            if (!Constantz.networkCheck(context)) {
                                Toast.makeText(
                                    context,
                                    "Network Failure",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // Read Notification
                                readstatusToserver(
                                    noti.read_status,
                                    noti.notfid,
                                    "follow",
                                    noti.sender,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            }

                        }
                    )
                )
            }
        }

        /** Completed Profile and Referral User Data**/
        if (noti.notification_type == "completedprofile" || noti.notification_type == "referred") {

            /**--------Link----------**/
            if (noti.message != null) {
                // The whole message is the link text, so the entire row text opens the wallet. It
                // is decoded like the row text, or the span would not match it.
                holder.tvTopic.makeLinks(
                    Pair(
                        decodeEmoji(noti.message),
                        View.OnClickListener {
                            // Goes through the "wallet" route. The sender is passed, but that
                            // route never reads userid.
                            if (!Constantz.networkCheck(context)) {
                                Toast.makeText(
                                    context,
                                    "Network Failure",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                // Read Notification
                                readstatusToserver(
                                    noti.read_status,
                                    noti.notfid,
                                    "wallet",
                                    noti.sender,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            }

                        }
                    )
                )
            }
        }


    }

    /**
     * Wraps the current text in a SpannableString and makes each given substring that it holds
     * clickable, in order. A second makeLinks call on the same view would start from the already
     * spanned text.
     */
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        // Copying this.text keeps any spans already on it. onBindViewHolder resets the text first,
        // so each bind starts from plain text.
        val spannableString = SpannableString(this.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(textPaint: TextPaint) {
                    // Overriding without calling super leaves out the default underline, so links
                    // show only as colorPrimaryDark text.
                    textPaint.color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
                }

                override fun onClick(view: View) {
                    // Collapsing the selection to offset 0 clears the highlight that
                    // LinkMovementMethod leaves on the tapped span. The row's own handler runs
                    // after that.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // Only the first occurrence is linked. In "Ann answered Ann's doubt" with link text
            // "Ann", only offsets 0 to 3 are spanned.
            val startIndexOfLink = this.text.toString().indexOf(link.first)

            /** Link text not found: that link is left out **/
            if (startIndexOfLink == -1) {
                // For example, text "Ann followed you" with link "Bob" links nothing, and a doubt
                // edited since the message was sent leaves only the name linked.
                continue
            }

            // The offsets come from the plain string of the same text that was wrapped, so they
            // line up with spannableString.
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Without this movement method the spans are drawn, but taps never reach onClick.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Takes the notification id and every extra the target screen needs, all as strings. The value
     * of to picks the screen: "doubt", "follow" or "wallet"; any other value does nothing. The
     * unread path waits for the server before it navigates, while the read path navigates at once
     * with the same extras.
     */
    fun readstatusToserver(
        readsts: String,
        id: String,
        to: String,
        userid: String,
        doubtId: String,
        doubt: String,
        views: String,
        answered: String,
        addedTime: String,
        profilepic: String,
        doubtname: String,
        verified: String,
        ptype: String,
        attach: String
    ) {
        if (readsts == "0") {    //0 only send api, 1-not send api
            // Not cancelable, so the user cannot tap again while the read request is pending.
            // Every callback branch below closes it.
            val progressDialog = ProgressDialog.progressDialog(context)
            progressDialog.setCancelable(false)
            progressDialog.show()

            // The header is "Bearer " followed by the string that PreferenceHelper returns.
            val auth = "Bearer " + PreferenceHelper(context).getString("")!!
            val apiInterface = ApiClient.buildService(ApiInterface::class.java)
            val call = apiInterface.readNotification(context.getString(R.string.accept), auth, id)
            // On Android, Retrofit delivers enqueue callbacks on the main thread, so they can show
            // toasts and start activities.
            call.enqueue(object : Callback<commonresponseModel> {
                override fun onResponse(
                    call: Call<commonresponseModel>, response: Response<commonresponseModel>
                ) {
                    if (response.isSuccessful) {
                        progressDialog.cancel()
                        val responseModel = response.body()!!
                        // Only an exact "TRUE" opens a screen. Any other status shows the server's
                        // message, and the user stays on the list.
                        if (responseModel.status == "TRUE") {
                            // Builds the same bundle keys as the read path below, so renaming a
                            // key here needs the same change there.
                            if (to == "doubt") {
                                val bundle = Bundle()
                                bundle.putString("doubtid", doubtId)
                                bundle.putString("doubt", doubt)
                                bundle.putString("views", views)
                                bundle.putString("answered", answered)
                                bundle.putString("addedtime", addedTime)
                                bundle.putString("image", profilepic)
                                bundle.putString("name", doubtname)
                                bundle.putString("verified", verified)
                                bundle.putString("ptype", ptype)
                                bundle.putString("q_or_ansAttach", attach)
                                bundle.putString("userid", userid)

                                val intent = Intent(context, AnswerDoubtActivity::class.java)
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                                (context as Activity).finish()

                            } else if (to == "follow") {
                                // A follow link to the current user's own account opens nothing,
                                // although on this path it has already been marked read.
                                val myId = PreferenceHelper(context).getString("id")!!
                                if (myId != userid) {
                                    val bundle = Bundle()
                                    bundle.putString("userid", userid)
                                    bundle.putString("from", "notification")
                                    val intent = Intent(context, FollowUnfollowActivity::class.java)
                                    intent.putExtras(bundle)
                                    context.startActivity(intent)
                                    (context as Activity).finish()
                                }

                            } else if (to == "wallet") {
                                val bundle = Bundle()
                                bundle.putString("from", "notification")
                                val intent = Intent(context, WalletActivity::class.java)
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                                (context as Activity).finish()
                            }
                        } else {
                            // The server's message is shown as it is, and no screen opens.
                            Toast.makeText(context, responseModel.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // An HTTP error status only closes the dialog, with no message and no
                        // navigation.
                        progressDialog.cancel()
                    }
                }

                // A network or parsing failure closes the dialog and shows the throwable's
                // message, and no screen opens.
                override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                    progressDialog.cancel()
                    Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
                }
            })

        } else {
            // Already-read notifications skip the request and the dialog and open the same screens
            // with the same extras as the success path above.
            if (to == "doubt") {
                val bundle = Bundle()
                bundle.putString("doubtid", doubtId)
                bundle.putString("doubt", doubt)
                bundle.putString("views", views)
                bundle.putString("answered", answered)
                bundle.putString("addedtime", addedTime)
                bundle.putString("image", profilepic)
                bundle.putString("name", doubtname)
                bundle.putString("verified", verified)
                bundle.putString("ptype", ptype)
                bundle.putString("q_or_ansAttach", attach)
                bundle.putString("userid", userid)

                val intent = Intent(context, AnswerDoubtActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()

            } else if (to == "follow") {
                // Same own-account check as above: a follow link to the current user does nothing.
                val myId = PreferenceHelper(context).getString("id")!!
                if (myId != userid) {
                    val bundle = Bundle()
                    bundle.putString("userid", userid)
                    bundle.putString("from", "notification")
                    val intent = Intent(context, FollowUnfollowActivity::class.java)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                    (context as Activity).finish()
                }

            } else if (to == "wallet") {
                val bundle = Bundle()
                bundle.putString("from", "notification")
                val intent = Intent(context, WalletActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()
            }
        }
    }

    //Emoji Decode
    fun decodeEmoji(message: String): String {
        // URLDecoder turns "+" into a space and %XX sequences into UTF-8 characters. For example,
        // "Hi+there%21" becomes "Hi there!". An unsupported encoding or a "%" not followed by two
        // hex digits (text sent unencoded, e.g. "50% off") falls back to the raw message.
        return try {
            // The same input always decodes to the same string, so a question decoded on its own
            // can be found inside the decoded message.
            URLDecoder.decode(message, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            message
        } catch (e: IllegalArgumentException) {
            message
        }

    }

    /**
     * Returning the position gives every row its own view type. A ViewHolder is therefore only
     * reused for the same position, and the pool keeps holders separately per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
