/*
 * Plays one recorded lesson video and lists related videos that can replace it in place. onCreate
 * reads subject, chapter, title, the video url and two parallel lists from the intent extras, then
 * setupUI shows either a VimeoPlayerView (when the url contains "vimeo") or a WebView that loads
 * the url. The mutable url field is shared: tapping a related row overwrites it, and setUpVimeo
 * and onBackPressed read it later. Full-screen playback runs in VimeoPlayerActivity, started for a
 * result with REQUEST_CODE, and onActivityResult puts the returned position and play state back on
 * the inline player.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

class RecordedVideosActivity : AppCompatActivity() {
    var subject: String = ""
    var chapter: String = ""
    var url: String = ""
    /**
     * Tags every full-screen launch so that onActivityResult acts only on results coming back from
     * VimeoPlayerActivity.
     */
    var REQUEST_CODE = 1234

    private var title: String = ""
    lateinit var txtTitle: TextView
    lateinit var txtSubject: TextView
    lateinit var txtChapter: TextView
    lateinit var rvRelated: RecyclerView
    lateinit var vimeoPlayer: VimeoPlayerView
    lateinit var imgbtn: ImageButton
    /**
     * Parallel to noList by index: the adapter counts rows by urlList but reads noList at the same
     * position, so noList needs at least as many entries.
     */
    lateinit var urlList: ArrayList<String>
    lateinit var noList: ArrayList<String>
    lateinit var webview: WebView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recorded_videos)
        // FLAG_SECURE keeps the video out of screenshots, screen recordings and the recent-apps
        // preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Keeps the screen awake while a video plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // Not null, because the toolbar was installed as the action bar on the line before.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back);
        supportActionBar!!.setTitle("");

        val bundle = intent.extras
        // The activity needs all six extras: each !! below throws if its key is missing, and
        // without extras the lateinit lists stay unset when setupUI builds the adapter.
        if (bundle != null) {
            subject = bundle.getString("subject")!!
            chapter = bundle.getString("chapter")!!
            title = bundle.getString("title")!!
            url = bundle.getString("video")!!
            urlList = bundle.getStringArrayList("videolist")!!
            noList = bundle.getStringArrayList("videono")!!
        }
        setupUI()
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored; for a matching result, data is
        // expected to be present.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE
        ) {
            // The second reached in full screen, or 0 if the extra is absent; seeking first means
            // the play or pause that follows continues from there.
            val currentSecond = data!!.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", 0f)
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).seekTo(currentSecond)
            // valueOf throws on a name outside PlayerState; states other than PLAYING and PAUSED
            // leave the player where the seek left it.
            val playerState =
                PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE")!!)
            when (playerState) {
                PlayerState.PLAYING -> findViewById<VimeoPlayerView>(R.id.vimeoPlayer).play()
                PlayerState.PAUSED -> findViewById<VimeoPlayerView>(R.id.vimeoPlayer).pause()
                else -> {}
            }
        }
    }

    internal fun setUpVimeo() {
        // A non-numeric or out-of-range last segment throws here, so the player stays
        // uninitialised and the user is told.
        try {
            // The last path segment of the url is the numeric video id
            val videoId = url.split("/").last().toInt()
            // Strips the numeric id to leave the rest of the url as the hash argument, e.g.
            // "a/b/123" gives videoId 123 and videoHash "a/b/".
            val videoHash = url.removeSuffix(videoId.toString())
            // Ties the player to this activity's lifecycle before it is initialised.
            lifecycle.addObserver(findViewById<VimeoPlayerView>(R.id.vimeoPlayer))
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).initialize(videoId, videoHash)

        } catch (e: Exception) {
            Toast.makeText(this, "Unable to play this video", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Must run after the extras are read, since it shows title, subject, chapter and url and
     * builds the adapter from both lists.
     */
    private fun setupUI() {
        txtTitle = findViewById(R.id.txt_rv_title)
        txtSubject = findViewById(R.id.txt_rv_subject)
        txtChapter = findViewById(R.id.txt_rv_chapter)
        rvRelated = findViewById(R.id.rv_relatedvideos)
        webview = findViewById(R.id.webview)

        vimeoPlayer = findViewById(R.id.vimeoPlayer)
        imgbtn = findViewById(R.id.imgbtn)
        // Opens full screen with the inline player passed to createIntent; the outcome returns
        // through onActivityResult.
        imgbtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivityForResult(
                    VimeoPlayerActivity.createIntent(
                        this@RecordedVideosActivity,
                        "REQUEST_ORIENTATION_AUTO", findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
                    ), REQUEST_CODE
                )
            }
        })

        // Vertical list whose rows come from the adapter attached below.
        rvRelated.layoutManager = LinearLayoutManager(this)
        rvRelated.itemAnimator = DefaultItemAnimator()
        txtTitle.text = title
        txtSubject.text = subject
        txtChapter.text = chapter

        // The web view is set up whichever player starts, as a related video may need it.
        webview.webViewClient = WebViewClient()

        // Scripts, popups and autoplay without a tap let an embedded page player start on its own,
        // and the WebViewClient set above keeps link navigation inside the view.
        webview.settings.javaScriptEnabled = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.pluginState = WebSettings.PluginState.ON
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.webChromeClient = WebChromeClient()
        // The choice rests on a substring test, so any url with "vimeo" anywhere goes to the
        // native player and every other url loads as a page.
        if (url.contains("vimeo")) {
            webview.visibility = View.GONE
            vimeoPlayer.visibility = View.VISIBLE
            imgbtn.visibility = View.VISIBLE
            setUpVimeo()
            // The player's own full-screen icon makes the same launch as imgbtn.
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).setFullscreenVisibility(true)
            findViewById<VimeoPlayerView>(R.id.vimeoPlayer).setFullscreenClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    startActivityForResult(
                        VimeoPlayerActivity.createIntent(
                            this@RecordedVideosActivity,
                            "REQUEST_ORIENTATION_AUTO", findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
                        ), REQUEST_CODE
                    )
                }
            })
        } else {
            vimeoPlayer.visibility = View.GONE
            webview.visibility = View.VISIBLE
            imgbtn.visibility = View.GONE
            webview.loadUrl(url)
        }
        val relatedAdapter = RelatedVideoAdapter(this, urlList, noList)
        rvRelated.adapter = relatedAdapter
        // Each tap is read from the tapped row's text views rather than from the lists, so the
        // row's bound text decides what plays.
        rvRelated.addOnItemTouchListener(RecyclerItemClickListenr(this,
            rvRelated, object : RecyclerItemClickListenr.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Overwriting the field makes onBackPressed choose its branch by the latest
                    // video, not the first one.
                    url = view.findViewById<TextView>(R.id.raw_txtrelatedvideourl).text.toString()
                    val topic = view.findViewById<TextView>(R.id.raw_txtrelated).text.toString()
                    val id = view.findViewById<TextView>(R.id.raw_txtrelatedno).text.toString()
                    // Uses the padded number shown in the row, so the entry "3#Intro" titles the
                    // screen "03.Intro".
                    txtTitle.text = "$id." + topic
                    if (url.contains("vimeo")) {
                        // The page's video stops with its page.
                        webview.loadUrl("about:blank")
                        webview.visibility = View.GONE
                        vimeoPlayer.visibility = View.VISIBLE
                        imgbtn.visibility = View.VISIBLE
                        // Initialises the same player view again with the id and hash taken from
                        // the new url.
                        setUpVimeo()
                        findViewById<VimeoPlayerView>(R.id.vimeoPlayer).setFullscreenVisibility(true)
                        findViewById<VimeoPlayerView>(R.id.vimeoPlayer).setFullscreenClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                startActivityForResult(
                                    VimeoPlayerActivity.createIntent(
                                        this@RecordedVideosActivity,
                                        "REQUEST_ORIENTATION_AUTO", findViewById<VimeoPlayerView>(R.id.vimeoPlayer)
                                    ), REQUEST_CODE
                                )
                            }
                        })
                    } else {
                        // Pausing first stops the hidden player from playing on under the page.
                        vimeoPlayer.pause()
                        vimeoPlayer.visibility = View.GONE
                        webview.visibility = View.VISIBLE
                        imgbtn.visibility = View.GONE
                        webview.loadUrl(url)
                        webview.clearHistory()
                    }
                }

                // Long presses do nothing.
                override fun onItemLongClick(view: View?, position: Int) {

                }
            }
        ))
    }

    /**
     * Sends the toolbar's up arrow through onBackPressed so playback stops the same way as with
     * the back key; returning true marks it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Stops playback before finishing: the Vimeo player is paused, and the web view is destroyed
     * along with its page (in both cases, as a related video may have used it).
     */
    override fun onBackPressed() {
        if (url.contains("vimeo")) {
            vimeoPlayer.pause()
            webview.destroy()
        } else {
            webview.clearHistory()
            webview.destroy()
        }
        super.onBackPressed()
    }


    /**
     * Binds one row per url, labels it from the matching "number#topic" entry and highlights the
     * card tapped last.
     */
    class RelatedVideoAdapter(context: Context, urls: List<String>, numbers: List<String>) :
        RecyclerView.Adapter<RelatedVideoAdapter.ViewHolder>() {
        var context: Context = context
        var urlData: List<String> = urls
        var numberData: List<String> = numbers
        /**
         * -1 matches no position, so no card starts highlighted.
         */
        var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.raw_related, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The row count follows urlData only.
            return urlData.size
        }

        /**
         * Finds each row's views once per holder so binding does not look them up again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvTopic = itemView.findViewById<TextView>(R.id.raw_txtrelated)
            var tvslno = itemView.findViewById<TextView>(R.id.raw_txtrelatedno)
            var tvurls = itemView.findViewById<TextView>(R.id.raw_txtrelatedvideourl)
            var tvupsource = itemView.findViewById<TextView>(R.id.raw_txtrelatedvideoupsource)
            var cardView = itemView.findViewById<CardView>(R.id.card_practice_exercise)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            if (!numberData.equals("")) {
                // Entries are "number#topic"
                val parts = numberData.get(position).split("#")
                holder.tvTopic.text = parts[1]
                // Single-digit numbers get a leading zero, e.g. "3#Intro" shows "03" and "Intro".
                // An entry without "#" throws on parts[1].
                if (parts[0].length == 1) {
                    holder.tvslno.text = "0" + parts[0]
                } else {
                    holder.tvslno.text = parts[0]
                }
            }
            // Fills the row's url text view, which the activity's item listener reads back on a
            // tap.
            holder.tvurls.text = urlData.get(position)
            // Captures this bind's position; notifyDataSetChanged rebinds every row, so the old
            // highlight clears and the new one is drawn.
            holder.cardView.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
            }
            // Both branches set a colour because holders are reused; otherwise a recycled card
            // would keep the highlight of the row it showed before.
            if (selectedPosition == position) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.noti_one))
            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
        }
    }


}
