/*
 * Plays a class video either in a Vimeo player view or in a web view, chosen by the "upsource"
 * extra, with Chat, Downloads and Exam tabs in a pager below it. setupUI copies the launch extras
 * into fields that the getter methods expose, builds the tabs, and then prepares one of the two
 * players. When the player reports ready or the page finishes loading, startClassCountdown runs a
 * timer for the class length; the timer toggles chat and, for classes over 24 minutes, reports
 * attendance once 24 minutes have passed. onDestroy reports attendance again and stops the timer.
 * Going back may first ask for a rating and post it before returning to MainActivity, and
 * opendownloadpdf saves the class PDF through DownloadManager.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import java.io.File
import java.net.URLEncoder

import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch.ChatFragment
import learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch.DownloadsFragment
import learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch.ExamFragment
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.ConnectionStatusReceiver
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.ManagePermissions
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.VideoEnabledWebChromeClient
import learn.studyapp.kerala.video.com.learningapp.utils.VideoEnabledWebView

import retrofit2.Call
import retrofit2.Callback

/**
 * Most state lives in fields that setupUI fills once from the intent extras; the countdown and the
 * network callbacks later read and change them.
 */
class LiveClassWatchActivity : AppCompatActivity() {
    lateinit var webView: VideoEnabledWebView
    lateinit var tabLayoutChapter: TabLayout
    lateinit var viewpager: ViewPager
    lateinit var vimeoPlayer: VimeoPlayerView
    lateinit var imgbtn: ImageButton
    lateinit var clmain: ConstraintLayout
    lateinit var bundle: Bundle
    lateinit var webviewprogress: ProgressBar
    /**
     * Read with !! from the "testId" extra, so launching without it throws in setupUI.
     */
    var testId: String = ""
    /**
     * After setupUI this holds the PDF URL with newlines removed and any spaced last segment
     * encoded; an empty value makes opendownloadpdf show "No Url Found" instead of downloading.
     */
    var pdf: String = ""
    /**
     * Parsed into a Vimeo id and base URL when upsource is "vimeo", otherwise loaded as a page
     * into the web view.
     */
    var videoUri: String = ""
    lateinit var webChromeClient: VideoEnabledWebChromeClient
    /**
     * A value of "no" with a non-empty teacherid makes back open the rating dialog instead of
     * leaving. Each dialog dismissal and each feedback reply sets it to "yes", so the following
     * back press leaves.
     */
    var feedback: String = "yes"
    var teacherid: String = ""
    var videoid: String = ""
    var upsource: String = ""
    /**
     * Sent with every attendance report. "replay" keeps chat off; any other value turns chat on
     * during a countdown, provided totalminutes is positive.
     */
    var watchtype: String = "replay"
    /**
     * Set only by an accepted attendance reply, and from then on the ticks send no more reports.
     */
    var attendanceMarked: Boolean = false
    /**
     * True while a report from the countdown awaits the server's reply, so ticks send no other.
     */
    var attendanceSending: Boolean = false
    /**
     * Ties the fullscreen Vimeo activity launches to the result handled in onActivityResult.
     */
    var REQUEST_CODE: Int = 1234
    private lateinit var managePermissions: ManagePermissions
    private val PermissionsRequestCode = 123
    var videoDuration: Float = 0f
    /**
     * Stays uninitialized until the first startClassCountdown call, and that check is what makes
     * the countdown start only once.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * Read through getchat. It is recomputed on every tick and cleared when the countdown
     * finishes.
     */
    var chat: Boolean = false
    /**
     * Stays 60 unless a positive "totalminutes" extra replaces it; a zero or negative extra also
     * resets it to 60.
     */
    var classMinutes: Int = 60
    /**
     * The percentage reported for web view sources. It stays 0 until the 24-minute tick raises it
     * to 40.
     */
    var progresswebviewload: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_class_watch)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, and
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping during the class.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_backwhite)
        supportActionBar!!.setTitle("")
        // This must come after setContentView, because setupUI looks up its views by id.
        setupUI()


    }
    /**
     * Handles the return from the fullscreen VimeoPlayerActivity. It seeks the inline player to
     * the position reached there and resumes the same play state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // On RESULT_OK the result intent is assumed present; without it the !! throws.
            val time = data!!.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0f)
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).seekTo(time)
            // valueOf throws for any string that is not a PlayerState constant name.
            val state = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE"))
            // Only PLAYING and PAUSED are carried over. Any other state leaves the player seeked
            // but otherwise untouched.
            when (state) {
                PlayerState.PLAYING -> findViewById<VimeoPlayerView>(R.id.vimeoPlayer).play()
                PlayerState.PAUSED -> findViewById<VimeoPlayerView>(R.id.vimeoPlayer).pause()
                else -> {
                }
            }

        }
    }

    private fun setUpVimeo() {
        // The URL shape decides how the numeric id is cut out. Links containing "external" use a
        // fixed base URL, and all others use the text before the id as the base.
        val isValidUrl = videoUri.contains("external")
        // A non-numeric id or too few path segments lands in the catch. The player is then left
        // uninitialized while still visible, and the user is told.
        try {


            if (isValidUrl) {
                // This takes the fifth slash-separated piece and keeps what comes before its first
                // dot. A piece 123.hd.mp4 in that position gives the id 123.
                val videoId = videoUri.split("/").get(4).split(".").get(0)
                // Observing the activity lifecycle lets the player view receive this activity's
                // lifecycle events.
                lifecycle.addObserver(findViewById<VimeoPlayerView>(R.id.vimeoPlayer))
                findViewById<VimeoPlayerView>(R.id.vimeoPlayer).initialize(
                    videoId.toInt(),
                    "https://player.vimeo.com/external/"
                )
            } else {
                // The last slash-separated piece must be all digits. For a URL ending in /555, the
                // id is 555 and the base is everything before those three digits.
                val videoId = videoUri.split("/").last().toInt()
                val originalUrl = videoUri.removeSuffix(videoId.toString())
                lifecycle.addObserver(findViewById<VimeoPlayerView>(R.id.vimeoPlayer))
                findViewById<VimeoPlayerView>(R.id.vimeoPlayer).initialize(
                    videoId,
                    originalUrl
                )
            }
        } catch (e: Exception) {
            toast("Unable to play this video")
        }

    }

    /**
     * Reads the extras first, because the tabs and the choice of player depend on them. watchtype
     * is read before totalminutes, since the chat decision compares it.
     */
    private fun setupUI() {
        // The storage permission is checked and processed by ManagePermissions under request code
        // 123, which onRequestPermissionsResult matches later.
        val permission = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        managePermissions = ManagePermissions(
            this,
            permission,
            PermissionsRequestCode
        )
        clmain = findViewById(R.id.clmain)
        webView = findViewById(R.id.webView)
        webviewprogress = findViewById(R.id.webviewprogress)
        vimeoPlayer = findViewById(R.id.vimeoPlayer)
        imgbtn = findViewById(R.id.imgbtn)
        // Opens the fullscreen Vimeo activity in landscape. The position and state it returns are
        // applied in onActivityResult.
        imgbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivityForResult(
                    VimeoPlayerActivity.createIntent(
                        this@LiveClassWatchActivity,
                        "REQUEST_ORIENTATION_LANDSCAPE",
                        findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
                    ), REQUEST_CODE
                )
            }

        })
        // Both !! operators mean that an intent without extras throws here.
        bundle = getIntent()!!.getExtras()!!
        if (bundle != null) {
            testId = bundle.getString("testId")!!

            if (bundle.containsKey("pdf")) {
                pdf = bundle.getString("pdf")!!
                // An empty pdf extra is kept as is and is later treated as "no file".
                if (!pdf.equals("")) {
                    pdf = pdf.replace("\n", "")
                    // This takes the last path segment after its slash. Only that part is
                    // URL-encoded, spaces as %20, and only when it contains a space.
                    val urltoreadfile = pdf.substring(pdf.lastIndexOf('/') + 1)

                    if (urltoreadfile.contains(" ")) {
                        // The part of the name after the last slash is encoded and then rejoined.
                        // "class notes.pdf" encodes to "class+notes.pdf" and becomes
                        // "class%20notes.pdf". A literal plus in the name becomes %2B first, so
                        // the replace leaves it alone.
                        val encodedfile = URLEncoder.encode(urltoreadfile, "utf-8").replace("+", "%20")
                        // The prefix is cut by length, keeping the URL up to and including the
                        // last slash.
                        pdf = pdf.substring(
                            0,
                            pdf.length - urltoreadfile.length
                        ) + encodedfile
                    }
                }
            }
            if (bundle.containsKey("video")) {
                videoUri = bundle.getString("video")!!
            }

            if (bundle.containsKey("feedback")) {
                feedback = bundle.getString("feedback")!!
            }
            if (bundle.containsKey("teacherid")) {
                teacherid = bundle.getString("teacherid")!!
            }
            if (bundle.containsKey("videoid")) {
                videoid = bundle.getString("videoid")!!
            }
            if (bundle.containsKey("upsource")) {
                upsource = bundle.getString("upsource")!!
            }
            if (bundle.containsKey("watchtype")) {
                watchtype = bundle.getString("watchtype")!!

            }
            // With a positive totalminutes, chat is on unless watchtype is "replay". Zero or less
            // forces replay, chat off and 60 minutes. Without the key, watchtype and the default
            // 60 minutes stand, and chat is left false.
            if (bundle.containsKey("totalminutes")) {
                classMinutes = bundle.getInt("totalminutes")
                if (classMinutes > 0) {
                    if (!watchtype.equals("replay")) {
                        chat = true
                    } else {
                        chat = false
                    }
                } else {
                    watchtype = "replay"
                    chat = false
                    classMinutes = 60
                }

            }

        }
        // The tabs are added in the order Chat, Downloads, Exam, which matches the page order
        // MyAdapter returns, so tab index equals page index.
        tabLayoutChapter = findViewById(R.id.tabvideo)
        viewpager = findViewById(R.id.viewpagervideo)
        tabLayoutChapter.addTab(
            tabLayoutChapter.newTab().setText("Chat").setIcon(R.drawable.icon_discuss)
        )
        tabLayoutChapter.addTab(
            tabLayoutChapter.newTab().setText("Downloads")
                .setIcon(R.drawable.bic_downloads)
        )
        tabLayoutChapter.addTab(
            tabLayoutChapter.newTab().setText("Exam").setIcon(R.drawable.bic_exams)
        )

        tabLayoutChapter.setTabGravity(TabLayout.GRAVITY_FILL)


        // tabCount is 3 here, which fixes the number of pager pages.
        val adapter =
            MyAdapter(
                supportFragmentManager,
                tabLayoutChapter.tabCount
            )
        viewpager.adapter = adapter
        // The two listeners keep tabs and pages in step both ways: swiping moves the tab, and
        // tapping a tab moves the page.
        viewpager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayoutChapter
            )
        )

        tabLayoutChapter.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewpager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        // Only an exact "vimeo" selects the Vimeo player; any other value, including empty, uses
        // the web view.
        if (upsource.equals("vimeo")) {
            webView.visibility = View.GONE
            vimeoPlayer.visibility = View.VISIBLE
            imgbtn.visibility = View.VISIBLE
            setUpVimeo()
            // The player's own fullscreen button opens the same activity, but requests portrait
            // rather than the landscape used by imgbtn.
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).setFullscreenClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    startActivityForResult(
                        VimeoPlayerActivity.createIntent(
                            this@LiveClassWatchActivity,
                            "REQUEST_ORIENTATION_PORTRAIT",
                            findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
                        ), REQUEST_CODE
                    )
                }

            })
            vimeoPlayer.addReadyListener(object : VimeoPlayerReadyListener {
                // Duration is stored here so submitAttendanceToserver can turn the current
                // position into a percentage. The countdown starts only once the player is ready.
                override fun onReady(title: String?, duration: Float) {
                    videoDuration = duration

                    startClassCountdown()
                }

                // When initialization fails, no countdown starts for this video.
                override fun onInitFailed() {

                }

            })

        } else {
            // The progress bar stays visible until the page reports 100 percent.
            webviewprogress.visibility = View.VISIBLE
            vimeoPlayer.visibility = View.GONE
            webView.visibility = View.VISIBLE
            imgbtn.visibility = View.GONE
            webView.setWebViewClient(WebViewClient())
            webView.settings.javaScriptEnabled = true
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Lets page media start playing without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            val nonVideoLayout = findViewById<View>(R.id.nonVideoLayout);
            val videoLayout = findViewById<View>(R.id.videoLayout) as ViewGroup;
            val loadingView: View = layoutInflater.inflate(R.layout.view_loading_video, null)
            webChromeClient =
                object : VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView, this) {
                    // Each page load that reaches 100 percent calls this again.
                    // startClassCountdown ignores every call after the first.
                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        if (newProgress == 100) {
                            webviewprogress.visibility=View.GONE
                            startClassCountdown()
                        }
                    }
                };
            // The client calls this when page video enters or leaves fullscreen, and the activity
            // resizes the web view and hides or shows the tabs to match.
            webChromeClient.setOnToggledFullscreen(object :
                VideoEnabledWebChromeClient.ToggledFullscreenCallback {
                override fun toggledFullscreen(fullscreen: Boolean) {
                    // Entering fullscreen makes the web view fill the parent, hides the tabs and
                    // pager, sets the fullscreen flags, dims the system bars and locks landscape.
                    if (fullscreen) {
                        val layoutParams = webView.getLayoutParams()
                        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                        webView.requestLayout();
                        tabLayoutChapter.setVisibility(View.GONE)
                        viewpager.setVisibility(View.GONE)
                        val attrs = getWindow().getAttributes()
                        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                        attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        getWindow().setAttributes(attrs)
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        val layoutParams = webView.getLayoutParams()
                        // Leaving fullscreen sets a fixed height of 700 pixels, restores the tabs
                        // and returns to portrait.
                        layoutParams.height = 700;
                        webView.requestLayout();
                        tabLayoutChapter.setVisibility(View.VISIBLE)
                        viewpager.setVisibility(View.VISIBLE)
                        val attrs = getWindow().getAttributes()
                        // Combining the flags with the inverted mask clears just that bit and
                        // leaves the other window flags set.
                        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv();
                        attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv();
                        getWindow().setAttributes(attrs);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            })
            webView.setWebChromeClient(webChromeClient);
            // This client replaces the plain one set earlier, so followed links stay inside the
            // web view.
            webView.setWebViewClient(InsideWebViewClient())
            webView.loadUrl(videoUri)
        }

    }

    /**
     * Every navigation is loaded into the same web view. Returning true tells WebView the app has
     * handled the URL, so no browser is opened.
     */
    private class InsideWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state;
     * the other created pages stop at started.
     */
    inner class MyAdapter(fm: FragmentManager, internal var totalTabs: Int) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * A new fragment is created for each position the pager asks for. Positions above 2 fall
         * back to ChatFragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {

                0 -> return ChatFragment()
                1 -> return DownloadsFragment()
                2 -> return ExamFragment()
                else -> return ChatFragment()

            }
        }

        override fun getCount(): Int {
            return totalTabs
        }
    }

    /**
     * These getters return the values setupUI parsed from the extras. Apart from getchat, none of
     * them change after onCreate.
     */
    fun getvideoId(): String {
        return videoid
    }

    fun getTeacherId(): String {
        return teacherid
    }

    fun gettestId(): String {
        return testId
    }

    fun getpdf(): String {
        return pdf
    }

    fun getvideourl(): String {
        return videoUri
    }

    /**
     * The result changes over time, because each countdown tick recomputes chat and onFinish
     * clears it.
     */
    fun getchat(): Boolean {
        return chat
    }

    /**
     * There are three outcomes. With a feedback extra still at "no" and a teacher id, back opens
     * the rating dialog and stays. With the extra but no pending rating, it releases the player
     * and opens MainActivity on the classroom section. Without the extra, it releases the player
     * and goes back normally.
     */
    override fun onBackPressed() {
        // Here bundle is the intent extras field; the local bundle declared below shadows it only
        // inside this branch.
        if (bundle.containsKey("feedback")) {
            if (feedback.equals("no") && !teacherid.equals("")) {
                show_feedbackdialog()
            } else {
                removevideo()
                val bundle = Bundle()
                // MainActivity receives "classroom" under the "btselection" key.
                bundle.apply { putString("btselection", "classroom") }
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        } else {
            removevideo()
            super.onBackPressed()
        }
    }

    /**
     * Releases whichever player setupUI chose, using the same upsource test, so only the view that
     * was actually set up is stopped.
     */
    fun removevideo() {
        if (upsource.equals("vimeo")) {
            vimeoPlayer.onStop()
            vimeoPlayer.onDestroy()
        } else {
            webView.clearHistory();
            webView.destroy()

        }
    }

    /**
     * Rating is required, and the text is optional. A rating of 0, which prints as "0.0", puts a
     * "Required" error on the label whether or not text was typed. Any other rating closes the
     * dialog and posts the feedback.
     */
    fun show_feedbackdialog() {


        val dialog = Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog.setContentView(R.layout.popup_feedback)
        val bt_postfeedback: Button = dialog.findViewById(R.id.bt_postfeedback)
        val edFeedback: EditText = dialog.findViewById(R.id.raw_feed_edittext)
        val ratingBar: RatingBar = dialog.findViewById(R.id.raw_feed_ratingbar)
        val txt: TextView = dialog.findViewById(R.id.raw_feed_txt)
        bt_postfeedback.setOnClickListener {
            val feed = edFeedback.text.toString()
            val rating = ratingBar.rating.toString()
            if (rating == "0.0" && feed.equals("")) {
                txt.setError("Required")
            } else if (rating == "0.0") {
                txt.setError("Required")
            } else {
                // The dismiss fires the listener below, which sets feedback to "yes" before the
                // network call starts.
                dialog.dismiss()
                submitfeedbackToserver(feed, rating)
            }
        }
        dialog.show()
        // Any dismissal, including cancelling with back, sets feedback to "yes", so the rating is
        // asked for at most once per dialog.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                feedback = "yes"
            }

        })
    }

    /**
     * This runs when the vimeo player is ready or the page reaches 100% progress. The first call
     * starts the countdown and stores it in countDownTimer; later calls leave it running.
     */
    fun startClassCountdown() {
        if (this::countDownTimer.isInitialized) return
        // The duration is in milliseconds as an Int, so 60 minutes gives 3,600,000. Values above
        // 35,791 minutes exceed Int range.
        val duration = classMinutes * 60 * 1000

        if (classMinutes > 0) {
            val milliseconds = duration.toLong()

            // One tick per second, counting down from the full class length.
            countDownTimer = object : CountDownTimer(milliseconds, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Chat follows watchtype on every tick, so a live class keeps chat on until
                    // onFinish.
                    if (!watchtype.equals("replay")) {
                        chat = true
                    } else {
                        chat = false
                    }
                    // Classes of 24 minutes or less never submit from the timer. Their only report
                    // comes from onDestroy. A rejected report is sent again on a later tick.
                    if (duration > (24 * 60 * 1000)) {
                        // Attendance is sent once at least 24 minutes have passed. Elapsed time is
                        // the total minus millisUntilFinished. For 60 minutes the test is
                        // 3,600,000 − millisUntilFinished ≥ 1,440,000, so it first passes when
                        // millisUntilFinished drops to 2,160,000 ms.
                        if (duration - millisUntilFinished >= (24 * 60 * 1000) && !attendanceMarked && !attendanceSending) {
                            // Web view sources report this fixed 40 as their percentage. Vimeo
                            // sources compute theirs from the player position instead.
                            progresswebviewload = 40
                            // With stop false, the countdown keeps running after a report.
                            submitAttendanceToserver(false)

                        }
                    }
                }

                // At the end of the class length, chat is switched off.
                override fun onFinish() {
                    chat = false
                }
            }.start()
        } else {
            chat = false
        }

    }

    /**
     * Shown after feedback is accepted. It reuses the feedback layout, hiding the form section and
     * showing the second section with the go-home button.
     */
    fun show_feedbackThankyoudialog() {


        val thanksDialog = Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        thanksDialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        thanksDialog.setContentView(R.layout.popup_feedback)
        val bt_cancelfeedback: Button = thanksDialog.findViewById(R.id.bt_gohomefeedback)
        val dialogvertical: LinearLayout = thanksDialog.findViewById(R.id.ll_fb_one)
        val dialogHori: LinearLayout = thanksDialog.findViewById(R.id.ll_fb_two)
        dialogvertical.visibility = View.GONE
        dialogHori.visibility = View.VISIBLE
        // Dismissing triggers the listener that sets feedback to "yes". The onBackPressed call
        // that follows therefore takes the leaving path, not the rating dialog again.
        bt_cancelfeedback.setOnClickListener {
            thanksDialog.dismiss()
            removevideo()

            onBackPressed()
        }
        thanksDialog.show()
        thanksDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                feedback = "yes"
            }

        })
    }

    /**
     * Posts the teacher id, video id, text and rating. Every outcome sets the field feedback to
     * "yes". Only a "TRUE" status shows the thank-you dialog, and all other replies and failures
     * go straight to onBackPressed, which then leaves.
     */
    private fun submitfeedbackToserver(feedback: String, rating: String) {

        val pd = ProgressDialog.progressDialog(this@LiveClassWatchActivity)
        // The progress dialog can be cancelled by the user while the request is still running.
        pd.setCancelable(true)
        pd.show()
        // The bearer header is built from a value kept in PreferenceHelper, and a missing value
        // throws at !!.
        var sessiontoken =
            "Bearer " + PreferenceHelper(this@LiveClassWatchActivity).getString("")!!
        val service = ApiClient.buildService(
            ApiInterface::class.java
        )
        val requestCall = service.feedback(
            getString(R.string.accept),
            sessiontoken,
            teacherid,
            videoid,
            feedback,
            rating
        )
        requestCall.enqueue(object :
            Callback<commonresponseModel> {
            override fun onResponse(
                call: Call<commonresponseModel>,
                response: retrofit2.Response<commonresponseModel>
            ) {
                // Status is compared case-sensitively with "TRUE". The body is assumed non-null on
                // a successful response.
                if (response.isSuccessful) {
                    val feedbackResponse = response.body()
                    if (feedbackResponse!!.status.equals("TRUE")) {
                        pd.dismiss()
                        // The parameter named feedback shadows the field, so the field is reached
                        // through this@LiveClassWatchActivity.
                        this@LiveClassWatchActivity.feedback = "yes"
                        show_feedbackThankyoudialog()
                    } else {
                        pd.dismiss()
                        this@LiveClassWatchActivity.feedback = "yes"
                        onBackPressed()
                    }

                } else {
                    pd.dismiss()
                    this@LiveClassWatchActivity.feedback = "yes"
                    onBackPressed()
                }


            }

            // The failure message is shown as a toast before leaving.
            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.dismiss()
                Toast.makeText(this@LiveClassWatchActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    .show()
                this@LiveClassWatchActivity.feedback = "yes"
                onBackPressed()
            }
        })
    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it follows the same feedback and
     * player-release flow.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    override fun onDestroy() {


        // A final report is sent whenever the activity is destroyed, whether or not
        // attendanceMarked is already true, and stop defaults to true, which cancels the
        // countdown.
        submitAttendanceToserver()
        super.onDestroy()
    }

    /**
     * Computes a watched percentage and enqueues an attendance report with the watch type, user
     * id, video id and medium. Any exception while building the request, such as a missing user id
     * or medium at !!, is absorbed, and no request is sent.
     */
    fun submitAttendanceToserver(stop: Boolean = true) {
        try {
            // countDownTimer is lateinit and is unset if no countdown was ever started, which the
            // catch absorbs. The tick path keeps the countdown running, so chat ends at class end.
            if (stop) countDownTimer.cancel()
        } catch (e: Exception) {
        }
        try {
            val percentage: Int
            if (upsource.equals("vimeo")) {
                // The whole-second position is taken as a share of the length, so 300 of 600
                // seconds gives 50. videoDuration stays 0 until onReady. Integer division by zero then
                // throws, the outer catch absorbs it, and no request is sent.
                percentage = ((vimeoPlayer.getCurrentTimeSeconds()
                    .toInt() * 100) / videoDuration.toInt())
            } else {
                // For web view sources this is 0 before the 24-minute tick and 40 after it.
                percentage = progresswebviewload
            }
            val sessiontoken =
                "Bearer " + PreferenceHelper(this@LiveClassWatchActivity).getString("")!!
            val userid = PreferenceHelper(this@LiveClassWatchActivity).getString("id")
            val medium = PreferenceHelper(this@LiveClassWatchActivity).getString("medium")
            val service = ApiClient.buildService(
                ApiInterface::class.java
            )
            val requestCall = service.addAttendance(
                getString(R.string.accept),
                sessiontoken,
                watchtype,
                userid!!,
                percentage.toString(),
                videoid,
                medium!!
            )

            // The flag is raised only after the request is built, so a thrown exception never
            // leaves it stuck at true. Both callbacks lower it.
            attendanceSending = true
            requestCall.enqueue(object : Callback<commonresponseModel> {
                override fun onResponse(
                    call: Call<commonresponseModel>,
                    response: retrofit2.Response<commonresponseModel>
                ) {
                    // Clearing the flag first lets a later tick retry whenever this reply does not
                    // mark attendance.
                    attendanceSending = false
                    if (response.isSuccessful) {
                        val attendanceResponse = response.body()
                        // Attendance counts as marked only when the status is TRUE and the message
                        // lacks "not". Any other reply leaves attendanceMarked false.
                        if (attendanceResponse!!.status
                                .equals("TRUE") && !attendanceResponse.message.contains("not")
                        ) {
                            attendanceMarked = true
                        }


                    }

                }

                override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                    attendanceSending = false
                    // A failed report leaves attendanceMarked false, so the next tick past 24
                    // minutes sends again.
                    call.cancel()
                }
            })
        } catch (e: Exception) {

        }
    }

    /**
     * An empty pdf gives a snackbar. Otherwise a confirmation dialog leads to a network check and,
     * when needed, a permission check before the file is queued with DownloadManager.
     */
    fun opendownloadpdf() {
        if (pdf.equals("")) {
            var snackbar = Snackbar.make(clmain, "No Url Found", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            val wrapper: Context =
                ContextThemeWrapper(this, R.style.Theme_AppCompat_Dialog_Alert)
            val downloadDialog = AlertDialog.Builder(wrapper)
            //set message for alert dialog
            downloadDialog.setMessage("Are you sure want to download ? ")
            // The dialog cannot be dismissed by tapping outside it, so the user has to choose Yes
            // or No.
            downloadDialog.setCancelable(false)
            downloadDialog.setPositiveButton("Yes") { dialog, which ->
                dialog.dismiss()
                // Without a network connection, only a snackbar is shown and nothing is queued.
                if (!Constantz.networkCheck(this@LiveClassWatchActivity)) {
                    var snackbar = Snackbar.make(
                        clmain,
                        "Network Failure",
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.show()

                } else {

                    // Runtime permissions exist only from Android M. Older versions skip the check
                    // and download at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When checkPermissions returns false, nothing is queued here; a download
                        // then happens only from onRequestPermissionsResult for request code 123.
                        if (managePermissions.checkPermissions()) {

                            try {
                                Toast.makeText(this@LiveClassWatchActivity, "Downloading..", Toast.LENGTH_SHORT)
                                    .show()

                                // The name is the part from the last slash on, with spaces turned
                                // to underscores and the slash removed, so "/notes.pdf" becomes
                                // "notes.pdf". Spaces already encoded as %20 by setupUI stay as
                                // %20.
                                var filename =
                                    pdf.substring(pdf.lastIndexOf('/'))
                                filename = filename.replace(" ", "_").replace("/","")

                                // ConnectionStatusReceiver is registered for
                                // ACTION_DOWNLOAD_COMPLETE broadcasts before the download is
                                // queued.
                                val onComplete: BroadcastReceiver =
                                    ConnectionStatusReceiver()
                                registerReceiver(
                                    onComplete, IntentFilter(
                                        DownloadManager.ACTION_DOWNLOAD_COMPLETE
                                    )
                                )
                                val downloadManager = this@LiveClassWatchActivity.applicationContext
                                    .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                val request =
                                    DownloadManager.Request(Uri.parse(pdf))

                                // From Android P the file goes to the app's own external files
                                // folder; earlier versions use the root of external storage.
                                val destinationFile =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        File(getExternalFilesDir(null), filename)
                                    } else {
                                        File(
                                            Environment.getExternalStorageDirectory(),
                                            filename
                                        )
                                    }

                                request.setDescription("Downloading ...")
                                request.setMimeType("application/pdf")
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                request.setDestinationUri(Uri.fromFile(destinationFile))

                                // Any exception while building or queueing the request shows
                                // "Downloading Failed..".
                                downloadManager.enqueue(request)
                            } catch (e: Exception) {

                                Toast.makeText(this@LiveClassWatchActivity, "Downloading Failed..", Toast.LENGTH_SHORT)
                                    .show()

                            }
                        }

                    } else {
                        // This branch repeats the same steps as the M-and-above path, but with no
                        // permission check.
                        try {
                            Toast.makeText(this@LiveClassWatchActivity, "Downloading..", Toast.LENGTH_SHORT)
                                .show()

                            var filename =
                                pdf.substring(pdf.lastIndexOf('/'))
                            filename = filename.replace(" ", "_").replace("/","")

                            val onComplete: BroadcastReceiver =
                                ConnectionStatusReceiver()
                            registerReceiver(
                                onComplete, IntentFilter(
                                    DownloadManager.ACTION_DOWNLOAD_COMPLETE
                                )
                            )
                            val downloadManager =this@LiveClassWatchActivity.applicationContext
                                .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            val request =
                                DownloadManager.Request(Uri.parse(pdf))

                            val destinationFile =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    File(getExternalFilesDir(null), filename)
                                } else {
                                    File(
                                        Environment.getExternalStorageDirectory(),
                                        filename
                                    )
                                }

                            request.setDescription("Downloading ...")
                            request.setMimeType("application/pdf")
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            request.setDestinationUri(Uri.fromFile(destinationFile))

                            downloadManager.enqueue(request)
                        } catch (e: Exception) {

                            Toast.makeText(this@LiveClassWatchActivity, "Downloading Failed..", Toast.LENGTH_SHORT)
                                .show()

                        }
                    }

                }

            }
            downloadDialog.setNegativeButton("No") { dialog, which ->

                dialog.dismiss()

            }
            // Showing Alert Message
            downloadDialog.show()
        }
    }

    /**
     * Only request code 123 is handled. On a grant it queues the PDF download; on a denial it
     * shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {


        if (requestCode == PermissionsRequestCode) {

            val isPermissionsGranted = managePermissions
                .processPermissionsResult(requestCode, permissions, grantResults)

            if (isPermissionsGranted) {
                toast("Permissions granted.")
                // The URL is trimmed before use.
                val url: String = pdf.trim()
                try {
                    Toast.makeText(this, "Downloading..", Toast.LENGTH_SHORT)
                        .show()

                    // Only spaces are replaced in this name, so it keeps the leading slash of the
                    // last segment.
                    var filename =
                        url.substring(url.lastIndexOf('/'))
                    filename = filename.replace(" ", "_")

                    val downloadManager =getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val request =
                        DownloadManager.Request(Uri.parse(url))
                    val destinationFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        File(getExternalFilesDir(null), filename)
                    } else {
                        File(
                            Environment.getExternalStorageDirectory(),
                            filename
                        )
                    }

                    // Unlike the dialog path, this request sets no MIME type and registers no
                    // completion receiver.
                    request.setDescription("Downloading ...")
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    request.setDestinationUri(Uri.fromFile(destinationFile))

                    downloadManager.enqueue(request)
                } catch (e: Exception) {

                    Toast.makeText(this, "Downloading Failed..", Toast.LENGTH_SHORT)
                        .show()

                }
            } else {
                toast("Permissions denied.")
            }
        }
    }

    /**
     * Shows a short toast; setUpVimeo and the permission result use it.
     */
    fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
