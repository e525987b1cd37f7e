/*
 * Drives MainActivity's dashboard and the screens it opens under Robolectric, against a local
 * backend whose Store the tests seed and inspect directly. Each test signs users in with
 * signedInUser and changes server state through onStore or the API client. It then builds Home
 * with home() and reads views, the unread badge and the intents Home starts. onStore holds the
 * Store's monitor, so test edits do not interleave with server work, and one test holds it to keep
 * replies back until Home is destroyed. next() takes started activities one at a time from the
 * shadow's queue and builds each started screen from its intent.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.InstallErrorCode
import learn.studyapp.kerala.video.com.learningapp.loginpack.OnboardingActivity
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.AnswerDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.net.URLEncoder

/** Home: MainActivity's start tab (the Dashboard), its notifications, sign-out paths, update check and textbooks. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Fetched from Backend.server on every access rather than cached, so each use sees the
     * server's current Store.
     */
    private val store: Store get() = Backend.server.store()
    /**
     * Runs f with the Store as receiver while holding its monitor and returns f's result; every
     * read or write of server state in these tests goes through here.
     */
    private fun <T> onStore(f: Store.() -> T): T = synchronized(store) { store.f() }
    /**
     * A new PreferenceHelper over the application context on each access; the session token is
     * stored under the empty key and the user id under "id".
     */
    private val prefs get() = PreferenceHelper(RuntimeEnvironment.getApplication())
    /**
     * Builds a fresh API service on each use; each call below is run with execute(), which waits
     * for the reply, so server state has changed before the next line runs.
     */
    private val api get() = ApiClient.buildService(ApiInterface::class.java)
    /**
     * Passed as the Accept header argument of each API call below.
     */
    private val accept = "application/json"

    /**
     * setup() takes MainActivity through create, start and resume, and settle() runs before the
     * activity is returned.
     */
    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Null when the unread counter is hidden, so a null result means no badge is shown, not an
     * empty count.
     */
    private fun badge(main: Activity): String? =
        main.findViewById<TextView>(R.id.tv_unread).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Consumes the oldest started intent from the shadow, so two calls return two different
     * starts; if nothing was started, the null intent makes this fail.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /**
     * Only the most recent dialog is seen, and this throws ClassCastException if that dialog is
     * not an AlertDialog.
     */
    private fun alert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun dashboardShowsTheUserAsTheServerReportsAndEachTileOpensItsScreen() {
        // Manu exists only to supply a referral code for anu.
        signedInUser("9000120001", "Manu")
        val code = onStore { userByMobile("9000120001").referralCode }
        signedInUser("9000120002", "anu", referredBy = code)
        // Gives anu a trial purchase of the plan for anu's own course, which drives the expiry
        // line and the stored ptype.
        onStore { val u = userByMobile("9000120002"); addPurchase(u, plans.first { it.course_code == u.courseCode }, "trial", "") }
        // anu was signed in last, so the session Home reads is anu's.
        val main = home()
        assertEquals("Hello, anu", text(main, R.id.txt_home_username))
        // The prefix is the first letter of the name, upper-cased: "anu" gives "A".
        assertEquals("A", text(main, R.id.tv_dash_prefixname))
        assertEquals("200", text(main, R.id.tv_dash_walletamount))         // the referral's coins
        assertEquals("1", badge(main))                                     // and its notification
        assertEquals("EXPIRES IN 90 DAYS", text(main, R.id.txt_home_payment))
        assertEquals("trial", prefs.getString("ptype"))

        val tiles = listOf(
            R.id.card_dash_profile to MyProfileActivity::class.java, R.id.radio_dash_notification to NotificationActivity::class.java,
            R.id.imv_dash_classesnotes to ChapterActivity::class.java, R.id.card_dash_exercise to ChapterActivity::class.java,
            R.id.card_dash_practise to ChapterActivity::class.java, R.id.card_dash_revise to ChapterActivity::class.java,
            R.id.card_dash_qp to SubjectActivity::class.java, R.id.imv_dash_liveclass to MainActivity::class.java,
            R.id.card_dash_doubts to MainActivity::class.java, R.id.card_dash_textbook to DownloadQuestionpaperWebviewActivity::class.java,
            R.id.imV_dash_payment to SubscriptionPlanActivity::class.java, R.id.txt_home_payment to SubscriptionPlanActivity::class.java,
            R.id.card_dash_points to WalletActivity::class.java, R.id.tv_dash_walletamount to WalletActivity::class.java,
            R.id.card_dash_new to InviteEarnActivity::class.java)
        // Each click's intent is taken off the queue before the next click, so an intent cannot be
        // matched to the wrong tile.
        val extras = tiles.map { (id, type) ->
            main.findViewById<View>(id).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(type.name, intent.component!!.className)
            // "from" takes precedence over "btselection" when both extras are set.
            intent.getStringExtra("from") ?: intent.getStringExtra("btselection")
        }
        // The order matches tiles one to one: the four chapter tiles pass their mode, live class
        // and doubts restart MainActivity with a tab, and points, wallet amount and invite all
        // pass "main".
        assertEquals(listOf(null, null, "learn", "exercise", "practise", "revise", null, "classroom", "doubts", null, null, null,
            "main", "main", "main"), extras)
    }

    @Test
    fun notificationsMarkReadAndOpenTheirDoubtProfileAndWallet() {
        val asha = signedInUser("9000120003", "Asha")
        // Read right after Asha signs in, before Bala's sign-in overwrites the stored id.
        val ashaId = prefs.getString("id")!!
        val code = onStore { userByMobile("9000120003").referralCode }
        // The question is URL-encoded before it is sent, and the inbox and answer screen are
        // expected to show it decoded.
        api.addQuestion(accept, "Bearer $asha", "maths", URLEncoder.encode("Why is 0! = 1?", "UTF-8"), "KL10EM").execute()
        val doubtId = onStore { doubts.last().doubtid }
        val bala = signedInUser("9000120004", "Bala", referredBy = code)
        val balaId = prefs.getString("id")!!
        api.addAnswer(accept, "Bearer $bala", doubtId.toString(), URLEncoder.encode("An empty product is 1.", "UTF-8")).execute()
        api.follow(accept, "Bearer $bala", ashaId).execute()
        // Puts Asha's session back in prefs, because signing Bala in replaced both the token and
        // the id.
        prefs.putString("", asha)
        prefs.putString("id", ashaId)

        fun inbox(): NotificationActivity {
            val main = home()
            main.findViewById<View>(R.id.radio_dash_notification).performClick()
            return next(main, NotificationActivity::class.java)
        }
        fun tap(inbox: Activity, row: Int, link: Int) {
            val list = inbox.findViewById<RecyclerView>(R.id.rv_notification)
            // Looks the row up through its view holder by adapter position, so this fails if that
            // row has not been laid out.
            val topic = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.raw_txtNotification)
            (topic.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[link] }.onClick(topic)
            settle()
        }
        // Asks the server rather than the screen, so it shows whether a tap marked the
        // notification read there.
        fun unread() = onStore { unreadCount(ashaId.toInt()) }

        // Three notifications, all unread: the referral, the answer and the follow.
        assertEquals("3", badge(home()))
        var screen = inbox()
        // Newest first: the follow was the last action and heads the list, and the referral was
        // the first and ends it.
        assertEquals(listOf("Bala started following you", "Bala answered your doubt Why is 0! = 1?",
            "Bala joined with your referral code and you earned 200 coins"),
            (0..2).map { text(screen.findViewById<RecyclerView>(R.id.rv_notification).getChildAt(it), R.id.raw_txtNotification) })
        // Row 1 is the answer notification; its span 0 is Bala's name, so index 1 is the question.
        tap(screen, 1, 1)                                                              // the question
        assertEquals("Why is 0! = 1?", text(next(screen, AnswerDoubtActivity::class.java), R.id.raw_feedans_txtdoubt))
        // Opening the doubt marked only that notification read, so the count goes from 3 to 2.
        assertEquals(2L, unread())
        assertEquals("2", badge(home()))

        // A new inbox each time, so its rows reflect the server after the previous tap.
        screen = inbox()
        tap(screen, 0, 0)                                                              // the follower's name
        // The intent is checked here instead of through next(), so FollowUnfollowActivity is never
        // built.
        assertEquals(balaId, shadowOf(screen).nextStartedActivity.also {
            assertEquals(FollowUnfollowActivity::class.java.name, it.component!!.className) }.getStringExtra("userid"))
        screen = inbox()
        tap(screen, 2, 0)                                                              // the referral message
        next(screen, WalletActivity::class.java)
        // Each of the three taps marked its own notification read, leaving none, and the hidden
        // counter then makes badge() return null.
        assertEquals(0L, unread())
        assertNull(badge(home()))
    }

    @Test
    fun notificationsShowAQuestionWithAPercentSignAndOneEditedSinceTheAnswer() {
        val asha = signedInUser("9000120010", "Asha")
        api.addQuestion(accept, "Bearer $asha", "maths", "Is 50% of 4 = 2?", "KL10EM").execute()  // sent as typed
        api.addQuestion(accept, "Bearer $asha", "maths", URLEncoder.encode("Why is 0! = 1?", "UTF-8"), "KL10EM").execute()
        // The last two doubts in insertion order: the raw-percent question first, the encoded one
        // second.
        val (percent, edited) = onStore { doubts.takeLast(2).map { it.doubtid.toString() } }
        val bala = signedInUser("9000120011", "Bala")
        listOf(percent, edited).forEach { api.addAnswer(accept, "Bearer $bala", it, "Yes").execute() }
        // Only the token is switched back to Asha; the edit and the inbox below authorise with it.
        prefs.putString("", asha)
        // The question is edited after Bala answered it, which changes how its row below is shown.
        api.doubtsUpdatenext(accept, "Bearer $asha", edited,
            URLEncoder.encode("Why is 0! = 1, and why is an empty product 1 at all?", "UTF-8")).execute()

        // Built directly, without going through Home.
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get().also { settle() }
        val rows = screen.findViewById<RecyclerView>(R.id.rv_notification)
        // Returns the text each clickable span covers, in span order, for one row.
        fun links(row: Int) = (rows.getChildAt(row).findViewById<TextView>(R.id.raw_txtNotification).text as Spanned)
            .let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).map { t.subSequence(t.getSpanStart(it), t.getSpanEnd(it)).toString() } }
        // The edited question was answered last, so it comes first, and it still shows the wording
        // it had when answered rather than the edit.
        assertEquals(listOf("Bala answered your doubt Why is 0! = 1?", "Bala answered your doubt Is 50% of 4 = 2?"),
            (0..1).map { text(rows.getChildAt(it), R.id.raw_txtNotification) })
        // After the edit the question is no longer a link; only Bala's name is.
        assertEquals(listOf("Bala"), links(0))
        // The percent question keeps its link, with its % shown as typed.
        assertEquals(listOf("Bala", "Is 50% of 4 = 2?"), links(1))
    }

    @Test
    fun homeClosedBeforeItsRepliesArriveLeavesThem() {
        // Takes a fresh Home through its whole life up to destroy, so any reply to its startup
        // calls arrives after it is gone.
        fun closed() = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        signedInUser("9000120012", "Hari")
        // The ban is set while the monitor is still held, so the replies the destroyed Home gets
        // are those for a banned user.
        onStore { closed(); userByMobile("9000120012").banned = true }        // replies held until Home is gone
        settle()
        onStore { userByMobile("9000120012").banned = false }
        // An unknown token makes the server answer the next Home's calls with 401.
        prefs.putString("", "no-such-token")
        onStore { closed() }                                                   // 401
        settle()
        whileServerSilent { closed() }                                         // no answer: the calls fail
        settle()
        // None of the three closed Homes may leave a dialog showing, whatever reply reached it.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun aBannedUserIsLoggedOutAndAnUnknownTokenIsSentBackToOnboarding() {
        val token = signedInUser("9000120005", "Chandu")
        onStore { userByMobile("9000120005").banned = true }
        var main = home()
        // The dialog comes from the banned-user reply that home() settled on.
        var dialog = alert()
        assertEquals("Your account has been blocked. Please contact support.", message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        var intent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Sign-out empties the stored token and writes "false" under the key "false".
        assertEquals("", prefs.getString(""))
        assertEquals("false", prefs.getString("false"))
        assertNull(onStore { tokens[token] })                                          // logged out on the server

        signedInUser("9000120006", "Divya")
        // Divya is signed in, then her token is replaced by one the server never issued.
        prefs.putString("", "no-such-token")
        main = home()
        dialog = alert()
        assertEquals("Session Expired. Please login again..", message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(200)
        intent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        // This sign-out path clears the stored id.
        assertEquals("", prefs.getString("id"))
        assertEquals("false", prefs.getString("false"))
    }

    @Test
    fun startsAfterTheFirstSendThisInstallsPushIdWithActivitypoint() {
        signedInUser("9000120009", "Gita")
        // Opens Home, then returns the push id the server holds for Gita and blanks it, so the
        // next call only sees a value sent by a later start.
        fun sent(): String { home(); return onStore { userByMobile("9000120009").run { onesignalToken.also { onesignalToken = "" } } } }
        home()                                     // the first start registers the install
        val id = sent()
        assertTrue(id.isNotEmpty())
        // The next start sends the same id again, so the id stays the same across starts.
        assertEquals(id, sent())
    }

    @Test
    fun theUpdateCheckFindsNoStoreAndHomeStays() {
        signedInUser("9000120007", "Eshwar")
        val main = home()
        // No Play Store is present under Robolectric, so Home's update check task has already
        // failed.
        val check = main.appUpdateManager.appUpdateInfo
        assertTrue(check.isComplete && !check.isSuccessful)
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, (check.exception as InstallException).errorCode)
        // The failed check starts nothing and leaves Home open on the dashboard tab.
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(main.isFinishing)
        assertEquals(R.id.navigation_dashboard, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun textbooksOpenFromTheirTileAndBackReturnsHome() {
        signedInUser("9000120008", "Fida")
        val main = home()
        main.findViewById<View>(R.id.card_dash_textbook).performClick()
        // Home finishes when the textbook tile opens, which is why Back below has to start
        // MainActivity again.
        assertTrue(main.isFinishing)
        val books = next(main, DownloadQuestionpaperWebviewActivity::class.java)
        val web = books.findViewById<WebView>(R.id.webview)
        val url = shadowOf(web).lastLoadedUrl
        // The page URL is the API base URL with its /api/ segment replaced by
        // /media/textbooks.html.
        assertEquals(Backend.server.baseUrl().replace("/api/", "/media/textbooks.html"), url)
        // Fetches the page over HTTP from the test server to check that it links the physics PDF.
        assertTrue(URL(url).readText().contains("textbook-physics.pdf"))
        val book = url!!.replace("textbooks.html", "textbook-physics.pdf")
        // Calls the WebView's download listener as a tap on a PDF link would, with an empty user
        // agent and content disposition and a zero length.
        shadowOf(web).downloadListener.onDownloadStart(book, "", "", "application/pdf", 0)
        val request = shadowOf(shadowOf(books.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(book, request.uri.toString())
        // The file goes to the app's external files directory under the PDF's own name.
        assertEquals(File(books.getExternalFilesDir(null), "textbook-physics.pdf").path, request.destination.path)
        books.onBackPressed()
        next(books, MainActivity::class.java)
        assertTrue(books.isFinishing)
    }
}
