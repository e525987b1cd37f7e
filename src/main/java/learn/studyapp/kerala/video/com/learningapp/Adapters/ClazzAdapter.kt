/*
 * Binds a list of liveclass records into RecyclerView rows, filling the text fields, the tutor
 * name or a fallback, a schedule line and a status. The status is a replay label, a join prompt or
 * a running countdown. onBindViewHolder compares the class start and end timestamps with the
 * current clock to choose that status. It keeps each row's CountDownTimer in its ViewHolder so a
 * rebind or a recycle can cancel it. listType decides the labels: a "rece" prefix gives the
 * streamed wording, and a "today" prefix allows the live join state while a class is running.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import learn.studyapp.kerala.video.com.learningapp.Model.liveclass
import learn.studyapp.kerala.video.com.learningapp.R

class ClazzAdapter(
        var context: Context,
        clazzList: List<liveclass>,
        var listType: String
) : RecyclerView.Adapter<ClazzAdapter.ViewHolder>() {

    var clazzData: List<liveclass> = clazzList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.raw_classlayout, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return clazzData.size
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position and never across rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val liveClass = clazzData[position]
        holder.tvId.text = liveClass.minicouschedid.toString()
        if (liveClass.chapter_no != null)
            holder.tvday.text = "CHAPTER ${liveClass.chapter_no}"
        holder.tvTopic.text = liveClass.class_title
        // Subject must be non-null here: the !! throws NullPointerException otherwise.
        holder.tvSubject.text = liveClass.subject!!.toUpperCase(Locale.ROOT)
        if ((liveClass.name != null) && (liveClass.name.isNotEmpty()))
            holder.tvTutor.text = liveClass.name
        else
            holder.tvTutor.text = context.getString(R.string.not_mentioned)
        // This first label can be overwritten further down once a class is known to have ended.
        val prefix = if (listType.startsWith("rece")) "Streamed on " else "Starts on "
        holder.tvTime.text = scheduleText(liveClass.schedule_date, liveClass.schedule_time, prefix)

        // A missing or empty end time counts as a replay, and no timestamps are parsed. A rebind
        // stops the holder's earlier countdown first.
        holder.timer?.cancel()
        if ((liveClass.endTime == null) || (liveClass.endTime.isEmpty())) {
            holder.tvstatus.text = context.getString(R.string.watch_replay)

        } else {
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

            // Date and time strings are joined with a space to fit the pattern above; a mismatch
            // makes parse throw ParseException.
            val start: Date = fmt.parse(liveClass.schedule_date + " " + liveClass.schedule_time)
            val today = Date()
            val end = fmt.parse(liveClass.endTime)
            // Both differences are in milliseconds, and a negative value means that moment has
            // already passed.
            val untilEnd = (end.time - today.time)

            val untilStart = (start.time - today.time)
            // Three cases follow. Start and end both passed means ended, so replay with "Streamed
            // on ". Start passed but end not means running, and only a "today" list shows join and
            // the live badge. Start still ahead means a countdown.
            if (untilStart < 0) {
                if (untilEnd < 0) {
                    holder.tvstatus.text = context.getString(R.string.watch_replay)
                    holder.tvLive.visibility = View.GONE
                    holder.tvTime.text = scheduleText(liveClass.schedule_date, liveClass.schedule_time, "Streamed on ")
                } else {
                    if (listType.startsWith("today")) {
                        holder.tvstatus.text = context.getString(R.string.join_now)
                        holder.tvLive.visibility = View.VISIBLE

                    } else holder.tvstatus.text = context.getString(R.string.watch_replay)
                }

            } else {
                // Count down to the class start, then offer to join
                holder.timer = object : CountDownTimer(untilStart, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Splits the remaining time into whole hours, leftover minutes and
                        // leftover seconds. For example, 3,725,000 ms gives 1 hour, 62 - 60 = 2
                        // minutes and 3725 - 3720 = 5 seconds, shown as "01:02:05".
                        val message = java.lang.String.format(
                                Locale.US,
                                "%02d:%02d:%02d",

                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                        )
                        holder.tvstatus.text = message
                    }

                    // When the countdown reaches zero, the row switches to the same join state a
                    // running class gets in a "today" list.
                    override fun onFinish() {
                        holder.tvstatus.text = context.getString(R.string.join_now)
                        holder.tvLive.visibility = View.VISIBLE
                    }
                }.start()
            }
        }
        // With no picture URL nothing is loaded, so a reused view keeps its previous image.
        if (!liveClass.standing_pic.isNullOrEmpty())
            Picasso.with(context).load(liveClass.standing_pic).into(holder.imvProfile)
    }

    /** A recycled row (as when the list is dropped with its screen) stops its countdown. */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.timer?.cancel()
    }

    /**
     * Looks up every child view once per inflated row; timer holds the row's countdown so the
     * adapter can cancel it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTopic: TextView = itemView.findViewById(R.id.raw_txtTopic)
        var tvday: TextView = itemView.findViewById(R.id.raw_txtDayno)
        var tvSubject: TextView = itemView.findViewById(R.id.raw_txtSubject)
        var tvTutor: TextView = itemView.findViewById(R.id.raw_txttutorname)
        var tvTime: TextView = itemView.findViewById(R.id.raw_txttimedate)
        var tvstatus: TextView = itemView.findViewById(R.id.raw_txtstatus)
        var card_new: CardView = itemView.findViewById(R.id.card_new)
        var imvProfile: ImageView = itemView.findViewById(R.id.imv_stdpic)
        var tvId: TextView = itemView.findViewById(R.id.raw_txtid)
        var tvLive: TextView = itemView.findViewById(R.id.raw_txtlive)
        var constraintLayout: ConstraintLayout = itemView.findViewById(R.id.raw_cl)
        var timer: CountDownTimer? = null

    }

    /**
     * Time "14:30:00" renders as "2:30 PM" after the day and month, giving label + "d MMM, h:mm a".
     */
    fun scheduleText(dt: String, tm: String, label: String): String {

        // tm must match "HH:mm:ss" and dt must match "yyyy-MM-dd", or parse throws ParseException.
        // Month names and the AM/PM marker follow the device's default locale.
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(tm)

        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dt)
        var text = SimpleDateFormat("h:mm a", Locale.getDefault()).format(time)

        text = SimpleDateFormat("d MMM,", Locale.getDefault()).format(date) + " " + text
        return "$label$text"

    }
}
