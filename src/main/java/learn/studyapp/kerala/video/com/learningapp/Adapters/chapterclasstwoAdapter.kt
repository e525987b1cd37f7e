/*
 * Shows a list of clazztwo videos in a RecyclerView, each as a raw_chaptertwo row. The adapter
 * keeps the list it is given and reads it by position. onBindViewHolder builds the title from the
 * video number and the title, and puts the video file into a text view. It then has Picasso load
 * the thumbnail, using the context kept at construction.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import learn.studyapp.kerala.video.com.learningapp.Model.clazztwo
import learn.studyapp.kerala.video.com.learningapp.R

class chapterclasstwoAdapter(context: Context, classtwoList: List<clazztwo>) :
    RecyclerView.Adapter<chapterclasstwoAdapter.ViewHolder>() {

    var classtwoData: List<clazztwo>
    var context: Context

    init {

        classtwoData = classtwoList
        this.context= context
    }

    /**
     * Returning the position gives every row its own view type, so holders are only reused for the
     * same position. onCreateViewHolder still inflates one layout for all types.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.raw_chaptertwo, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return classtwoData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val clazztwo: clazztwo = classtwoData[position]



        // Prefix the title with the video number, zero-padded to two digits
        if(!clazztwo.video_no.isNullOrEmpty()){

            // A one-character number is padded with a zero, so video_no 3 with title Intro gives
            // 03.Intro. A video_no of 12 gives 12.Intro.
            if (clazztwo.video_no.length==1){
                holder.tvTitle.text = "0"+clazztwo.video_no+"."+clazztwo.title
            }else{
                holder.tvTitle.text = clazztwo.video_no+"."+clazztwo.title
            }
        }else{
            // A null or empty video_no leaves the title with no number prefix.
            holder.tvTitle.text = clazztwo.title
        }
        // The video file is only shown as text here.
        holder.txtVideoUrl.text = clazztwo.videofile
        // Picasso fetches the thumbnail asynchronously into imvThumbnail. Any exception thrown
        // while setting up the load is swallowed, so the title and video text are already bound
        // either way.
        try{
            Picasso
                .with(context)
                .load(clazztwo.thumbnail)
                .into(holder.imvThumbnail)
        }catch (e:Exception){

        }




    }


    /**
     * Finds the title, thumbnail, stream and video text views once per inflated row.
     */
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView
        var imvThumbnail: ImageView
        var tvstream: TextView
        var txtVideoUrl: TextView


        init {

            tvTitle = itemView.findViewById(R.id.raw_txtclassvideohead)
            imvThumbnail = itemView.findViewById(R.id.raw_imvvideothumb)
            tvstream = itemView.findViewById(R.id.raw_txtclassvideostream)
            txtVideoUrl = itemView.findViewById(R.id.raw_txtclassvideourl)
        }
    }


}
