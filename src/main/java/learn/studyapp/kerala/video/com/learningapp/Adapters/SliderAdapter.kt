/*
 * Feeds a ViewPager. instantiateItem builds each page from the image and the text at the same
 * index, adds it to the container and returns the view itself as the page's key. isViewFromObject
 * matches that key by identity, and destroyItem removes it.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import learn.studyapp.kerala.video.com.learningapp.R

/** The onboarding slides: a picture and a line of text each. */
open class SliderAdapter(
    val context: Context,
    private val images: IntArray = intArrayOf(R.drawable.icon_discuss, R.drawable.bic_exams, R.drawable.bic_downloads),
    private val texts: Array<String> = context.resources.getStringArray(R.array.onboarding_slides)
) : PagerAdapter() {

    /**
     * The page count comes from texts alone, so images must have at least as many entries; a
     * shorter images array throws when a page past its end is built.
     */
    override fun getCount(): Int = texts.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.raw_slide, container, false)
        view.findViewById<ImageView>(R.id.raw_slideimage).setImageResource(images[position])
        view.findViewById<TextView>(R.id.raw_slidetext).text = texts[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
