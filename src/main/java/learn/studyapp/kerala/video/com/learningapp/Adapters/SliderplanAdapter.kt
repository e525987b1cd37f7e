package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import learn.studyapp.kerala.video.com.learningapp.R

/** The plans screen's banner pages: what premium brings, a picture and a line of text each. */
class SliderplanAdapter(val context: Context) : PagerAdapter() {
    private val images = intArrayOf(R.drawable.bic_exams, R.drawable.icon_discuss, R.drawable.bic_downloads)
    private val texts = context.resources.getStringArray(R.array.plan_slides)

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
