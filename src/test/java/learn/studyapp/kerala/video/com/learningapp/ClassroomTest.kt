/*
 * Robolectric tests of MainActivity's Classroom tab run against the same local server's seed
 * classes and teachers. Users are signed in either free or paid; a paid user buys a plan through
 * SubscriptionPlanActivity, using the PaidCheckout shadow and the instrumented razorpay package.
 * Each test opens MainActivity with btselection "classroom" and switches the Today, Upcoming and
 * Recent tabs. It then reads rows by view id and follows the intent each tap starts, checking that
 * the tapping screen finishes.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.Adapters.ClazzAdapter
import learn.studyapp.kerala.video.com.learningapp.Adapters.ClazzUpcomingAdapter
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Classroom tab (MainActivity's bottom navigation) on the server's seed classes and teachers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaidCheckout::class], instrumentedPackages = ["com.razorpay"])
class ClassroomTest {
    /**
     * Every expected media address is this loopback prefix, carrying the server's port, plus a
     * file name.
     */
    private val media get() = "http://127.0.0.1:${Backend.server.port()}/media/"

    /** A signed-in user who paid for a plan online, the billing stand-in set to paid (as PlansTest pays). */
    private fun paidUser(mobile: String) {
        // Signs the user in, then pays. The ptype check confirms the plan reached the app's
        // preferences before any tab is opened.
        signedInUser(mobile)
        payOnline(Robolectric.buildActivity(SubscriptionPlanActivity::class.java).setup().get())
        assertEquals("premium", PreferenceHelper(RuntimeEnvironment.getApplication()).getString("ptype"))
    }

    /** MainActivity opened on the Classroom tab, as the app's screens open it. */
    private fun classroomTab(): AppCompatActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("btselection", "classroom")).setup().get()
            .also { settle() }

    /**
     * Selects a top tab and settles, so the list that tab requests has arrived before the caller
     * reads it.
     */
    private fun tab(main: Activity, position: Int) {
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
        settle()
    }

    private fun classes(main: Activity): RecyclerView = main.findViewById(R.id.rv_classroomtopic)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun shown(v: View) = v.visibility == View.VISIBLE

    /** Seconds left on an Upcoming row's days : hours : minutes : seconds countdown. */
    private fun countdown(row: View): Long {
        val part = { id: Int -> text(row, id).replace(":", "").trim().toLong() }
        return part(R.id.raw_txtday) * 86400 + part(R.id.raw_txthr) * 3600 + part(R.id.raw_txtmin) * 60 + part(R.id.raw_txtsec)
    }

    /**
     * Returns the activity the tap started and asserts that the tapping screen is finishing.
     */
    private fun opened(from: Activity): Intent = shadowOf(from).nextStartedActivity.also { assertTrue(from.isFinishing) }

    @Test
    fun todaysUpcomingAndRecentClassesAndAFreeUsersEmptyState() {
        // a user without a plan, in a course with no class today: the tab's own message
        signedInUser("9813100002", course = "CB10")
        val free = classroomTab()
        val message = free.findViewById<TextView>(R.id.txt_classroomnoclass)
        assertTrue(shown(message))
        assertEquals("You are enrolled in a free course. This feature is not yet available.", message.text.toString())

        paidUser("9813100001")
        val main = classroomTab()
        // Today: the live class of the seed, its teacher and the teachers row
        val today = classes(main)
        assertTrue(today.adapter is ClazzAdapter)
        val live = today.getChildAt(0)
        assertEquals("1", text(live, R.id.raw_txtid))
        assertEquals("Light: reflection", text(live, R.id.raw_txtTopic))
        assertEquals("PHYSICS", text(live, R.id.raw_txtSubject))
        assertEquals("Anitha Teacher", text(live, R.id.raw_txttutorname))
        assertEquals("Join now", text(live, R.id.raw_txtstatus))
        assertTrue(shown(live.findViewById(R.id.raw_txtlive)))
        assertTrue(shown(main.findViewById(R.id.ll_classroom_one)))
        // The seed has two teachers in the teachers row.
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rv_classroomteachers).adapter!!.itemCount)

        // Upcoming: the class two hours on counts down by the server's clock
        tab(main, 1)
        assertTrue(!shown(main.findViewById(R.id.ll_classroom_one)))
        val upcoming = classes(main)
        assertTrue(upcoming.adapter is ClazzUpcomingAdapter)
        val next = upcoming.getChildAt(0)
        assertEquals("Arithmetic sequences", text(next, R.id.raw_txtTopic))
        val left = countdown(next)
        // The class two hours on leaves at most 7200 seconds on the countdown.
        assertTrue(left in 1..7200)
        // Three seconds of looper time lower the countdown by between 2 and 4, which allows for
        // where the ticks fall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(left - countdown(next) in 2..4)

        // Recent: yesterday's class first, streamed and ready for replay
        tab(main, 2)
        val past = classes(main).getChildAt(0)
        assertEquals("Light: refraction", text(past, R.id.raw_txtTopic))
        assertEquals("Watch replay", text(past, R.id.raw_txtstatus))
        assertTrue(text(past, R.id.raw_txttimedate).startsWith("Streamed on "))
        assertTrue(shown(main.findViewById(R.id.viewmore)))

        // back to Today: the list reloads
        tab(main, 0)
        assertEquals("1", text(classes(main).getChildAt(0), R.id.raw_txtid))
    }

    @Test
    fun joinTodaysLiveClassOrWatchARecentReplayAndRateOnLeaving() {
        // without a plan a tap on a class leads to the plans
        signedInUser("9813100003")
        val free = classroomTab()
        // For a user without a plan, tapping a class opens the plans screen instead of the class.
        tapRow(classes(free), 0)
        assertEquals(SubscriptionPlanActivity::class.java.name, opened(free).component!!.className)

        paidUser("9813100004")
        val main = classroomTab()
        tapRow(classes(main), 0)
        settle()
        val join = opened(main)
        assertEquals(LiveClassWatchActivity::class.java.name, join.component!!.className)
        assertEquals("1", join.getStringExtra("videoid"))
        assertEquals("live", join.getStringExtra("watchtype"))
        assertEquals("web", join.getStringExtra("upsource"))
        assertEquals(media + "class1.html", join.getStringExtra("video"))
        assertEquals(media + "notes1.pdf", join.getStringExtra("pdf"))
        assertEquals("1", join.getStringExtra("testId"))
        assertEquals("101", join.getStringExtra("teacherid"))
        assertEquals("no", join.getStringExtra("feedback"))
        // totalminutes is computed from the class's start and must fall between 1 and 50.
        assertTrue(join.getIntExtra("totalminutes", -1) in 1..50)
        // leaving the class with the rating still to give asks for it
        val watch = Robolectric.buildActivity(LiveClassWatchActivity::class.java, join).setup().get().also { settle() }
        watch.onBackPressed()
        val form = ShadowDialog.getLatestDialog()
        assertTrue(form.isShowing)
        assertTrue(form.findViewById<RatingBar>(R.id.raw_feed_ratingbar) != null)

        // Recent: yesterday's class as a replay in the Vimeo player
        val again = classroomTab()
        tab(again, 2)
        tapRow(classes(again), 0)
        settle()
        val replay = opened(again)
        assertEquals("3", replay.getStringExtra("videoid"))
        assertEquals("replay", replay.getStringExtra("watchtype"))
        assertEquals("vimeo", replay.getStringExtra("upsource"))
        // A past class is opened with 0 minutes left.
        assertEquals(0, replay.getIntExtra("totalminutes", -1))
        val player = Robolectric.buildActivity(LiveClassWatchActivity::class.java, replay).setup().get()
        assertTrue(shown(player.findViewById(R.id.vimeoPlayer)))
    }

    @Test
    fun leavingTheClassroomStopsItsCountdownsAndALoadFailingAfterwardsIsQuiet() {
        signedInUser("9813100006")
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("btselection", "classroom")).setup()
        settle()
        val main = screen.get()
        tab(main, 1)
        // The row is kept from before the screen is destroyed, so its countdown can be read
        // afterwards.
        val next = classes(main).getChildAt(0)
        // the user picks Recent and leaves before its request fails
        whileServerSilent {
            main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
            screen.pause().stop().destroy()
        }
        // An unchanged countdown after the later settle shows the ticking stopped with the screen.
        val left = countdown(next)
        settle(3000)
        assertEquals(left, countdown(next))
    }

    @Test
    fun openATeachersProfileFromTheTeachersRow() {
        signedInUser("9813100005")
        // Home first, then the Classroom tab of the bottom navigation
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
        // The Classroom item of the bottom navigation is tapped from Home rather than opened by
        // intent.
        main.findViewById<View>(R.id.navigation_classroom).performClick()
        settle()
        val teachers = main.findViewById<RecyclerView>(R.id.rv_classroomteachers)
        assertEquals("Anitha Teacher", text(teachers.getChildAt(0), R.id.raw_txtteachername))
        tapRow(teachers, 0)
        val intent = opened(main)
        assertEquals(FollowUnfollowActivity::class.java.name, intent.component!!.className)
        // The teacher's id 101 and the "classroom" origin are passed to the profile screen.
        assertEquals("101", intent.getStringExtra("userid"))
        assertEquals("classroom", intent.getStringExtra("from"))
        val profile = Robolectric.buildActivity(FollowUnfollowActivity::class.java, intent).setup().get().also { settle() }
        assertEquals("Anitha Teacher", profile.findViewById<TextView>(R.id.tv_myp_name).text.toString())
    }
}
