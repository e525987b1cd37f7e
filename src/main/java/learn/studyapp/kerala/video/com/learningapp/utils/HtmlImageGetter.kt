package learn.studyapp.kerala.video.com.learningapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Loads the <img> sources of HTML shown in a TextView: each image is fetched with Picasso and,
 * once it arrives, put in its place and the text laid out again.
 */
class HtmlImageGetter(private val context: Context, private val textView: TextView) : Html.ImageGetter {
    private val targets = mutableListOf<Target>()

    override fun getDrawable(source: String?): Drawable {
        val holder = LevelListDrawable()
        if (source.isNullOrEmpty()) return holder
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                val image = BitmapDrawable(context.resources, bitmap)
                holder.addLevel(1, 1, image)
                holder.setBounds(0, 0, bitmap.width, bitmap.height)
                holder.level = 1
                textView.text = textView.text
                targets.remove(this)
            }

            override fun onBitmapFailed(errorDrawable: Drawable?) {
                targets.remove(this)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }
        targets.add(target)
        Picasso.with(context).load(source).into(target)
        return holder
    }
}
