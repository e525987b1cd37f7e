/*
 * Offers two cards, each opening a practice screen for the current chapter: an exercise screen or
 * a question bank. setupUI copies the course code, subject, chapter number, chapter name and
 * origin string from the hosting ChapterSelectedActivity once, when the view is created. onClick
 * then forwards those copied values as intent extras. Each launch finishes the host activity, so
 * pressing back on the practice screen does not return to this chapter screen.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.chapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import learn.studyapp.kerala.video.com.learningapp.ChapterSelectedActivity
import learn.studyapp.kerala.video.com.learningapp.QuestionBankActivity
import learn.studyapp.kerala.video.com.learningapp.QuestionExerciseActivity
import learn.studyapp.kerala.video.com.learningapp.R

class PracticeFragment : Fragment(), View.OnClickListener {
    private lateinit var cardexercise:CardView
    private lateinit var cardQuestionbank:CardView
    var course_code = ""
    var subjectName = ""
    var chapter_no = ""
    var chapter_name = ""
    var frmStr = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_practise, container, false)
        setupUI(root)
        return root
    }

    private fun setupUI(root: View) {
        cardexercise=root.findViewById(R.id.card_practice_exercise)
        cardQuestionbank=root.findViewById(R.id.card_practice_questionbank)

        // The fragment handles both clicks itself and tells them apart by view id in onClick.
        cardexercise.setOnClickListener(this)
        cardQuestionbank.setOnClickListener(this)

        // The cast requires ChapterSelectedActivity as host; values are read only here, so later
        // changes in the activity are not picked up.
        val act = activity as ChapterSelectedActivity
        subjectName = act.getSubject()
        course_code = act.getCourse()
        chapter_no = act.getChapterno()
        chapter_name= act.getChapterName()
        frmStr= act.frmStr
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.card_practice_exercise -> {

                // The receiving activity must read these exact keys; this branch stores the origin
                // string under "fromStr".
                val extras = Bundle()
                extras.putString("course_code", course_code)
                extras.putString("subject", subjectName)
                extras.putString("chapter_no", chapter_no)
                extras.putString("chapter_name", chapter_name)
                extras.putString("fromStr", frmStr)
                val intent =
                    Intent(context, QuestionExerciseActivity::class.java)
                intent.putExtras(extras)
                // The new activity is started before the host finishes, and context must be an
                // Activity for the cast that follows.
                startActivity(intent)
                (context as Activity).finish()
            }
            R.id.card_practice_questionbank -> {
                // Same values as the exercise branch plus a groupId entry, with the origin string
                // stored under "frmStr".
                val extras = Bundle()
                extras.putString("course_code", course_code)
                extras.putString("subject", subjectName)
                extras.putString("chapter_no", chapter_no)
                extras.putString("groupId","")
                extras.putString("chapter_name", chapter_name)
                extras.putString("frmStr", frmStr)
                val intent =
                    Intent(context, QuestionBankActivity::class.java)
                intent.putExtras(extras)
                startActivity(intent)
                (context as Activity).finish()

            }
        }
    }
}
