/*
 * Shows a list of clazzone records in a RecyclerView, one raw_chapterone row per record. The
 * adapter keeps the list it is given and reads it by position. onCreateViewHolder inflates the
 * row, and ViewHolder looks up its text views once. onBindViewHolder then fills those views with
 * the title, a reformatted stream date, a two-digit serial number and the record's ids, links and
 * schedule.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.Model.clazzone
import learn.studyapp.kerala.video.com.learningapp.R

class chapterclassoneAdapter(context: Context, clazzoneList: List<clazzone>) :
    RecyclerView.Adapter<chapterclassoneAdapter.ViewHolder>() {

    var clazzoneData: List<clazzone>
    var context: Context

    init {
        clazzoneData = clazzoneList
        this.context= context
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView only reuses a
     * cached holder for the same position. onCreateViewHolder ignores viewType and inflates the
     * same layout for all of them.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.raw_chapterone, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return clazzoneData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val clazzone: clazzone = clazzoneData[position]


        holder.tvTitle.text = clazzone.class_title
        // schedule_date is read as year-month-day and rewritten as full month name, day and year
        // in the device locale. Any exception, such as a date in another format, is swallowed and
        // the stream line is not set.
        try{
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = simpleDateFormat.parse(clazzone.schedule_date)
            val newdateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
            val stringDate = newdateFormat.format(date!!)
            holder.tvstream.text="Streamed on "+stringDate
        }catch (ex:Exception){

        }

        // Serial number is zero-padded to two digits
        if ((position+1).toString().length==1){
            // Only positions 0 to 8 reach this branch, and they give serials 01 to 09.
            var slno="0"+(position+1).toString()
            holder.tvSlno.text =slno
        }else{
            // From position 9 onward the serial already has two or more digits, so position 9
            // shows 10 and position 120 shows 121 without padding.
            holder.tvSlno.text =(position+1).toString()
        }


        // The schedule starts empty, so a row whose date or time is blank shows nothing. It
        // becomes the date and time joined by one space only when both are non-empty.
        var schedule=""
        if(!(clazzone.schedule_date.isEmpty() || clazzone.schedule_date.equals(""))
            && !(clazzone.schedule_time.isEmpty() || clazzone.schedule_time.equals(""))){
            schedule=clazzone.schedule_date+" "+clazzone.schedule_time
        }
        // The notes, video, test id, upsource and schedule id are shown exactly as given, with no
        // checks. minicouschedid is turned into text with toString.
        holder.tvTaskpdf.text = clazzone.class_notes
        holder.tvTaskvideo.text = clazzone.class_video
        holder.tvTaskId.text = clazzone.test_id
        holder.tvvideoId.text = clazzone.minicouschedid.toString()
        holder.tvUpsource.text = clazzone.upsource
        holder.tvSchedule.text = schedule


    }


    /**
     * Holds the row's text views, which are found once per inflated row so that each bind does not
     * search the layout again.
     */
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView

        var tvstream: TextView
        var tvSlno: TextView
        var tvTaskId: TextView
        var tvTaskpdf: TextView
        var tvTaskvideo: TextView
        var tvvideoId: TextView
        var tvTeacherId: TextView
        var tvUpsource: TextView
        var tvSchedule: TextView

        init {

            tvTitle = itemView.findViewById(R.id.raw_txtclasshead)
            tvstream = itemView.findViewById(R.id.raw_txtclassstream)
            tvSlno = itemView.findViewById(R.id.raw_txtslno)
            tvTaskId = itemView.findViewById(R.id.raw_txtclasstaskid)
            tvTaskpdf = itemView.findViewById(R.id.raw_txtclasspdf)
            tvTaskvideo = itemView.findViewById(R.id.raw_txtclassvideourl)
            tvvideoId = itemView.findViewById(R.id.raw_txtclassvideoid)
            tvTeacherId = itemView.findViewById(R.id.raw_txtclassteacherid)
            tvUpsource = itemView.findViewById(R.id.raw_txtclassupsource)
            tvSchedule = itemView.findViewById(R.id.raw_txtclassscheduletime)
        }
    }


}
