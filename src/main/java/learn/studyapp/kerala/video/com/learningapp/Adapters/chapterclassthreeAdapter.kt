/*
 * Shows a list of clazzthree items in a RecyclerView, each as a raw_chapterthree row with a
 * thumbnail, a title and the video source as text. The adapter keeps the list it is given and
 * reads it by position. It also keeps the context for Picasso, which onBindViewHolder uses to load
 * each thumbnail into the row's image view.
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

import learn.studyapp.kerala.video.com.learningapp.Model.clazzthree
import learn.studyapp.kerala.video.com.learningapp.R

class chapterclassthreeAdapter(context: Context, classthreeList: List<clazzthree>) :
    RecyclerView.Adapter<chapterclassthreeAdapter.ViewHolder>() {

    var classthreeData: List<clazzthree>
    var context: Context

    init {
        classthreeData = classthreeList

        this.context = context
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.raw_chapterthree, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return classthreeData.size
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position, even
     * though every type inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val classthree: clazzthree = classthreeData[position]


        holder.txtTitle.text = classthree.title
        holder.txtVideoUrl.text = classthree.videosrc

        // Picasso fetches the thumbnail asynchronously into imvClazz. Any exception thrown while
        // setting up the load is swallowed, so the row still shows its title and video source.
        try{
            Picasso
                .with(context)
                .load(classthree.thumbnail)
                .into(holder.imvClazz)
        }catch (e:Exception){

        }

    }


    /**
     * Finds the image view and the two text views once per inflated row.
     */
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imvClazz: ImageView
        var txtTitle: TextView
        var txtVideoUrl: TextView


        init {

            imvClazz = itemView.findViewById(R.id.raw_imv_clazzthree)
            txtTitle = itemView.findViewById(R.id.raw_txtclasstitle)
            txtVideoUrl = itemView.findViewById(R.id.raw_txtclassvideourl)

        }
    }


}
