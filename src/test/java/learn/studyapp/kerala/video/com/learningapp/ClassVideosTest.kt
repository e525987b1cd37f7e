/*
 * Robolectric tests drive the class-watching screens (LiveClassWatchActivity,
 * RecordedVideosActivity and VerticalPlayerActivity) against a local HTTP server, then check both
 * the screens and the records the server stores. Each test signs a user in, fetches a seed class
 * through the app's own ApiClient and builds the intent extras the way the Classroom or Revision
 * tab would. It then launches the activity and calls settle() so that requests made during
 * start-up finish before any assertion. Timed behaviour such as the attendance report and the end
 * of chat is reached by advancing the main looper's clock. Each read of the server's store locks
 * on the store object.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.Model.clazzone
import learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch.DownloadsFragment
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ClassVideosTest {
    /**
     * A getter, not a stored value, so every access reads Backend.server at the moment of use.
     */
    private val server get() = Backend.server
    /**
     * Every expected media address in these tests is this loopback prefix, carrying the server's
     * port, plus a file name.
     */
    private val media get() = "http://127.0.0.1:${server.port()}/media/"

    /** The server's class as the liveclass call gives it. */
    private fun clazz(token: String, id: Int): clazzone =
        ApiClient.buildService(ApiInterface::class.java)
            .liveclass("application/json", "Bearer $token", id.toString()).execute().body()!!.liveclass[0]

    /** The watch screen opened as the Classroom tab opens it: all nine keys, minutes left of the hour. */
    private fun classroomIntent(c: clazzone, watchtype: String): Intent {
        // The date and time are joined and parsed as one local timestamp; a value that does not
        // fit the pattern makes parse return null and the !! throw. Example: a class that began
        // 10.9 minutes ago gives 10 whole minutes after integer division, so left = 60 - 10 = 50;
        // one that began 75 minutes ago gives -15, which the totalminutes line clamps to 0.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(c.schedule_date + " " + c.schedule_time)!!
        val left = 60 - ((System.currentTimeMillis() - start.time) / 60000).toInt()
        return Intent(RuntimeEnvironment.getApplication(), LiveClassWatchActivity::class.java).putExtras(Bundle().apply {
            // A class_notes value of "0" is passed as an empty pdf extra. The "feedback" key is
            // filled from the class's feeback field.
            putString("testId", c.test_id); putString("pdf", if (c.class_notes == "0") "" else c.class_notes)
            putString("video", c.class_video); putString("feedback", c.feeback); putString("teacherid", c.teacher_id)
            putString("videoid", c.minicouschedid.toString()); putString("upsource", c.upsource)
            putString("watchtype", watchtype); putInt("totalminutes", if (left > 0) left else 0)
        })
    }

    /** The watch screen opened as the Revision tab opens it: no teacher, no feedback, replay of 60 minutes. */
    private fun revisionIntent(c: clazzone) =
        Intent(RuntimeEnvironment.getApplication(), LiveClassWatchActivity::class.java).putExtras(Bundle().apply {
            // Unlike the Classroom intent, class_notes goes through unchanged, even when it is
            // "0", and no teacherid or feedback extras are set.
            putString("testId", c.test_id); putString("pdf", c.class_notes); putString("video", c.class_video)
            putString("videoid", c.minicouschedid.toString()); putString("upsource", c.upsource)
            putString("watchtype", "replay"); putInt("totalminutes", 60)
        })

    /**
     * setup() runs create, start and resume; settle() comes after it so that calls started in
     * onCreate have answered before the caller asserts.
     */
    private fun watch(intent: Intent): LiveClassWatchActivity =
        Robolectric.buildActivity(LiveClassWatchActivity::class.java, intent).setup().get().also { settle() }

    /**
     * Returns null when the server holds no record for this user and class. The test relies on
     * this before the report is due.
     */
    private fun attendance(userId: Int, classId: Int) =
        synchronized(server.store()) { server.store().attendance(userId, classId) }

    /**
     * A RecyclerView only creates child rows during layout, so it is measured and laid out by hand
     * at exact sizes. Only rows that fit in the 4000 px height become children and appear in the
     * returned name-to-message pairs.
     */
    private fun chatRows(a: LiveClassWatchActivity): List<Pair<String, String>> {
        val rv = a.findViewById<View>(R.id.viewpagervideo).findViewById<RecyclerView>(R.id.reyclerview_message_list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_message_in).text.toString()
        }
    }

    /**
     * Requires that the row at this position is already laid out; otherwise
     * findViewHolderForAdapterPosition returns null and the !! throws. The row's left and top are
     * in the RecyclerView's coordinates, so its centre is where the down and up events land.
     */
    private fun tapRow(rv: RecyclerView, position: Int) {
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down and then an up at the same point, 50 ms apart, reach the RecyclerView's touch
        // handling as one tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun attendALiveClassInTheWebPlayerAndAttendanceIsStoredOnce() {
        val token = signedInUser("9811000001", "Asha Live")
        val userId = synchronized(server.store()) { server.store().tokens[token]!! }
        val live = clazz(token, 1)
        assertEquals("web", live.upsource)
        val a = watch(classroomIntent(live, "live"))

        // An upsource of "web" shows the WebView and hides the Vimeo player.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.webView).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.vimeoPlayer).visibility)
        val web = shadowOf(a.webView)
        assertEquals(media + "class1.html", web.lastLoadedUrl)
        // the page and a redirect both reach 100%: one countdown, one report at the 24-minute mark
        web.webChromeClient!!.onProgressChanged(a.webView, 100)
        web.webChromeClient!!.onProgressChanged(a.webView, 100)
        assertEquals(View.GONE, a.findViewById<View>(R.id.webviewprogress).visibility)
        // the page's video goes fullscreen and back
        val video = android.widget.FrameLayout(a)
        // The custom view is a bare FrameLayout, and the dismiss callback does nothing.
        web.webChromeClient!!.onShowCustomView(video) { }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.videoLayout).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tabvideo).visibility)
        web.webChromeClient!!.onHideCustomView()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tabvideo).visibility)
        // After leaving fullscreen, the video container is emptied as well as hidden.
        assertEquals(0, a.findViewById<android.view.ViewGroup>(R.id.videoLayout).childCount)
        // Twenty-three minutes of looper time fall short of the 24-minute report, so no record
        // exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(23))
        settle()
        assertNull(attendance(userId, 1))
        // Two more minutes make 25 in total, which passes the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        settle()
        val record = attendance(userId, 1)!!
        // A report count of 1 shows that the two 100% progress calls started only one countdown.
        assertEquals(1, record.reports)
        assertTrue(record.marked)
        assertEquals("live", record.watchType)
        assertEquals("KL10EM", record.courseCode)
        assertTrue(a.attendanceMarked)
        // the countdown runs on to the class's end, which ends the chat
        assertTrue(a.getchat())
        // Sixty-five minutes in all exceeds the minutes left of the hour passed in totalminutes,
        // so the countdown ends the chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40))
        assertFalse(a.getchat())
    }

    @Test
    fun aRejectedAttendanceReportIsSentAgainAndNotesWithASpaceKeepTheirAddress() {
        val token = signedInUser("9811000007", "Gita Replay")
        val userId = synchronized(server.store()) { server.store().tokens[token]!! }
        // a Vimeo replay of 60 minutes, still at its start at the 24-minute mark: not marked
        val a = watch(revisionIntent(clazz(token, 3)).putExtra("pdf", media + "unit 1.pdf"))
        // The space in the notes address comes back percent-encoded as %20.
        assertEquals(media + "unit%201.pdf", a.getpdf())
        a.videoDuration = 600f // the player's length (the stand-in knows none)
        // With a length of 600, the player still stands at position 0 when the 24-minute report
        // goes out, so the server records it unmarked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(24))
        settle()
        assertFalse(attendance(userId, 3)!!.marked)
        // half of it watched: a later tick reports again, and it is marked
        a.vimeoPlayer.seekTo(300f)
        settle(3000)
        assertTrue(attendance(userId, 3)!!.marked)
        assertTrue(a.attendanceMarked)
    }

    @Test
    fun leavingTheClassBeforeItsExamFailsToLoadIsQuiet() {
        val token = signedInUser("9811000008", "Hema Leaves")
        val watch = Robolectric.buildActivity(LiveClassWatchActivity::class.java, classroomIntent(clazz(token, 1), "live")).setup()
        settle()
        // the user opens the Exam tab and leaves before its request fails
        whileServerSilent {
            watch.get().findViewById<TabLayout>(R.id.tabvideo).getTabAt(2)!!.select()
            watch.pause().stop().destroy()
        }
        settle()
    }

    @Test
    fun chatDuringTheClassReachesEveryListenerAndAnEmptyMessageIsNotSent() {
        val token = signedInUser("9811000002", "Bina Chat")
        val live = clazz(token, 1)
        val mine = watch(classroomIntent(live, "live"))
        val other = watch(classroomIntent(live, "live"))
        // Rows already in the chat are counted first, so the assertions hold whatever history the
        // server has.
        val before = chatRows(mine).size
        val box = mine.findViewById<EditText>(R.id.edittext_chatbox)
        assertTrue(box.isEnabled)

        // Sending with an empty box adds no row.
        mine.findViewById<View>(R.id.button_chatbox_send).performClick()
        settle()
        assertEquals(before, chatRows(mine).size)

        box.setText("Is the angle of incidence equal to the angle of reflection?")
        mine.findViewById<View>(R.id.button_chatbox_send).performClick()
        settle()
        // A sent message clears the box.
        assertEquals("", box.text.toString())
        // The second screen never sent anything, yet it shows the same new row under the sender's
        // name.
        for (screen in listOf(mine, other)) {
            val rows = chatRows(screen)
            assertEquals(before + 1, rows.size)
            assertEquals("Bina Chat" to "Is the angle of incidence equal to the angle of reflection?", rows.last())
        }
    }

    @Test
    fun watchARecordedClassARevisionVideoAndSwitchRelatedVideos() {
        val token = signedInUser("9811000003", "Chitra Replay")
        // a past class from the Recent tab: the Vimeo player, no chat
        val past = clazz(token, 3)
        val replay = watch(classroomIntent(past, "replay"))
        assertEquals(View.VISIBLE, replay.findViewById<View>(R.id.vimeoPlayer).visibility)
        assertEquals(View.GONE, replay.findViewById<View>(R.id.webView).visibility)
        val vimeo = replay.findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
        // The first child of the Vimeo view is a text view that shows the video and the player's
        // state; a click on it starts playback.
        vimeo.getChildAt(0).performClick()
        assertEquals("Vimeo video 500003\nPLAYING", (vimeo.getChildAt(0) as TextView).text.toString())
        // A replay has chat off, and its input box is disabled.
        assertFalse(replay.getchat())
        assertFalse(replay.findViewById<EditText>(R.id.edittext_chatbox).isEnabled)

        // a revision video: the web player, chat off
        val revision = watch(revisionIntent(clazz(token, 4)))
        assertEquals(media + "revision1.html", shadowOf(revision.webView).lastLoadedUrl)
        assertFalse(revision.findViewById<EditText>(R.id.edittext_chatbox).isEnabled)

        // recorded lessons: the web lesson first, then the Vimeo one from the related list
        val extras = Bundle().apply {
            putString("subject", "physics"); putString("chapter", "Light"); putString("title", "01.Light: reflection")
            putString("video", media + "class1.html")
            putStringArrayList("videolist", arrayListOf(media + "class1.html", past.class_video))
            putStringArrayList("videono", arrayListOf("1#Light: reflection", "2#Light: refraction"))
        }
        val rec = Robolectric.buildActivity(RecordedVideosActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RecordedVideosActivity::class.java).putExtras(extras)).setup().get()
        val webview = rec.findViewById<WebView>(R.id.webview)
        assertEquals(media + "class1.html", shadowOf(webview).lastLoadedUrl)
        val related = rec.findViewById<RecyclerView>(R.id.rv_relatedvideos)
        assertEquals(2, related.adapter!!.itemCount)
        // Row 1 holds the Vimeo address, so tapping it shows the Vimeo player and hides the web
        // view.
        tapRow(related, 1)
        assertEquals("02.Light: refraction", rec.findViewById<TextView>(R.id.txt_rv_title).text.toString())
        assertEquals(View.VISIBLE, rec.findViewById<View>(R.id.vimeoPlayer).visibility)
        assertEquals(View.GONE, webview.visibility)
        settle()
        assertEquals("Vimeo video 500003\nREADY",
            (rec.findViewById<VimeoPlayerView>(R.id.vimeoPlayer).getChildAt(0) as TextView).text.toString())
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough to show the related list under the Vimeo player
    fun relatedVideosSwitchBetweenTheVimeoAndTheWebPlayer() {
        val token = signedInUser("9811000009", "Indu Related")
        val vimeoUrl = clazz(token, 3).class_video
        val extras = Bundle().apply {
            putString("subject", "physics"); putString("chapter", "Light"); putString("title", "02.Light: refraction")
            putString("video", vimeoUrl)
            putStringArrayList("videolist", arrayListOf(media + "class1.html", vimeoUrl))
            putStringArrayList("videono", arrayListOf("1#Light: reflection", "2#Light: refraction"))
        }
        val rec = Robolectric.buildActivity(RecordedVideosActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RecordedVideosActivity::class.java).putExtras(extras)).setup().get()
        settle()
        val vimeo = rec.findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
        vimeo.getChildAt(0).performClick()
        val webview = rec.findViewById<WebView>(R.id.webview)
        val related = rec.findViewById<RecyclerView>(R.id.rv_relatedvideos)
        // the web lesson plays inside the app, and the Vimeo one stops
        tapRow(related, 0)
        assertEquals(media + "class1.html", shadowOf(webview).lastLoadedUrl)
        assertTrue(webview.settings.javaScriptEnabled)
        assertTrue(shadowOf(webview).webViewClient != null)
        assertEquals("Vimeo video 500003\nPAUSED", (vimeo.getChildAt(0) as TextView).text.toString())
        // back to the Vimeo lesson: the page stops, and leaving releases the web view
        tapRow(related, 1)
        assertEquals("about:blank", shadowOf(webview).lastLoadedUrl)
        rec.onBackPressed()
        assertTrue(shadowOf(webview).wasDestroyCalled())
    }

    @Test
    fun shortVideosOpenOnTheTappedClipAdvanceInOrderAndFitEachClip() {
        // The "pos" extra of 2 opens the third of the four clips.
        val clips = (1..4).map { media + "short$it.mp4" }
        val intent = Intent(RuntimeEnvironment.getApplication(), VerticalPlayerActivity::class.java)
            .putExtra("subject", "physics").putExtra("chapter", "Light").putExtra("title", "Mirrors")
            .putExtra("pos", 2).putStringArrayListExtra("video", ArrayList(clips))
        val player = Robolectric.buildActivity(VerticalPlayerActivity::class.java, intent).setup()
        settle()
        val a = player.get()
        val pager = a.findViewById<ViewPager2>(R.id.viewpagerVideo)
        assertEquals(2, pager.currentItem)
        // The pager is moved to 1 without animation; moveToNextVideo then advances it by one, to
        // 2.
        pager.setCurrentItem(1, false)
        a.moveToNextVideo()
        assertEquals(2, pager.currentItem)
        // a landscape clip, then a portrait one in the same page: each fills it undistorted
        val video = (pager.getChildAt(0) as RecyclerView).getChildAt(0).findViewById<VideoView>(R.id.ep_video_view)
        assertTrue(video.width in 1 until video.height)
        // A MediaPlayer that reports fixed video dimensions and ignores start, so onPrepared can
        // be fed one clip shape after another.
        fun clip(w: Int, h: Int) = object : MediaPlayer() {
            override fun getVideoWidth() = w
            override fun getVideoHeight() = h
            override fun start() {}
        }
        shadowOf(video).onPreparedListener.onPrepared(clip(1920, 1080))
        shadowOf(video).onPreparedListener.onPrepared(clip(1080, 1920))
        // After a landscape clip and then a portrait clip, scaleX is 1, so the landscape clip's
        // scale does not carry over to the next clip.
        assertEquals(1f, video.scaleX)
        // leaving the screen ends the pages' progress loops
        player.pause().stop().destroy()
        settle(10000)
        // A next scheduled time of zero means nothing is left queued on the main looper, so no
        // page's progress loop survived the destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun swipeThroughShortVideosPlayPauseAndAdvance() {
        val clips = arrayListOf(media + "short1.mp4", media + "short2.mp4", media + "short3.mp4")
        val intent = Intent(RuntimeEnvironment.getApplication(), VerticalPlayerActivity::class.java)
            .putExtra("subject", "physics").putExtra("chapter", "Light").putExtra("title", "Mirrors")
            .putExtra("pos", 0).putStringArrayListExtra("video", clips)
        val a = Robolectric.buildActivity(VerticalPlayerActivity::class.java, intent).setup().get()
        settle()
        val pager = a.findViewById<ViewPager2>(R.id.viewpagerVideo)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)
        // Page 0 is taken from its view holder, so the video and pause button belong to the clip
        // now on screen.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val video = page.findViewById<VideoView>(R.id.ep_video_view)
        assertEquals(clips[0], shadowOf(video).videoPath)
        val pause = page.findViewById<ImageView>(R.id.pause)
        // The first click starts the clip, the second pauses it and sets the play-arrow icon.
        pause.performClick()
        assertTrue(video.isPlaying)
        pause.performClick()
        assertFalse(video.isPlaying)
        assertEquals(R.drawable.ic_baseline_play_arrow_24, shadowOf(pause.drawable).createdFromResId)
        // the clip ends: on to the next page
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clips[0]), ShadowMediaPlayer.MediaInfo(5000, 0))
        val player = MediaPlayer().apply { setDataSource(clips[0]); prepare() }
        // Firing completion on the first clip's view moves the pager on to page 1.
        shadowOf(video).onCompletionListener.onCompletion(player)
        settle()
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun downloadTheClassNotesOrSeeThatThereAreNone() {
        val token = signedInUser("9811000005", "Deepa Notes")
        // The storage permissions are granted up front, so tapping the card leads straight to the
        // confirm dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val live = clazz(token, 1)
        val a = watch(classroomIntent(live, "live"))
        a.findViewById<TabLayout>(R.id.tabvideo).getTabAt(1)!!.select()
        settle()
        // Tab 1 holds the DownloadsFragment; its card is found in that fragment's own view.
        val card = a.supportFragmentManager.fragments.first { it is DownloadsFragment }
            .requireView().findViewById<View>(R.id.card_start_download)
        assertEquals(View.VISIBLE, card.visibility)
        card.performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Are you sure want to download ? ", shadowOf(ask).message.toString())
        // Confirming enqueues exactly one DownloadManager request for the class's PDF.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Downloading..", ShadowToast.getTextOfLatestToast())
        val dm = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(0))
        assertEquals(media + "notes1.pdf", request.uri.toString())
        assertEquals("application/pdf", request.mimeType)
        // the server hands out the PDF at that address
        val pdf = java.net.URL(request.uri.toString()).readBytes()
        assertEquals("%PDF", String(pdf, 0, 4))
        // A download-complete broadcast makes the screen show its completion toast.
        a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast())

        // the revision video has no notes
        val none = watch(revisionIntent(clazz(token, 4)))
        none.findViewById<TabLayout>(R.id.tabvideo).getTabAt(1)!!.select()
        settle()
        val root = none.supportFragmentManager.fragments.first { it is DownloadsFragment }.requireView()
        assertEquals("No Pdf Found", root.findViewById<TextView>(R.id.txt_nodata).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.card_start_download).visibility)
    }

    @Test
    fun rateTheTeacherOnLeavingAClassWithFeedbackPending() {
        val token = signedInUser("9811000006", "Esha Rates")
        val userId = synchronized(server.store()) { server.store().tokens[token]!! }
        val past = clazz(token, 3)
        // With feedback "no" and a teacher set, leaving the class opens the rating form.
        assertEquals("no", past.feeback)
        assertEquals("101", past.teacher_id)
        val a = watch(classroomIntent(past, "replay"))
        a.onBackPressed()
        val form: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(form.isShowing)
        // no rating: refused by the dialog, nothing posted
        form.findViewById<Button>(R.id.bt_postfeedback).performClick()
        settle()
        assertEquals("Required", form.findViewById<TextView>(R.id.raw_feed_txt).error.toString())
        assertTrue(form.isShowing)
        assertTrue(synchronized(server.store()) { server.store().feedback.none { it.userId == userId } })

        form.findViewById<RatingBar>(R.id.raw_feed_ratingbar).rating = 4f
        form.findViewById<EditText>(R.id.raw_feed_edittext).setText("Clear examples")
        form.findViewById<Button>(R.id.bt_postfeedback).performClick()
        settle()
        val stored = synchronized(server.store()) { server.store().feedback(userId, 3) }!!
        // The rating of 4f reaches the server as the text "4.0", and the teacher id "101" is
        // stored as the number 101.
        assertEquals("4.0", stored.rating)
        assertEquals("Clear examples", stored.text)
        assertEquals(101, stored.teacherId)
        val thanks = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, thanks.findViewById<View>(R.id.ll_fb_two).visibility)
        // The thank-you dialog's home button opens MainActivity on the Classroom tab.
        thanks.findViewById<Button>(R.id.bt_gohomefeedback).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("classroom", next.getStringExtra("btselection"))
        // The server now reports feeback "yes" for this class and user.
        assertEquals("yes", clazz(token, 3).feeback)
    }
}
