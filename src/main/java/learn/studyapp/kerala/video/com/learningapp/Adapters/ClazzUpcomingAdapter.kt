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
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position. The countdown started for a row keeps writing into that holder, and never into a
     * row showing another class.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.raw_clazzupcoming, parent, false)
        return ViewHolder(v)
    }


    override fun getItemCount(): Int {
        return clazzData.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var cat = clazzData.get(position)
        holder.tvId.text = cat.minicouschedid.toString()
        if (cat.chapter_no != null) {
            holder.tvday.text = ("CHAPTER " + cat.chapter_no.toString())
        }
        holder.tvTopic.text = cat.class_title
        // Locale.ROOT keeps the uppercasing independent of the device language.
        holder.tvSubject.text = cat.subject.toUpperCase(Locale.ROOT)
        if (cat.name != null) {
            holder.tvTutor.text = cat.name
        } else {
            holder.tvTutor.text = context.getString(R.string.not_mentioned)
        }
        holder.tvTime.text = ("Starts in ")

        holder.txtdatee.text = dtae(cat.schedule_date, cat.schedule_time)

        //Starts in time set code
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // schedule_date must be yyyy-MM-dd and schedule_time HH:mm:ss, joined by a space.
        // current_time must use the same combined pattern. A mismatch makes parse throw
        // ParseException.
        val dateStart = dateFormat.parse(cat.schedule_date + " " + cat.schedule_time)

        val dateCurrent = dateFormat.parse(cat.current_time)

        // Both instants come from the record, with current_time standing in for the device clock.
        // The countdown length therefore does not depend on the device's time setting.
        var diff = (dateStart.time - dateCurrent.time)

        // A start time already passed shows all zeros and starts no timer. A rebind stops the
        // holder's earlier timer first.
        holder.timer?.cancel()
        if (diff < 0) {
            holder.txtday.text = "0 :"
            holder.txthr.text = "0 :"
            holder.txtmin.text = "0 :"
            holder.txtsec.text = "0 "
        } else {
            // The timer ticks once per second until diff runs out. onFinish does nothing, so the
            // last tick's digits stay on screen.
            holder.timer = object : CountDownTimer(diff, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: 90061000 ms gives 1 day, and the fields below give 1 h, 1 min and 1
                    // s. Hours, minutes and seconds are remainders after the larger unit.
                    val days = String.format(Locale.US, "%2d :",
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                    )
                    val hms = String.format(
                        Locale.US, "%2d :",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                                TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))
                    )
                    val hmsmin = String.format(
                        Locale.US, "%2d :",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                    )
                    val hmssec = String.format(
                        Locale.US, "%2d",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    )
                    // %2d pads a single digit with a space. Stripping ':' and trimming leaves only
                    // the digits. One digit gets a leading '0' (" 1 :" becomes "01 :"), while two
                    // or more digits keep the padded string.
                    val len = days.replace(":", "")
                    val txtlen = len.trim().length
                    if (txtlen == 1) {
                        holder.txtday.setText("0" + days.trim())
                    } else {
                        holder.txtday.setText("" + days.toString())
                    }

                    val lenhr = hms.replace(":", "")
                    val txthr = lenhr.trim().length
                    if (txthr == 1) {
                        holder.txthr.setText("0" + hms.trim())
                    } else {
                        holder.txthr.setText("" + hms.toString())
                    }

                    val lenmin = hmsmin.replace(":", "")
                    val txtmin = lenmin.trim().length
                    if (txtmin == 1) {
                        holder.txtmin.setText("0" + hmsmin.trim())
                    } else {
                        holder.txtmin.setText("" + hmsmin.toString())
                    }


                    val lensec = hmssec.replace(":", "")
                    val txtsec = lensec.trim().length
                    if (txtsec == 1) {
                        holder.txtsec.setText("0" + hmssec.trim())
                    } else {
                        holder.txtsec.setText("" + hmssec.toString())
                    }

                }

                override fun onFinish() {
                }
            }.start()
        }

        var img_url = cat!!.standing_pic
        // Picasso rejects an empty path, so null or empty URLs skip the load.
        if (img_url != null && !img_url.isEmpty()) {
            Picasso.with(context).load(img_url).into(holder.imvProfile)
        }


    }

    /** A recycled row (as when the list is dropped with its screen) stops its countdown. */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.timer?.cancel()
    }

    /**
     * Formats with the default locale, so month names and AM/PM follow the device. For example,
     * "14:30:00" becomes "2:30 PM" in English.
     */
    fun dtae(dt: String, tm: String): String {
        val f = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val d = f.parse(tm)

        var df_onlydate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var onlyDate = df_onlydate.parse(dt)

        val df_time = SimpleDateFormat("h:mm a", Locale.getDefault())
        val t = df_time.format(d)

        val df_date = SimpleDateFormat("d MMM,", Locale.getDefault())
        val date = df_date.format(onlyDate).toString()
        return "Streaming on $date $t"
    }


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
        var timer: CountDownTimer? = null


        init {
            tvTopic = itemView.findViewById(R.id.raw_txtTopic) as TextView
            tvday = itemView.findViewById(R.id.raw_txtDayno) as TextView
            tvSubject = itemView.findViewById(R.id.raw_txtSubject) as TextView
            tvTutor = itemView.findViewById(R.id.raw_txttutorname) as TextView
            tvTime = itemView.findViewById(R.id.raw_txttimedate) as TextView
            card_new = itemView.findViewById(R.id.card_new) as CardView
            imvProfile = itemView.findViewById(R.id.imv_stdpic) as ImageView
            tvId = itemView.findViewById(R.id.raw_txtid) as TextView
            txtday = itemView.findViewById(R.id.raw_txtday) as TextView
            txthr = itemView.findViewById(R.id.raw_txthr) as TextView
            txtmin = itemView.findViewById(R.id.raw_txtmin) as TextView
            txtsec = itemView.findViewById(R.id.raw_txtsec) as TextView
            txtdatee = itemView.findViewById(R.id.txtdatee) as TextView
        }
    }

}
