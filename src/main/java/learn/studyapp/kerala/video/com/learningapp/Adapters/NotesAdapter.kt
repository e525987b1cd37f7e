/*
 * Binds a list of course materials to rows of raw_notes. Each row holds one ImageView, which
 * Picasso fills from the item's URL. The list lives in notesData, and getItemCount reads its size
 * directly.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import learn.studyapp.kerala.video.com.learningapp.Model.coursematerial
import learn.studyapp.kerala.video.com.learningapp.R

/** A chapter's notes: one page image per row, loaded from its material_pic URL. */
class NotesAdapter(var context: Context, notesList: List<coursematerial.courses>) :
    RecyclerView.Adapter<NotesAdapter.ViewHolder>() {

    /**
     * Assigning a new list here does not redraw anything, because the adapter sends no change
     * notice; whoever swaps the list has to notify the adapter.
     */
    var notesData: List<coursematerial.courses> = notesList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_notes, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notesData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val note = notesData.get(position)
        // A null or empty URL skips the load, so a recycled row keeps the image it showed for its
        // previous note.
        if (!note.material_pic.isNullOrEmpty()) {
            Picasso.with(context).load(note.material_pic).into(holder.imvNote)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imvNote: ImageView = itemView.findViewById(R.id.raw_imvnote)
    }
}
