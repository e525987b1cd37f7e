/*
 * Binds a list of upcoming live classes into RecyclerView rows, each with a countdown to its
 * start. onCreateViewHolder inflates a row, and onBindViewHolder fills its text from one
 * liveclass. It also builds a schedule line with scheduleText and subtracts the model's
 * current_time from its start time to get the milliseconds left. A CountDownTimer stored on the
 * ViewHolder redraws the day, hour, minute and second fields each second. The old timer is
 * cancelled on every rebind and in onViewRecycled, so each row runs at most one timer.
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
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import learn.studyapp.kerala.video.com.learningapp.Model.liveclass
import learn.studyapp.kerala.video.com.learningapp.R

class ClazzUpcomingAdapter : RecyclerView.Adapter<ClazzUpcomingAdapter.ViewHolder> {

    constructor(context: Context, clazzList: List<liveclass>) {
        clazzData = clazzList
        this.context = context
    }

    var clazzData: List<liveclass>
    var context: Context

    /**
     * Returning the position makes every row its own view type, so RecyclerView only hands a
     * recycled holder back to the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.raw_clazzupcoming, parent, false)
        return ViewHolder(v)
    }


    override fun getItemCount(): Int {
        return clazzData.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var liveClass = clazzData.get(position)
        holder.tvId.text = liveClass.minicouschedid.toString()
        // With a null chapter_no, tvday is left holding whatever text it had before.
        if (liveClass.chapter_no != null) {
            holder.tvday.text = ("CHAPTER " + liveClass.chapter_no.toString())
        }
        holder.tvTopic.text = liveClass.class_title
        holder.tvSubject.text = liveClass.subject.toUpperCase(Locale.ROOT)
        if (liveClass.name != null) {
            holder.tvTutor.text = liveClass.name
        } else {
            holder.tvTutor.text = context.getString(R.string.not_mentioned)
        }
        holder.tvTime.text = ("Starts in ")

        holder.txtdatee.text = scheduleText(liveClass.schedule_date, liveClass.schedule_time)

        //Starts in time set code
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // SimpleDateFormat.parse throws ParseException if schedule_date and schedule_time don't
        // join into the yyyy-MM-dd HH:mm:ss pattern.
        val dateStart = dateFormat.parse(liveClass.schedule_date + " " + liveClass.schedule_time)

        // The countdown is measured from current_time in the model, not the device clock. Because
        // both values are fixed, every bind restarts the timer from the same difference.
        val dateCurrent = dateFormat.parse(liveClass.current_time)

        // For a start of 10:00:00 on the same day as a current time of 09:58:30, this gives 90000
        // ms, and the first tick shows 00 : 00 : 01 : 30.
        var untilStart = (dateStart.time - dateCurrent.time)

        // A start time already passed shows all zeros and starts no timer. A rebind stops the
        // holder's earlier timer first.
        holder.timer?.cancel()
        // Only a negative difference counts as passed. Exactly zero goes to the timer branch.
        if (untilStart < 0) {
            holder.txtday.text = "0 :"
            holder.txthr.text = "0 :"
            holder.txtmin.text = "0 :"
            holder.txtsec.text = "0 "
        } else {
            // The timer ticks once per second until the start time. onFinish does nothing, so the
            // last tick's digits stay on screen.
            holder.timer = object : CountDownTimer(untilStart, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Each unit subtracts the larger units already counted. With 93784000 ms:
                    // toDays is 1; toHours 26 minus 24 gives 2; toMinutes 1563 minus 1560 gives 3;
                    // toSeconds 93784 minus 93780 gives 4.
                    val days = String.format(Locale.US, "%2d :",
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                    )
                    val hours = String.format(
                        Locale.US, "%2d :",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                                TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))
                    )
                    val minutes = String.format(
                        Locale.US, "%2d :",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                    )
                    val seconds = String.format(
                        Locale.US, "%2d",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    )
                    // "%2d :" pads a single digit with a space, so 1 becomes " 1 :". Stripping the
                    // colon and trimming leaves length 1, so the field shows "01 :", while "12 :"
                    // is shown unchanged. Day counts of three digits are also shown as formatted.
                    val dayDigits = days.replace(":", "")
                    val dayLength = dayDigits.trim().length
                    if (dayLength == 1) {
                        holder.txtday.setText("0" + days.trim())
                    } else {
                        holder.txtday.setText(days)
                    }

                    val hourDigits = hours.replace(":", "")
                    val hourLength = hourDigits.trim().length
                    if (hourLength == 1) {
                        holder.txthr.setText("0" + hours.trim())
                    } else {
                        holder.txthr.setText(hours)
                    }

                    val minuteDigits = minutes.replace(":", "")
                    val minuteLength = minuteDigits.trim().length
                    if (minuteLength == 1) {
                        holder.txtmin.setText("0" + minutes.trim())
                    } else {
                        holder.txtmin.setText(minutes)
                    }


                    // The seconds string has no colon, so this replace changes nothing and only
                    // the trim matters.
                    val secondDigits = seconds.replace(":", "")
                    val secondLength = secondDigits.trim().length
                    if (secondLength == 1) {
                        holder.txtsec.setText("0" + seconds.trim())
                    } else {
                        holder.txtsec.setText(seconds)
                    }

                }

                override fun onFinish() {
                }
            }.start()
        }

        var imageUrl = liveClass.standing_pic
        // With a null or empty standing_pic, no load is made and imvProfile keeps its earlier
        // image.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(context).load(imageUrl).into(holder.imvProfile)
        }


    }

    /** A recycled row (as when the list is dropped with its screen) stops its countdown. */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.timer?.cancel()
    }

    /**
     * Parses the date and time separately and reformats them with the device's default locale. A
     * time of 14:30:00 becomes "2:30 PM" in an English locale, and the month abbreviation is also
     * localized.
     */
    fun scheduleText(dt: String, tm: String): String {
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val time = timeFormat.parse(tm)

        var df_onlydate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var onlyDate = df_onlydate.parse(dt)

        val df_time = SimpleDateFormat("h:mm a", Locale.getDefault())
        val timeText = df_time.format(time)

        val df_date = SimpleDateFormat("d MMM,", Locale.getDefault())
        val date = df_date.format(onlyDate)
        return "Streaming on $date $timeText"
    }


    /**
     * As an inner class, each holder keeps a reference to its adapter. It caches the row's views
     * once so binds skip repeated lookups.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTopic: TextView
        var tvSubject: TextView
        var tvTutor: TextView
        var tvTime: TextView
        var tvday: TextView
        var imvProfile: ImageView
        var tvId: TextView
        var card_new: CardView
        var txtday: TextView
        var txthr: TextView
        var txtmin: TextView
        var txtsec: TextView
        var txtdatee: TextView
        /**
         * This stays null until the row is bound with a future start. It is replaced on each such
         * bind and cancelled before rebinding and on recycling.
         */
        var timer: CountDownTimer? = null


        init {
            tvTopic = itemView.findViewById(R.id.raw_txtTopic)
            tvday = itemView.findViewById(R.id.raw_txtDayno)
            tvSubject = itemView.findViewById(R.id.raw_txtSubject)
            tvTutor = itemView.findViewById(R.id.raw_txttutorname)
            tvTime = itemView.findViewById(R.id.raw_txttimedate)
            card_new = itemView.findViewById(R.id.card_new)
            imvProfile = itemView.findViewById(R.id.imv_stdpic)
            tvId = itemView.findViewById(R.id.raw_txtid)
            txtday = itemView.findViewById(R.id.raw_txtday)
            txthr = itemView.findViewById(R.id.raw_txthr)
            txtmin = itemView.findViewById(R.id.raw_txtmin)
            txtsec = itemView.findViewById(R.id.raw_txtsec)
            txtdatee = itemView.findViewById(R.id.txtdatee)
        }
    }

}
