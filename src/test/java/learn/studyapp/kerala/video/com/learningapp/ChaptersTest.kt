/*
 * Robolectric tests of the chapter flow: the chapter list, the chapter hub with its tabs, and what
 * each hub page starts with and without a bought plan. Each test signs in its own phone number.
 * Each test also builds every next activity itself from the intent the previous screen started,
 * and calls settle() before reading views that depend on the server. Media addresses are built
 * from the local backend's port, so the asserted URLs follow whatever port it took. The
 * PaidCheckout shadow is registered, with com.razorpay instrumented so the shadow can apply there.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.ui.chapters.ClassesFragment
import learn.studyapp.kerala.video.com.learningapp.ui.chapters.NotesFragment
import learn.studyapp.kerala.video.com.learningapp.ui.chapters.RevisionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidCheckout::class], instrumentedPackages = ["com.razorpay"])
class ChaptersTest {
    private val media get() = "http://127.0.0.1:${Backend.server.port()}/media/"

    /**
     * Reads the text of view id in every adapter position from 0 until itemCount, in order; it
     * fails if the list has no adapter yet.
     */
    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** ChapterActivity opened with "from". */
    private fun chapters(from: String): ChapterActivity =
        Robolectric.buildActivity(ChapterActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChapterActivity::class.java).putExtra("from", from)).setup().get()
            .also { settle() }

    /** The hub that the card of the subject's chapter (row and card positions) opens from the chapter list. */
    private fun hub(list: ChapterActivity, subject: Int, chapter: Int): ChapterSelectedActivity {
        // Each subject row holds its own nested list of chapter cards, so the card is reached
        // through both positions.
        val cards = row(list.findViewById(R.id.rv_chapters), subject).findViewById<RecyclerView>(R.id.raw_rvTopics)
        row(cards, chapter).findViewById<View>(R.id.raw_card_selectedchapter).performClick()
        // Opening a chapter finishes the list. The hub is then built from the intent it started,
        // since Robolectric does not launch it.
        assertTrue(list.isFinishing)
        return Robolectric.buildActivity(ChapterSelectedActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
            .also { settle() }
    }

    private fun tab(hub: ChapterSelectedActivity, position: Int) {
        // settle() after selecting lets the chosen page load its data before it is inspected.
        hub.findViewById<TabLayout>(R.id.tabchapter).getTabAt(position)!!.select()
        settle()
    }

    /**
     * Finds the page by fragment type rather than pager position; requireView throws if that
     * fragment has no view yet.
     */
    private fun <T : Fragment> page(hub: ChapterSelectedActivity, type: Class<T>): View =
        hub.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    private fun plansScreen() = Robolectric.buildActivity(SubscriptionPlanActivity::class.java).setup().get()

    @Test
    fun chapterListOpensTheChaptersHubOnTheTabOfItsPurpose() {
        signedInUser("9000081001")
        val list = chapters("revise")
        assertEquals("Revise for exam", text(list, R.id.action_titletwo))
        assertEquals("Choose chapter for revise", text(list, R.id.chapter_head))
        val subjects = list.findViewById<RecyclerView>(R.id.rv_chapters)
        assertEquals(listOf("Physics", "Chemistry", "Mathematics", "Biology"), rows(subjects, R.id.raw_txtSubjectHead))
        val maths = row(subjects, 2).findViewById<RecyclerView>(R.id.raw_rvTopics)
        assertEquals(listOf("1. Arithmetic Sequences", "2. Circles"), rows(maths, R.id.raw_txtSubjectTitle))

        // Subject 2 is Mathematics and card 1 is "2. Circles"; the hub's title drops the number.
        val hub = hub(list, 2, 1)
        assertEquals("Circles", text(hub, R.id.action_titletwo))
        // A list opened with "revise" lands on tab 3, the page that holds RevisionFragment in the
        // later test.
        assertEquals(3, hub.findViewById<TabLayout>(R.id.tabchapter).selectedTabPosition)
        assertEquals(3, hub.findViewById<ViewPager>(R.id.viewpagerchapter).currentItem)
        hub.onBackPressed()
        // Back from the hub starts a new chapter list carrying the same "from".
        assertEquals("revise", shadowOf(hub).nextStartedActivity.getStringExtra("from"))
    }

    @Test
    fun leavingTheChapterBeforeItsClassesArriveIsQuiet() {
        signedInUser("9000081004")
        val list = chapters("learn")
        val cards = row(list.findViewById(R.id.rv_chapters), 0).findViewById<RecyclerView>(R.id.raw_rvTopics)
        row(cards, 0).findViewById<View>(R.id.raw_card_selectedchapter).performClick()
        // the server answers only once the user has left
        synchronized(Backend.server.store()) {
            Robolectric.buildActivity(ChapterSelectedActivity::class.java, shadowOf(list).nextStartedActivity).setup()
                .pause().stop().destroy()
        }
        // After the hub is destroyed, settle() lets the late answers arrive; the test passes as
        // long as nothing throws.
        settle()
    }

    @Test
    fun notesShowOnlyWithAPlan() {
        signedInUser("9000081002")
        var hub = hub(chapters("learn"), 0, 0)
        tab(hub, 1)
        assertTrue(shows(hub, "You cannot have the access"))
        // Without a plan the notes list is given no adapter at all.
        assertNull(page(hub, NotesFragment::class.java).findViewById<RecyclerView>(R.id.rv_nestednote).adapter)

        payOnline(plansScreen())
        // A fresh list and hub are needed so the notes are fetched again now that the plan is
        // bought.
        hub = hub(chapters("learn"), 0, 0)
        tab(hub, 1)
        val notes = page(hub, NotesFragment::class.java).findViewById<RecyclerView>(R.id.rv_nestednote)
        assertEquals(2, notes.adapter!!.itemCount)
        // settle() again so the first note's picture can be set before its drawable is checked.
        settle()
        assertNotNull(row(notes, 0).findViewById<ImageView>(R.id.raw_imvnote).drawable)
    }

    @Test
    fun classesAndRevisionOpenTheirPlayersOnceAPlanIsBought() {
        signedInUser("9000081003")
        var hub = hub(chapters("learn"), 0, 0)
        var classes = page(hub, ClassesFragment::class.java)
        // A lambda over the var classes, so it follows the page that is reassigned after the
        // purchase.
        val live = { classes.findViewById<RecyclerView>(R.id.rv_classvideos) }
        assertEquals(listOf("Light: refraction", "Light: reflection"), rows(live(), R.id.raw_txtclasshead))
        tapRow(live(), 1)
        // Without a plan, tapping a class finishes the hub and starts SubscriptionPlanActivity.
        assertTrue(hub.isFinishing)
        val plans = shadowOf(hub).nextStartedActivity
        assertEquals(SubscriptionPlanActivity::class.java.name, plans.component!!.className)
        payOnline(Robolectric.buildActivity(SubscriptionPlanActivity::class.java, plans).setup().get())

        hub = hub(chapters("learn"), 0, 0)
        classes = page(hub, ClassesFragment::class.java)
        tapRow(live(), 1)
        var watch = shadowOf(hub).nextStartedActivity
        assertEquals(LiveClassWatchActivity::class.java.name, watch.component!!.className)
        assertEquals("live", watch.getStringExtra("watchtype"))
        assertEquals(media + "class1.html", watch.getStringExtra("video"))
        assertTrue(watch.getIntExtra("totalminutes", 0) in 49..50)
        val player = Robolectric.buildActivity(LiveClassWatchActivity::class.java, watch).setup().get()
        // The player loads the exact class address into its WebView.
        assertEquals(media + "class1.html", shadowOf(player.webView).lastLoadedUrl)

        tapRow(classes.findViewById(R.id.rv_classvideovertical), 0)
        val shorts = shadowOf(hub).nextStartedActivity
        assertEquals(VerticalPlayerActivity::class.java.name, shorts.component!!.className)
        // A short is passed as a list of addresses, here only the tapped one.
        assertEquals(arrayListOf(media + "short_physics1.mp4"), shorts.getStringArrayListExtra("video"))

        val recorded = classes.findViewById<RecyclerView>(R.id.rv_classvideolandscape)
        assertEquals(listOf("01.Light, part 1", "02.Light, part 2"), rows(recorded, R.id.raw_txtclassvideohead))
        tapRow(recorded, 1)
        val lesson = shadowOf(hub).nextStartedActivity
        assertEquals(RecordedVideosActivity::class.java.name, lesson.component!!.className)
        assertEquals(media + "recorded_physics1_2.html", lesson.getStringExtra("video"))
        // "video" holds only the tapped lesson (row 1, part 2), while "videono" lists every lesson
        // as "number#title".
        assertEquals(arrayListOf("1#Light, part 1", "2#Light, part 2"), lesson.getStringArrayListExtra("videono"))

        tab(hub, 3)
        val revise = page(hub, RevisionFragment::class.java).findViewById<RecyclerView>(R.id.rv_revise)
        assertEquals(listOf("Revision: light"), rows(revise, R.id.raw_txtrevise))
        tapRow(revise, 0)
        watch = shadowOf(hub).nextStartedActivity
        assertEquals(LiveClassWatchActivity::class.java.name, watch.component!!.className)
        // The revision page starts the same player as live classes, told apart by watchtype
        // "replay".
        assertEquals("replay", watch.getStringExtra("watchtype"))
        assertEquals(media + "revision1.html", watch.getStringExtra("video"))

        // a class that starts later: the screen's own message, no player
        val maths = hub(chapters("learn"), 2, 0)
        tapRow(page(maths, ClassesFragment::class.java).findViewById(R.id.rv_classvideos), 0)
        settle()
        // No activity is started; only the message's fixed prefix is checked, since the scheduled
        // time follows it.
        assertNull(shadowOf(maths).nextStartedActivity)
        assertTrue(screenTexts(maths.window.decorView).any { it.startsWith("Live Class Not Started.\nScheduled Time : ") })
    }
}
