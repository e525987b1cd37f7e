/*
 * Checks the Progress tab's attendance and exam performance pages against figures the server works
 * out from stored attendance and test results. progressTab opens MainActivity on the Progress tab,
 * selects the second tab, and returns both page fragments. Helpers then read each page's pie
 * slices and centre text, its subject ring, and the four summary fields. Each test first records
 * attendance or an exam result through the API as the signed-in user, then compares the All view
 * with a single subject's chip.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.ui.progress.AttendanceFragment
import learn.studyapp.kerala.video.com.learningapp.ui.progress.ExamPerformanceFragment
import learn.studyapp.kerala.video.com.learningapp.ui.progress.ProgressFragmentNew
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Progress tab (MainActivity's bottom navigation): attendance and exam performance, as the server
 * computes them from the attendance and the class tests it has stored. In the seed's class KL10EM seven
 * classes have been held (revision videos aside): three of physics (one live now), two of chemistry, one
 * each of maths and biology; two physics ones have a test.
 */
@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    /**
     * A getter, so each direct API call builds a fresh service.
     */
    private val api get() = ApiClient.buildService(ApiInterface::class.java)
    private val accept = "application/json"

    /** The Progress tab's pages (Attendance, Exam performance) in MainActivity opened as the profile's Progress card opens it. */
    private fun progressTab(): Pair<Fragment, Fragment> {
        // The btselection extra set to progress makes MainActivity open on the Progress
        // destination.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("btselection", "progress")).setup().get()
        settle()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val progress = host.childFragmentManager.fragments.first { it is ProgressFragmentNew }
        // Selecting the second tab brings up the exam page, so both page fragments exist in the
        // child fragment manager when they are looked up below.
        progress.requireView().findViewById<TabLayout>(R.id.tabLayout2).getTabAt(1)!!.select()
        settle()
        val pages = progress.childFragmentManager.fragments
        // The pair is attendance first and exams second, matching the destructuring used in the
        // tests.
        return pages.first { it is AttendanceFragment } to pages.first { it is ExamPerformanceFragment }
    }

    private fun pie(f: Fragment): PieChart = f.requireView().findViewById(R.id.imageView5)
    /**
     * Pairs each slice's label with its value truncated to Int, in the data set's order.
     */
    private fun slices(f: Fragment) = pie(f).data.dataSet.entries.map { it.label to it.value.toInt() }
    /** Whether the pie and the ring show. */
    private fun chartAndRing(f: Fragment) = listOf(R.id.imageView5, R.id.progressBar).map { f.requireView().findViewById<View>(it).visibility == View.VISIBLE }
    private fun ringText(f: Fragment) = f.requireView().findViewById<TextView>(R.id.txtprogressBar).text.toString()
    /** Subject, classes or exams, attended, and analysis or score, as the summary shows them. */
    private fun summary(f: Fragment) = listOf(R.id.textView46, R.id.textView47, R.id.textView49, R.id.textView51)
        .map { f.requireView().findViewById<TextView>(it).text.toString() }

    /**
     * Finds the chip whose title matches among the attached rows and taps it. first() fails if no
     * chip matches.
     */
    private fun tapChip(f: Fragment, title: String) {
        val chips = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until chips.childCount).map { chips.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.raw_txtSubjectdoubt).text == title }.performClick()
        // settle(200) lets the page swap between the pie and the ring before the next read.
        settle(200)
    }

    @Test
    fun attendancePieOverallPercentageAndASubjectsRing() {
        val token = signedInUser("9800001201")
        api.addAttendance(accept, "Bearer $token", "live", "", "40", "1", "KL10EM").execute()     // the live physics class
        api.addAttendance(accept, "Bearer $token", "replay", "", "40", "13", "KL10EM").execute()  // a chemistry class's replay
        val (attendance, _) = progressTab()
        // 2 of 7 classes is 28.571…%, shown as 28.58%, so the text rounds up at the second
        // decimal.
        assertEquals("28.58%", pie(attendance).centerText)
        // Unattended is 7 − 2 = 5. Each subject with attendance gets its own slice of one class,
        // even when that class was a replay.
        assertEquals(listOf("Unattended" to 5, "Phy" to 1, "Che" to 1), slices(attendance))
        assertEquals(listOf("All Subjects", "7", "2/7", "Low attendance: attend more classes"), summary(attendance))

        tapChip(attendance, "Physics")
        // A subject chip hides the pie and shows the ring. The All chip below swaps them back.
        assertEquals(listOf(false, true), chartAndRing(attendance))
        // 1 of 3 physics classes is 33.333…%, shown as 33.34%, again rounded up.
        assertEquals("33.34%", ringText(attendance))
        assertEquals(listOf("Physics", "3", "1/3", "Low attendance: attend more classes"), summary(attendance))
        tapChip(attendance, "All")
        assertEquals(listOf(true, false), chartAndRing(attendance))
    }

    @Test
    fun examPerformancePieOverallPercentageASubjectsRingAndTheAverageScore() {
        val token = signedInUser("9800001202")
        val answers = listOf("11" to "2", "12" to "3", "13" to "1", "14" to "1")   // three of four right
            .joinToString(",", "[", "]") { (q, a) -> """{"user_answer":"$a","question_id":"$q","true_ans":"$a"}""" }
        // One submission for test 1 counts as one of the two tests held.
        api.submitexam(accept, "Bearer $token", "1", "", answers).execute()
        val (_, exams) = progressTab()
        // 1 of 2 tests attempted gives 50.0%, shown with one decimal, unlike the two used for
        // attendance.
        assertEquals("50.0%", pie(exams).centerText)
        assertEquals(listOf("Unattemped" to 1, "Phy" to 1), slices(exams))
        // The fourth summary field is the score. Three right answers in the single attempt read as
        // 3.0.
        assertEquals(listOf("All Subjects", "2", "1/2", "3.0"), summary(exams))

        tapChip(exams, "Physics")
        assertEquals(listOf(false, true), chartAndRing(exams))
        assertEquals("50.0%", ringText(exams))
        assertEquals(listOf("Physics", "2", "1/2", "3.0"), summary(exams))
    }

    @Test
    fun aUserWithNoAttendanceOrResultsSeesNothingAttended() {
        signedInUser("9800001203")
        val (attendance, exams) = progressTab()
        assertEquals("0.0%", pie(attendance).centerText)
        // With nothing attended, the pie has one slice holding all seven classes, and the analysis
        // text changes to the no-classes message.
        assertEquals(listOf("Unattended" to 7), slices(attendance))
        assertEquals(listOf("All Subjects", "7", "0/7", "No classes attended yet"), summary(attendance))
        assertEquals("0.0%", pie(exams).centerText)
        assertEquals(listOf("Unattemped" to 2), slices(exams))
        // With no results, the exam page shows 0 of 2 and a score of 0.0.
        assertEquals(listOf("All Subjects", "2", "0/2", "0.0"), summary(exams))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun percentagesInADecimalCommaLocale() {
        val token = signedInUser("9800001204")
        api.addAttendance(accept, "Bearer $token", "live", "", "40", "1", "KL10EM").execute()
        val (attendance, exams) = progressTab()
        // The German locale uses a decimal comma, yet 1 of 7 (14.2857…%) still reads 14.29% with a
        // point. So the percentage text does not follow the device locale.
        assertEquals("14.29%", pie(attendance).centerText)
        tapChip(attendance, "Physics")
        assertEquals("33.34%", ringText(attendance))
        tapChip(exams, "Physics")
        // This user has no exam, so the physics ring on the exam page reads 0.0%.
        assertEquals("0.0%", ringText(exams))
    }
}
