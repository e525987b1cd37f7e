package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import learn.studyapp.kerala.video.com.learningapp.R

/** The plans screen's banner pages: what premium brings, a picture and a line of text each. */
class SliderplanAdapter(context: Context) : SliderAdapter(
    context,
    intArrayOf(R.drawable.bic_exams, R.drawable.icon_discuss, R.drawable.bic_downloads),
    context.resources.getStringArray(R.array.plan_slides)
)
