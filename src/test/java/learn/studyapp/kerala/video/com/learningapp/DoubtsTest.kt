/*
 * Drives the Doubts screens end to end under Robolectric against a running backend whose Store the
 * tests both seed and inspect. Each test creates users and doubts through the ApiInterface
 * service, opens MainActivity on the Doubts tab and selects a page through its TabLayout. It then
 * acts on RecyclerView rows, dialogs and the activities each screen starts, and checks both the
 * views and the Store. Store reads go through onStore, which holds the store's monitor. Text is
 * URL-encoded before it is sent, so the Store holds encoded text while the screens are expected to
 * show it as written. One test points the app at a local relay that can hold chosen calls
 * unanswered.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.sun.net.httpserver.HttpServer
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.AnswerDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.DoubtAnswerUpdateActivity
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.DoubtsFragment
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.FeedFragment
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.MyAnswerFragment
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.MyDoubtFragment
import learn.studyapp.kerala.video.com.learningapp.ui.doubts.PostDoubtActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** The Doubts tab (MainActivity's bottom navigation) and the screens it opens, against the server. */
@RunWith(RobolectricTestRunner::class)
class DoubtsTest {
    /**
     * Looked up on Backend.server at every access rather than kept, so each use reaches the
     * server's current store.
     */
    private val store: Store get() = Backend.server.store()
    /**
     * Runs f with the store as receiver inside synchronized(store).
     * aLateReplyForTheSubjectLeftIsDropped holds this same monitor while it taps chips.
     */
    private fun <T> onStore(f: Store.() -> T): T = synchronized(store) { store.f() }
    /**
     * A new PreferenceHelper over the application on each access. The tests read and set the app's
     * stored token, user id and rules flag through it.
     */
    private val prefs get() = PreferenceHelper(RuntimeEnvironment.getApplication())
    /**
     * A fresh service on each access, used to seed data as a given user without going through the
     * screens.
     */
    private val api get() = ApiClient.buildService(ApiInterface::class.java)
    /**
     * URLEncoder with UTF-8 turns a space into '+', '%' into %25, '+' into %2B and '?' into %3F,
     * so "What is 7% of 2+2?" becomes "What+is+7%25+of+2%2B2%3F". The Store assertions compare
     * against this form.
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** Posts a doubt as the user of the token (the app's text encoding) and returns its id. */
    private fun ask(token: String, subject: String, text: String, course: String): Int {
        // The response is not read. The new id is taken as the last doubt in the store, so this
        // relies on no other doubt being added between the call and the read.
        api.addQuestion("application/json", "Bearer $token", subject, enc(text), course).execute()
        return onStore { doubts.last().doubtid }
    }

    /** Makes the user of this mobile the signed-in one again. */
    private fun signInAs(mobile: String, token: String) {
        prefs.putString("", token)
        // The id is the store's id for this mobile, written as a string, and it is set after the
        // token.
        prefs.putString("id", onStore { userByMobile(mobile).id.toString() })
    }

    /** MainActivity opened on the Doubts tab, as the app's screens open it. */
    private fun doubtsTab(): AppCompatActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("btselection", "doubts")).setup().get()
            .also { settle() }

    /** A page of the Doubts tab (Feed, My Doubts, My Answers), chosen through its tab. */
    private fun <T : Fragment> page(main: AppCompatActivity, type: Class<T>, tab: Int): T {
        // Walks the nav host to the DoubtsFragment, then selects the tab so that page's fragment
        // sits in DoubtsFragment's child manager, where it is found by type. The tests use 0 for
        // Feed, 1 for My Doubts and 2 for My Answers. Each !! fails the test at once if a step is
        // absent.
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val doubts = host.childFragmentManager.fragments.first { it is DoubtsFragment }
        doubts.requireView().findViewById<TabLayout>(R.id.tabDoubt).getTabAt(tab)!!.select()
        settle()
        return type.cast(doubts.childFragmentManager.fragments.first { type.isInstance(it) })!!
    }

    private fun list(f: Fragment, id: Int): RecyclerView = f.requireView().findViewById(id)
    /**
     * Only holders that are already laid out are found. A row that is not yet bound makes !!
     * throw, so tests read rows near the top or scroll to them first.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the next intent the source started and asserts that it targets type. The activity is
     * then built from that same intent, so its extras carry over.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** "Choose from Gallery" in the screen's chooser, then ImagePickerActivity (the gallery's answer played here). */
    private fun pickPhoto(screen: Activity, pickView: Int) {
        // Permissions are granted before the click, so the screen's permission checks pass and the
        // chooser appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(pickView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L)
        val request = shadowOf(screen).nextStartedActivityForResult
        // The picker is built from the screen's own request. Its request to the gallery is then
        // answered with a 40 by 30 RGB PNG written to a temp file.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, request.intent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult
        val photo = File.createTempFile("photo", ".png").apply { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker's result code and intent are handed back to the screen under its original
        // request, as the system would deliver them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The bytes the server serves at a URL it gave out. */
    private fun fetch(url: String): ByteArray = URL(url).readBytes()

    /**
     * Eleven science doubts and then one maths doubt are asked in CB10, and a second user of the
     * same course opens the feed. The first page is the post card at position 0 plus 10 doubts,
     * newest first, so row 1 is the maths doubt. The twelve doubts span two pages, so reaching the
     * end adds the last 2 for 13 items. Choosing a subject chip reloads the list from the server.
     */
    @Test
    fun feedPagesAtTheEndAndFiltersBySubject() {
        val asker = signedInUser("9000110001", "Asha", course = "CB10")
        repeat(11) { ask(asker, "science", "Science doubt ${it + 1}?", "CB10") }
        ask(asker, "maths", "What is 7% of 2+2?", "CB10")
        signedInUser("9000110002", "Bala", course = "CB10")
        val feed = page(doubtsTab(), FeedFragment::class.java, 0)
        val doubts = list(feed, R.id.rv_doubts)
        assertEquals(11, doubts.adapter!!.itemCount)          // the post card and a page of 10
        val first = row(doubts, 1)
        // Shown decoded, although it was sent as enc(...) and stored as
        // "What+is+7%25+of+2%2B2%3F".
        assertEquals("What is 7% of 2+2?", text(first, R.id.raw_feed_txtdoubt))
        assertEquals("Asha", text(first, R.id.raw_feed_Name))
        assertEquals("Asked in Mathematics just now", text(first, R.id.raw_feed_txttime))
        assertEquals("0 Views", text(first, R.id.raw_feed_txtviews))
        assertEquals("0 Answers", text(first, R.id.raw_feed_txtanswered))

        doubts.scrollBy(0, 20)
        settle()
        assertEquals(11, doubts.adapter!!.itemCount)          // not before the end
        repeat(10) { doubts.scrollBy(0, 1000) }
        settle()
        assertEquals(13, doubts.adapter!!.itemCount)          // page 2 once, at the end
        repeat(10) { doubts.scrollBy(0, 1000) }
        settle()
        assertEquals(13, doubts.adapter!!.itemCount)

        val chips = list(feed, R.id.rv_Subjectfeed)
        // Subject keys appear under display names, so "maths" is shown as "Mathematics". Chip 2
        // leaves the card plus the one maths doubt, and chip 0 brings back a first page of 11.
        assertEquals(listOf("All", "Science", "Mathematics"), (0..2).map { text(row(chips, it), R.id.raw_txtSubjectdoubt) })
        tapRow(chips, 2)
        settle()
        assertEquals(2, doubts.adapter!!.itemCount)
        assertEquals("What is 7% of 2+2?", text(row(doubts, 1), R.id.raw_feed_txtdoubt))
        tapRow(chips, 0)
        settle()
        assertEquals(11, doubts.adapter!!.itemCount)
    }

    /**
     * On the user's first post, the card's button shows the rules dialog first. Submitting it
     * stores "trueval" under "agree" before PostDoubtActivity starts.
     */
    @Test
    fun postADoubtAfterTheRulesWithAPhotoAndItHeadsTheFeed() {
        signedInUser("9000110003", "Chitra", course = "KL10MM")
        val main = doubtsTab()
        row(list(page(main, FeedFragment::class.java, 0), R.id.rv_doubts), 0).findViewById<View>(R.id.bt_postdoubt).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_submit).performClick()   // the rules, the first time
        assertEquals("trueval", prefs.getString("agree"))
        val post = next(main, PostDoubtActivity::class.java)

        // With an empty form, the subject error shows first. Once a subject is chosen, the empty
        // question field gets the next error.
        post.findViewById<View>(R.id.bt_postdoubt).performClick()
        assertTrue(shown(post, R.id.err_subject))
        // Spinner position 2 is posted as "chemistry", as the stored doubt shows below.
        post.findViewById<Spinner>(R.id.spinnersubject).setSelection(2)
        settle(200)
        post.findViewById<View>(R.id.bt_postdoubt).performClick()
        assertEquals("Feild cannot be null", post.findViewById<EditText>(R.id.et_doubt).error.toString())

        val question = "Why does 10% + 5% give 15.5% here?"
        post.findViewById<EditText>(R.id.et_doubt).setText(question)
        pickPhoto(post, R.id.imV_doubt_pick)
        post.findViewById<View>(R.id.bt_postdoubt).performClick()
        settle()
        assertEquals("Your doubt has been posted", ShadowToast.getTextOfLatestToast())
        val doubt = onStore { doubts.last() }
        // The attachment is kept as a server path under /files/. Below, it is joined to the
        // server's address and fetched to prove that the upload arrived.
        assertEquals(enc(question), doubt.question)
        assertEquals("chemistry", doubt.subject_name)
        assertTrue(doubt.attachment.startsWith("/files/"))

        // Posting starts the Doubts tab again. A new tab is built so the new doubt shows at row 1,
        // just after the post card.
        val back = shadowOf(post).nextStartedActivity
        assertEquals("doubts", back.getStringExtra("btselection"))
        val feed = page(doubtsTab(), FeedFragment::class.java, 0)
        val head = row(list(feed, R.id.rv_doubts), 1)
        assertEquals(question, text(head, R.id.raw_feed_txtdoubt))
        assertEquals("Asked in Chemistry just now", text(head, R.id.raw_feed_txttime))
        val photoUrl = onStore { doubts.last() }.let { "http://127.0.0.1:${Backend.server.port()}" + it.attachment }
        assertTrue(fetch(photoUrl).isNotEmpty())
        assertEquals(View.VISIBLE, head.findViewById<View>(R.id.imvAttachments).visibility)
    }

    /**
     * Answers under 10 characters are refused; "too short" has 9. A posted answer is stored
     * encoded, and the form gives way to the already-answered notice. Two notifications for the
     * doubt follow, in the order "answered" then "answeredpoints". A like raises the votes to 1.
     * The answer row's flag with rb1 files an answer report of Spam. The screen's own flag with
     * rb3 files a question report of Wrong subject and finishes the screen.
     */
    @Test
    fun answerADoubtThenLikeAndReport() {
        val asker = signedInUser("9000110004", "Devi", course = "KL12SC")
        val doubtId = ask(asker, "physics", "Why is the sky blue?", "KL12SC")
        signedInUser("9000110005", "Ebin", course = "KL12SC")
        val main = doubtsTab()
        row(list(page(main, FeedFragment::class.java, 0), R.id.rv_doubts), 1).findViewById<View>(R.id.raw_feed_card).performClick()
        val screen = next(main, AnswerDoubtActivity::class.java)
        assertEquals("Why is the sky blue?", text(screen, R.id.raw_feedans_txtdoubt))
        assertTrue(shown(screen, R.id.ll_postdoubt))
        assertTrue(shown(screen, R.id.txt_noans))

        val answerBox = screen.findViewById<EditText>(R.id.et_answer)
        answerBox.setText("too short")
        screen.findViewById<View>(R.id.bt_postanswer).performClick()
        assertEquals("Please lengthen this text to 10 characters or more", answerBox.error.toString())
        val answer = "Blue light scatters 5.5x more + faster, nearly 100% of it"
        answerBox.setText(answer)
        screen.findViewById<View>(R.id.bt_postanswer).performClick()
        settle()
        assertEquals("Your answer has been posted", ShadowToast.getTextOfLatestToast())
        assertEquals(enc(answer), onStore { answers.last() }.answer)
        assertTrue(!shown(screen, R.id.ll_postdoubt) && shown(screen, R.id.txt_feedans_alreadyans))
        val rows = screen.findViewById<RecyclerView>(R.id.rv_answersdoubt)
        assertEquals(answer, text(row(rows, 0), R.id.raw_ans_answer))
        // Filtered by this doubt's id, so notifications left by other tests do not count.
        val asked = onStore { notifications.filter { it.doubtId == doubtId }.map { it.type } }
        assertEquals(listOf("answered", "answeredpoints"), asked)

        row(rows, 0).findViewById<View>(R.id.raw_ans_imvlike).performClick()
        settle()
        assertEquals("Helpful Answer (1 votes )", text(row(rows, 0), R.id.raw_ans_votes))
        assertEquals(1, onStore { answers.last() }.likes.size)

        row(rows, 0).findViewById<View>(R.id.raw_ans_flag).performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<RadioButton>(R.id.rb1).isChecked = true; findViewById<View>(R.id.bt_submit).performClick() }
        settle()
        screen.findViewById<View>(R.id.raw_ans_flag).performClick()
        ShadowDialog.getLatestDialog().apply { findViewById<RadioButton>(R.id.rb3).isChecked = true; findViewById<View>(R.id.bt_submit).performClick() }
        settle()
        assertEquals("Thank you, your report has been sent", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("answer Spam", "question Wrong subject"),
            onStore { reports.takeLast(2).map { it["category"] + " " + it["reason"] } })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAnswerNotifiesTheAuthorAndTheLinkOpensTheDoubt() {
        // The answer is posted through the API as the helper, then signInAs makes the asker
        // current before the inbox opens. The notification's text carries clickable spans, and
        // span 1 opens AnswerDoubtActivity with the helper's answer listed.
        val asker = signedInUser("9000110010", "Jaya")
        val doubtId = ask(asker, "maths", "Is 2+2 = 4 at 100%?", "KL10EM")
        val helper = signedInUser("9000110011", "Kiran")
        api.addAnswer("application/json", "Bearer $helper", doubtId.toString(), enc("Yes, always in base ten.")).execute()
        signInAs("9000110010", asker)
        val inbox = Robolectric.buildActivity(NotificationActivity::class.java).setup().get().also { settle() }
        val topic = row(inbox.findViewById(R.id.rv_notification), 0).findViewById<TextView>(R.id.raw_txtNotification)
        assertEquals("Kiran answered your doubt Is 2+2 = 4 at 100%?", topic.text.toString())
        val spans = (topic.text as android.text.Spanned).let { t -> t.getSpans(0, t.length, android.text.style.ClickableSpan::class.java) }
        spans[1].onClick(topic)                                                          // the question
        settle()
        val doubt = next(inbox, AnswerDoubtActivity::class.java)
        assertEquals("Is 2+2 = 4 at 100%?", text(doubt, R.id.raw_feedans_txtdoubt))
        assertEquals("Yes, always in base ten.", text(row(doubt.findViewById(R.id.rv_answersdoubt), 0), R.id.raw_ans_answer))
    }

    /**
     * The author's doubt appears once on My Doubts, and View Answers opens it without an answer
     * form. Card settings then Edit opens DoubtAnswerUpdateActivity, where new text and a photo
     * are saved. Card settings then Delete, confirmed with the positive button, removes the doubt
     * and every answer to it from the store.
     */
    @Test
    fun manageMyDoubtsViewAnswersEditAndDelete() {
        val asker = signedInUser("9000110006", "Fathima")
        val doubtId = ask(asker, "physics", "Is 1+1=2 always?", "KL10EM")
        val helper = signedInUser("9000110007", "Gopal")
        api.addAnswer("application/json", "Bearer $helper", doubtId.toString(), enc("Yes, in every base above 2.")).execute()
        signInAs("9000110006", asker)

        // The tab is built again after each visit to another screen, so the list reflects the
        // server's latest data.
        var main = doubtsTab()
        var mine = list(page(main, MyDoubtFragment::class.java, 1), R.id.rv_doubts)
        assertEquals(1, mine.adapter!!.itemCount)
        assertEquals("Is 1+1=2 always?", text(row(mine, 0), R.id.raw_feed_txtdoubt))
        row(mine, 0).findViewById<View>(R.id.raw_feed_answerearn).performClick()      // View Answers
        val view = next(main, AnswerDoubtActivity::class.java)
        assertTrue(!shown(view, R.id.ll_postdoubt))                                     // the author gets no form
        assertEquals("Yes, in every base above 2.", text(row(view.findViewById(R.id.rv_answersdoubt), 0), R.id.raw_ans_answer))

        main = doubtsTab()
        mine = list(page(main, MyDoubtFragment::class.java, 1), R.id.rv_doubts)
        row(mine, 0).findViewById<View>(R.id.card_settings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvEdit).performClick()
        var edit = next(main, DoubtAnswerUpdateActivity::class.java)
        assertEquals("Is 1+1=2 always?", text(edit, R.id.et_doubtanswer))
        edit.findViewById<EditText>(R.id.et_doubtanswer).setText("Is 1+1=2 in every base?")
        pickPhoto(edit, R.id.imageview)
        edit.findViewById<View>(R.id.update).performClick()
        settle()
        assertEquals("Doubt updated successfully", ShadowToast.getTextOfLatestToast())
        val doubt = onStore { doubt(doubtId) }
        assertEquals(enc("Is 1+1=2 in every base?"), doubt.question)
        assertTrue(doubt.attachment.startsWith("/files/"))

        main = doubtsTab()
        mine = list(page(main, MyDoubtFragment::class.java, 1), R.id.rv_doubts)
        assertEquals("Is 1+1=2 in every base?", text(row(mine, 0), R.id.raw_feed_txtdoubt))
        row(mine, 0).findViewById<View>(R.id.card_settings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        edit = next(main, DoubtAnswerUpdateActivity::class.java)
        edit.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("Doubt deleted successfully", ShadowToast.getTextOfLatestToast())
        assertNull(onStore { doubt(doubtId) })
        assertEquals(0, onStore { answers.count { it.doubtId == doubtId } })
    }

    /**
     * The helper answers eleven doubts, so My Answers shows 10 and reaching the end loads the 11th
     * once. Scrolling back to 0 shows the last doubt answered. Updating with "a b c d e", which
     * has 9 characters, gives the length error. A longer text is stored encoded, and Delete with
     * confirmation removes the answer.
     */
    @Test
    fun manageMyAnswersEditAndDelete() {
        val asker = signedInUser("9000110008", "Hari")
        val older = (1..10).map { ask(asker, "physics", "Physics doubt $it?", "KL10EM") }
        val doubtId = ask(asker, "chemistry", "What is a mole?", "KL10EM")
        val helper = signedInUser("9000110009", "Indu")
        older.forEach { api.addAnswer("application/json", "Bearer $helper", it.toString(), enc("An answer of ten letters")).execute() }
        api.addAnswer("application/json", "Bearer $helper", doubtId.toString(), enc("6.022 x 10^23 particles, 100%")).execute()

        var main = doubtsTab()
        var mine = list(page(main, MyAnswerFragment::class.java, 2), R.id.rv_doubts)
        assertEquals(10, mine.adapter!!.itemCount)
        repeat(10) { mine.scrollBy(0, 1000) }
        settle()
        assertEquals(11, mine.adapter!!.itemCount)             // page 2, once
        mine.scrollToPosition(0)
        settle(200)
        assertEquals("What is a mole?", text(row(mine, 0), R.id.raw_feed_txtdoubt))
        assertEquals("Asked in Chemistry just now", text(row(mine, 0), R.id.raw_feed_txttime))
        row(mine, 0).findViewById<View>(R.id.card_settings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvEdit).performClick()
        var edit = next(main, DoubtAnswerUpdateActivity::class.java)
        val box = edit.findViewById<EditText>(R.id.et_doubtanswer)
        assertEquals("6.022 x 10^23 particles, 100%", box.text.toString())
        box.setText("a b c d e")
        edit.findViewById<View>(R.id.update).performClick()
        assertEquals("Please lengthen this text to 10 characters or more", box.error.toString())
        box.setText("One mole holds 6.022 x 10^23 particles.")
        edit.findViewById<View>(R.id.update).performClick()
        settle()
        assertEquals("Answer updated successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(enc("One mole holds 6.022 x 10^23 particles."), onStore { answers.last { it.doubtId == doubtId } }.answer)

        main = doubtsTab()
        mine = list(page(main, MyAnswerFragment::class.java, 2), R.id.rv_doubts)
        row(mine, 0).findViewById<View>(R.id.card_settings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        edit = next(main, DoubtAnswerUpdateActivity::class.java)
        edit.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("Answer deleted successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(0, onStore { answers.count { it.doubtId == doubtId } })
    }

    /**
     * Each page has its own subject chips. Both taps happen while the store's monitor is held, so
     * by the inline note the Mathematics request is still unanswered when All is chosen. After
     * settling, the item count must equal what All showed before the taps, meaning the late
     * Mathematics reply did not replace the list.
     */
    @Test
    fun aLateReplyForTheSubjectLeftIsDropped() {
        val other = signedInUser("9000110012", "Lata", course = "KL12SC")
        val theirs = listOf(ask(other, "physics", "A physics doubt?", "KL12SC"), ask(other, "maths", "A maths doubt?", "KL12SC"))
        val token = signedInUser("9000110013", "Mani", course = "KL12SC")
        ask(token, "physics", "My physics doubt?", "KL12SC")
        ask(token, "maths", "My maths doubt?", "KL12SC")
        theirs.forEach { api.addAnswer("application/json", "Bearer $token", it.toString(), enc("An answer of ten letters")).execute() }
        fun check(f: Fragment) {
            val rows = list(f, R.id.rv_doubts)
            val all = rows.adapter!!.itemCount
            val chips = list(f, R.id.rv_Subjectfeed)
            synchronized(store) { tapRow(chips, 3); tapRow(chips, 0) }   // Mathematics, then All before it answers
            settle()
            assertEquals(all, rows.adapter!!.itemCount)
        }
        check(page(doubtsTab(), FeedFragment::class.java, 0))
        check(page(doubtsTab(), MyDoubtFragment::class.java, 1))
        check(page(doubtsTab(), MyAnswerFragment::class.java, 2))
    }

    /** The server's calls through a relay that holds the named ones, then drops them unanswered once the gate opens. */
    private fun relay(held: Set<String>, gate: CountDownLatch): HttpServer {
        val base = Backend.server.baseUrl()
        return HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/") { ex ->
                val name = ex.requestURI.path.removePrefix("/api/")
                if (name in held) gate.await() else {
                    val c = URL(base + name + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")).openConnection() as java.net.HttpURLConnection
                    c.requestMethod = ex.requestMethod
                    ex.requestHeaders.forEach { (k, v) -> c.setRequestProperty(k, v[0]) }
                    if (ex.requestMethod == "POST") { c.doOutput = true; c.outputStream.use { ex.requestBody.copyTo(it) } }
                    // For a status of 400 or more, the body is read from errorStream, because
                    // inputStream would throw there.
                    val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes()
                    // application/json is used when the server sends no content type.
                    ex.responseHeaders.set("Content-Type", c.contentType ?: "application/json")
                    ex.sendResponseHeaders(c.responseCode, body.size.toLong())
                    ex.responseBody.write(body)
                }
                ex.close()
            }
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    /**
     * For each held set, the api.base.url property is pointed at a new relay before MainActivity
     * is built. Opening My Answers makes all three pages issue their requests. The activity is
     * then destroyed, and only afterwards is the gate opened, so the held calls fail once the
     * screen is gone. The test has no assertions and passes as long as nothing throws. The first
     * pass holds the subject call, and the second holds the feed, doubt and answer lists.
     */
    @Test
    fun aRequestThatFailsAfterLeavingTheDoubtsTabIsDropped() {
        signedInUser("9000110014", "Nila")
        for (held in listOf(setOf("subject"), setOf("doubtsfeed", "doubts", "viewAnswers"))) {
            val gate = CountDownLatch(1)
            val server = relay(held, gate)
            System.setProperty("api.base.url", "http://127.0.0.1:${server.address.port}/api/")
            val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("btselection", "doubts")).setup()
            settle()
            page(main.get(), MyAnswerFragment::class.java, 2)            // all three pages wait on the server
            main.pause().stop().destroy()
            gate.countDown()
            settle()
            server.stop(0)
        }
        Backend.server                                                   // the app's address back on the server
    }

    /**
     * The question is sent without enc. Its "7% " holds a '%' that is not followed by two hex
     * digits, and the Feed, My Doubts and the answer screen must each still show it exactly as
     * written.
     */
    @Test
    fun aDoubtWithABarePercentShowsAsWritten() {
        val token = signedInUser("9000110015", "Omana", course = "KL12SC")
        val question = "Is 7% of 200 = 14?"
        api.addQuestion("application/json", "Bearer $token", "maths", question, "KL12SC").execute()   // not encoded, as another client may send it
        val main = doubtsTab()
        assertEquals(question, text(row(list(page(main, FeedFragment::class.java, 0), R.id.rv_doubts), 1), R.id.raw_feed_txtdoubt))
        val mine = list(page(main, MyDoubtFragment::class.java, 1), R.id.rv_doubts)
        assertEquals(question, text(row(mine, 0), R.id.raw_feed_txtdoubt))
        row(mine, 0).findViewById<View>(R.id.raw_feed_answerearn).performClick()
        assertEquals(question, text(next(main, AnswerDoubtActivity::class.java), R.id.raw_feedans_txtdoubt))
        api.doubtsDelete("application/json", "Bearer $token", onStore { doubts.last() }.doubtid.toString()).execute()   // out of the other tests' feeds
    }
}
