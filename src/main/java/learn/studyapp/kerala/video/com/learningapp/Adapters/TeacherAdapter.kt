package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import learn.studyapp.kerala.video.com.learningapp.Model.teacher
import learn.studyapp.kerala.video.com.learningapp.R

/**
 * The Classroom tab's teachers row: each teacher's picture and name. The hidden raw_txtteacherid
 * holds the userid that a tap on the row reads to open the teacher's profile.
 */
class TeacherAdapter(var context: Context, teacherList: List<teacher>) : RecyclerView.Adapter<TeacherAdapter.ViewHolder>() {

    var teacherData: List<teacher> = teacherList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.raw_teacherlayout, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return teacherData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val datas = teacherData[position]
        holder.tvId.text = datas.userid
        holder.tvName.text = datas.name
        // Picasso rejects an empty path, so a teacher without a picture keeps the layout's image.
        if (!datas.profile_pic.isNullOrEmpty())
            Picasso.with(context).load(datas.profile_pic).into(holder.imvProfile)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imvProfile: ImageView = itemView.findViewById(R.id.raw_imvteacher)
        var tvName: TextView = itemView.findViewById(R.id.raw_txtteachername)
        var tvId: TextView = itemView.findViewById(R.id.raw_txtteacherid)
    }
}
