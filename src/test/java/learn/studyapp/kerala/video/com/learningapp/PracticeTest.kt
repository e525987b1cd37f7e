package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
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
    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun questionPaperOfAYearIsDownloadedOnceStorageIsAllowed() {
        signedInUser("9000080001")
        val subjects = Robolectric.buildActivity(SubjectActivity::class.java).setup().get()
        settle()
        val grid = subjects.findViewById<RecyclerView>(R.id.rv_subject)
        assertEquals(listOf("Physics", "Chemistry", "Mathematics"), rows(grid, R.id.raw_txtSubjectTitle))
        tapRow(grid, 0)
        val intent = shadowOf(subjects).nextStartedActivity
        assertEquals("physics", intent.getStringExtra("subject"))
        assertEquals("KL10EM", intent.getStringExtra("course_code"))

        val papers = Robolectric.buildActivity(QuestionpaperActivity::class.java, intent).setup().get()
        settle()
        assertEquals("Physics", papers.findViewById<TextView>(R.id.txtsub).text.toString())
        val list = papers.findViewById<RecyclerView>(R.id.rv_qp)
        assertEquals(4, list.adapter!!.itemCount)
        val years = papers.findViewById<Spinner>(R.id.sp_year)
        assertEquals(listOf("Choose year", "2024", "2023", "2022"), (0 until years.count).map { years.getItemAtPosition(it) })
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
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        download()
        papers.onRequestPermissionsResult(123, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Permissions denied.", ShadowToast.getTextOfLatestToast())
        val saved = File(papers.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qp_physics_2023_sslc.pdf")
        assertTrue(!saved.exists())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        download()
        assertEquals("Downloaded to " + saved.path, ShadowToast.getTextOfLatestToast())
        assertTrue(saved.readText().startsWith("%PDF"))
    }
}
