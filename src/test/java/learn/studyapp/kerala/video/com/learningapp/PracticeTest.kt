/*
 * Drives the Practice screens of one chapter under Robolectric. A chapter hub is built with the
 * extras a chapter card passes, one of its Practice cards is clicked, and the intent the hub
 * starts is used to build the next screen. The first test walks a textbook exercise group into its
 * question list, toggles an answer, and waits for a question figure to load. The second test goes
 * from the subject grid to one year's question paper and downloads it, first with storage refused
 * and then with storage granted.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PracticeTest {
    /**
     * Reads the text of view id in each child the RecyclerView has attached. Only rows that are
     * laid out are listed, in their on-screen order.
     */
    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** The hub of physics chapter 1 as a chapter card opens it, then a card of its Practice tab. */
    private fun fromPractice(card: Int): Intent {
        // These extras mirror what a chapter card sends. The course code, subject and chapter
        // number pick the chapter whose title, Light, the exercises screen shows later.
        val extras = android.os.Bundle().apply {
            putString("course_code", "KL10EM"); putString("subject", "physics"); putString("chapter_no", "1")
            putString("chapter_name", "Light"); putString("frmStr", "exercise")
        }
        val hub = Robolectric.buildActivity(ChapterSelectedActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChapterSelectedActivity::class.java).putExtras(extras)).setup().get()
        settle()
        hub.findViewById<View>(card).performClick()
        // The hub finishes itself when a Practice card is tapped, so the intent it started is the
        // only way onward.
        assertTrue(hub.isFinishing)
        // The intent is returned without being built, so each caller picks the activity class to
        // build from it.
        return shadowOf(hub).nextStartedActivity
    }

    @Test
    fun textbookExercisesAndTheQuestionBankShowAnswersOnAsk() {
        signedInUser("9000080002")
        val exercises = Robolectric.buildActivity(QuestionExerciseActivity::class.java,
            fromPractice(R.id.card_practice_exercise)).setup().get()
        settle()
        assertEquals("Light", exercises.findViewById<TextView>(R.id.action_titletwo).text.toString())
        val groups = exercises.findViewById<RecyclerView>(R.id.rv_textbookexercise)
        assertEquals(listOf("Let us assess", "Extended activities"), rows(groups, R.id.raw_txtbook_exercisetitle))
        // Counts are read as the screen formats them, with the number inside parentheses: two
        // questions in the first group and one in the second.
        assertEquals(listOf("(2 Questions )", "(1 Questions )"), rows(groups, R.id.raw_txtbook_exercisecount))
        // Tapping the first group starts QuestionBankActivity, which the next line builds from the
        // exercises screen's started intent.
        tapRow(groups, 0)
        val group = Robolectric.buildActivity(QuestionBankActivity::class.java, shadowOf(exercises).nextStartedActivity).setup().get()
        settle()
        assertEquals("Let us assess", group.findViewById<TextView>(R.id.action_titletwo).text.toString())
        val questions = group.findViewById<RecyclerView>(R.id.rvQBank)
        assertEquals(listOf("Q.1", "Q.2"), rows(questions, R.id.raw_qb_qno))
        val first = questions.getChildAt(0)
        val answer = first.findViewById<TextView>(R.id.raw_qb_answer)
        val show = first.findViewById<TextView>(R.id.raw_qb_show)
        // The answer starts hidden. Each tap on the show label toggles the answer's visibility and
        // flips the label, as the two clicks below check.
        assertEquals(View.GONE, answer.visibility)
        show.performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        assertEquals("n = c / v = 3 × 108 / 2 × 108 = 1.5", answer.text.toString().trim())
        assertEquals("Hide answer", show.text.toString())
        show.performClick()
        assertEquals(View.GONE, answer.visibility)

        // the chapter's question bank; a question's figure is fetched from the server
        val bank = Robolectric.buildActivity(QuestionBankActivity::class.java, fromPractice(R.id.card_practice_questionbank)).setup().get()
        settle()
        assertEquals("Question bank", bank.findViewById<TextView>(R.id.action_titletwo).text.toString())
        val list = bank.findViewById<RecyclerView>(R.id.rvQBank)
        // The chapter bank lists three questions, one more than the exercise group above, on the
        // same QuestionBankActivity.
        assertEquals(listOf("Q.1", "Q.2", "Q.3"), rows(list, R.id.raw_qb_qno))
        val figure = list.getChildAt(1).findViewById<TextView>(R.id.raw_qb_question)
        assertEquals("Name the mirror shown and say where its focus lies.", figure.text.toString().substringBefore("\n").trim())
        // The figure is carried as an ImageSpan inside the question text. single() fails if the
        // question holds no span or more than one.
        val image = (figure.text as Spanned).getSpans(0, figure.text.length, ImageSpan::class.java).single()
        // Polls at most 50 times, settling 200 ms each time, until the span's drawable level moves
        // off 0. That caps the wait at about ten seconds.
        for (i in 0 until 50) if (image.drawable.level == 0) settle(200)  // Picasso fetches it off the main thread
        assertEquals(1, image.drawable.level)
    }

    @Test
    fun questionPaperOfAYearIsDownloadedOnceStorageIsAllowed() {
        signedInUser("9000080001")
        val subjects = Robolectric.buildActivity(SubjectActivity::class.java).setup().get()
        settle()
        val grid = subjects.findViewById<RecyclerView>(R.id.rv_subject)
        // The subject grid lists four subjects in this order. Tapping the first starts the paper
        // screen with the subject and course code checked next.
        assertEquals(listOf("Physics", "Chemistry", "Mathematics", "Biology"), rows(grid, R.id.raw_txtSubjectTitle))
        tapRow(grid, 0)
        val intent = shadowOf(subjects).nextStartedActivity
        assertEquals("physics", intent.getStringExtra("subject"))
        assertEquals("KL10EM", intent.getStringExtra("course_code"))

        val papers = Robolectric.buildActivity(QuestionpaperActivity::class.java, intent).setup().get()
        settle()
        assertEquals("Physics", papers.findViewById<TextView>(R.id.txtsub).text.toString())
        val list = papers.findViewById<RecyclerView>(R.id.rv_qp)
        // Four papers show before any year is chosen. Picking a year below narrows the list to
        // one.
        assertEquals(4, list.adapter!!.itemCount)
        val years = papers.findViewById<Spinner>(R.id.sp_year)
        assertEquals(listOf("Choose year", "2024", "2023", "2022"), (0 until years.count).map { years.getItemAtPosition(it) })
        // Position 2 is 2023 because position 0 holds the Choose year prompt. Passing false skips
        // the selection animation.
        years.setSelection(2, false)
        settle()
        assertEquals(listOf("Physics SSLC March 2023"), rows(list, R.id.raw_txtQpTitle))

        // Asked first; with storage refused, the screen says so and nothing is saved.
        val download = {
            tapRow(list, 0)
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Are you sure want to download ? ", shadowOf(ask).message.toString())
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle()
        }
        // The same two storage permissions are reported as refused first and granted later.
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        download()
        // With storage not yet granted, the download waits on a permission request. The test
        // answers it directly, with request code 123 and both permissions denied.
        papers.onRequestPermissionsResult(123, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Permissions denied.", ShadowToast.getTextOfLatestToast())
        // The path the screen writes to is the app's own Downloads directory, with a name built
        // from subject, year and exam. The file must not exist after the refusal.
        val saved = File(papers.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qp_physics_2023_sslc.pdf")
        assertTrue(!saved.exists())

        // Granting the permissions through the application shadow lets the second download go
        // ahead without a request. The file is then written and a toast names its path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        download()
        assertEquals("Downloaded to " + saved.path, ShadowToast.getTextOfLatestToast())
        // The %PDF header shows that real PDF content was written, not an empty file.
        assertTrue(saved.readText().startsWith("%PDF"))
    }
}
