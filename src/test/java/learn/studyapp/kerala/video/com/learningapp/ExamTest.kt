/*
 * Runs the class test flow under Robolectric against the backend. examTab fetches a class through
 * ApiInterface.liveclass, opens LiveClassWatchActivity with extras taken from it, and selects its
 * Exam tab. From there the tests click through ExamStartActivity, ExamActivity and
 * ExamFinishActivity, each built from the intent the previous screen started. The exam timer is
 * run by advancing the main looper's clock with idleFor. Results are checked on screen and in the
 * store's examResults, which is read under the store's monitor.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.exam.ExamActivity
import learn.studyapp.kerala.video.com.learningapp.exam.ExamFinishActivity
import learn.studyapp.kerala.video.com.learningapp.exam.ExamStartActivity
import learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch.ExamFragment
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExamTest {
    /**
     * Looked up on Backend.server at every access, so each use reaches the current server's store.
     */
    private val store get() = Backend.server.store()

    /** The class's Exam tab, its watch screen opened with the extras the Revision tab sends. */
    private fun examTab(token: String, classId: Int): View {
        // Only the first entry of the liveclass reply is used, and !! fails the test if the reply
        // has no body.
        val c = ApiClient.buildService(ApiInterface::class.java)
            .liveclass("application/json", "Bearer $token", classId.toString()).execute().body()!!.liveclass[0]
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveClassWatchActivity::class.java).putExtras(Bundle().apply {
            putString("testId", c.test_id); putString("pdf", c.class_notes); putString("video", c.class_video)
            putString("videoid", c.minicouschedid.toString()); putString("upsource", c.upsource)
            putString("watchtype", "replay"); putInt("totalminutes", 60)
        })
        val a = Robolectric.buildActivity(LiveClassWatchActivity::class.java, intent).setup().get()
        // Tab index 2 is the Exam tab. Its fragment is then found by type in the activity's own
        // fragment manager.
        a.findViewById<TabLayout>(R.id.tabvideo).getTabAt(2)!!.select()
        settle()
        return a.supportFragmentManager.fragments.first { it is ExamFragment }.requireView()
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T = nextController(from, cls).get()
    /**
     * Returns the controller as well, so a test can later drive that screen through pause, stop
     * and destroy.
     */
    private fun <T : Activity> nextController(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { settle() }
    }

    /** The question rows of an exam screen, laid out. */
    private fun rows(exam: ExamActivity): List<View> {
        val rv = exam.findViewById<RecyclerView>(R.id.rv_exam)
        // Measured and laid out at exactly 1000 by 20000 pixels so every question row is bound.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 20000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Gives an empty string for a view that is not visible, so the expected lists mark hidden
     * labels with "".
     */
    private fun shown(row: View, id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Advances the main looper's clock by the given minutes and runs whatever callbacks fall due
     * within that time.
     */
    private fun later(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))
    /**
     * True when any showing dialog contains popup_submit, the submit button of the time-over
     * popup.
     */
    private fun timeOverShown() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.popup_submit) != null }

    /** Exam tab, start screen, the test and its questions, from a class's watch screen. */
    private fun startTest(token: String, classId: Int): ExamActivity {
        val tab = examTab(token, classId)
        tab.findViewById<View>(R.id.card_start_exam).performClick()
        val start = next(tab.context as Activity, ExamStartActivity::class.java)
        start.findViewById<View>(R.id.bt_startnext).performClick()
        return next(start, ExamActivity::class.java)
    }

    /**
     * Test 1 has 4 questions and 10 minutes. Choosing B on Q1 (right), A on Q2 (wrong), nothing on
     * Q3 and D on Q4 (right) gives a score of 2 out of 4, with 2 correct, 1 wrong and 1
     * unattempted. Once the submitted screen is destroyed, advancing 11 minutes, past the
     * 10-minute limit, must not show the popup. The solutions screen marks the wrong choice WRONG
     * and the skipped question SKIPPED.
     */
    @Test
    fun takeAClassTestAndSeeTheScoreAndTheSolutions() {
        val token = signedInUser("9812000001", "Exam Taker")
        val tab = examTab(token, 1)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.card_start_exam).visibility)
        tab.findViewById<View>(R.id.card_start_exam).performClick()
        val start = next(tab.context as Activity, ExamStartActivity::class.java)
        assertEquals("Light: reflection", text(start, R.id.txt_examChapter))
        assertEquals("Number of Questions : 4", text(start, R.id.txt_examquestioncount))
        assertEquals("Total Time : 10 Minutes", text(start, R.id.txt_examtotaltime))
        start.findViewById<View>(R.id.bt_startnext).performClick()
        val examScreen = nextController(start, ExamActivity::class.java)
        val exam = examScreen.get()
        assertTrue(text(exam, R.id.action_titletwo).startsWith("09 mins : 5"))
        val rows = rows(exam)
        assertEquals("The angle of incidence is equal to the ...", shown(rows[0], R.id.raw_txt_ExamQuestion))
        // Q1 right (B), Q2 wrong (A), Q3 left, Q4 right (D)
        rows[0].findViewById<View>(R.id.raw_card_optionb).performClick()
        rows[1].findViewById<View>(R.id.raw_card_optiona).performClick()
        rows[3].findViewById<View>(R.id.raw_card_optiond).performClick()
        exam.findViewById<View>(R.id.bt_submitexam).performClick()
        settle()
        val finish = next(exam, ExamFinishActivity::class.java)
        assertEquals(listOf("2", "Out of 4", "C+", "Correct(2)", "Wrong(1)", "Unattempted(1)"),
            listOf(R.id.etxt_score, R.id.etxt_scoreoutof, R.id.etxt_grade, R.id.etxt_correct, R.id.etxt_wrong, R.id.etxt_unattempted).map { text(finish, it) })
        val stored = synchronized(store) { store.examResults.last() }
        assertEquals(listOf("physics", "KL10EM", "1", "2"), listOf(stored.subjectName, stored.courseCode, stored.testId, stored.answers["11"]))
        // the submitted test's screen is finished and destroyed; its time running out shows nothing
        assertTrue(exam.isFinishing)
        examScreen.pause().stop().destroy()
        later(11)
        assertFalse(timeOverShown())

        finish.findViewById<View>(R.id.txt_viewsolutions).performClick()
        val solutions = rows(next(finish, ExamActivity::class.java))
        // A label id is chosen for each row: b for Q1, a for Q2 and Q3, d for Q4. A right answer
        // shows no label.
        assertEquals(listOf("", "WRONG", "SKIPPED", ""), solutions.indices.map { shown(solutions[it], listOf(R.id.raw_b_s, R.id.raw_a_s, R.id.raw_a_s, R.id.raw_d_s)[it]) })
    }

    /**
     * Only Q1 of test 2 is answered before submitting. Starting an ExamActivity again from a copy
     * of the first intent brings a refusal toast from the server. The tab then offers solutions,
     * with the submit button hidden and the unanswered rows marked SKIPPED. Class 4 has no test,
     * so the tab shows "No Exam Found" and hides the start card.
     */
    @Test
    fun aTakenTestOffersItsSolutionsAndRefusesASecondAttempt() {
        val token = signedInUser("9812000002", "Second Try")
        val exam = startTest(token, 2)
        // Copied before submitting, so the same start can be replayed afterwards.
        val again = Intent(exam.intent)
        rows(exam)[0].findViewById<View>(R.id.raw_card_optionb).performClick()
        exam.findViewById<View>(R.id.bt_submitexam).performClick()
        settle()
        next(exam, ExamFinishActivity::class.java)

        // a second start of the same test is refused by the server
        Robolectric.buildActivity(ExamActivity::class.java, again).setup()
        settle()
        assertEquals("You have already attempted this exam", ShadowToast.getTextOfLatestToast())

        // the tab now offers the solutions, with the answers given marked
        val tab = examTab(token, 2)
        assertEquals("You have already attempted this exam. Tap to view the solutions.", shown(tab, R.id.txt_nodata))
        tab.findViewById<View>(R.id.card_start_exam).performClick()
        val solutions = next(tab.context as Activity, ExamActivity::class.java)
        assertEquals(View.GONE, solutions.findViewById<View>(R.id.bt_submitexam).visibility)
        val rows = rows(solutions)
        assertEquals(listOf("", "SKIPPED", "SKIPPED"), listOf(shown(rows[0], R.id.raw_b_s), shown(rows[1], R.id.raw_a_s), shown(rows[2], R.id.raw_c_s)))

        // a class without a test
        val none = examTab(token, 4)
        assertEquals("No Exam Found", shown(none, R.id.txt_nodata))
        assertEquals(View.GONE, none.findViewById<View>(R.id.card_start_exam).visibility)
    }

    /**
     * Test 3 has 3 questions, and C is chosen on the first. Advancing 10 minutes brings the timer
     * to zero and shows the popup. Submitting from the popup scores the one answer given as
     * correct, so the result is 1 out of 3, with 0 wrong and 2 unattempted.
     */
    @Test
    fun timeOverSubmitsWhatWasAnswered() {
        val token = signedInUser("9812000003", "Slow Writer")
        val exam = startTest(token, 3)
        rows(exam)[0].findViewById<View>(R.id.raw_card_optionc).performClick()
        later(10)
        assertEquals("00 mins : 00 secs", text(exam, R.id.action_titletwo))
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.popup_submit) != null }
        dialog.findViewById<View>(R.id.popup_submit).performClick()
        settle()
        val finish = next(exam, ExamFinishActivity::class.java)
        assertEquals(listOf("1", "Out of 3", "Correct(1)", "Wrong(0)", "Unattempted(2)"),
            listOf(R.id.etxt_score, R.id.etxt_scoreoutof, R.id.etxt_correct, R.id.etxt_wrong, R.id.etxt_unattempted).map { text(finish, it) })
    }
}
