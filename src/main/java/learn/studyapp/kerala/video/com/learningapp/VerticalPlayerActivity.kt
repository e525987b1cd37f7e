/*
 * Shows a list of video URLs from the launching intent as swipeable pages in a ViewPager2, opening
 * at a given index. onCreate reads the extras, marks the window secure, keeps the screen on, and
 * hands the pager, the URL list and the start index to VideosAdapter. moveToNextVideo steps the
 * pager forward and wraps to the first page, so it can only run after onCreate has set the
 * lateinit viewpager.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import learn.studyapp.kerala.video.com.learningapp.utils.VideosAdapter

class VerticalPlayerActivity : AppCompatActivity() {
    var subject = ""
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title = ""
    var chapter = ""
lateinit var viewpager:ViewPager2
    var url = ""
    lateinit var urlList: ArrayList<String>
    var startPosition: Int = 0
    var videoCount: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vertical_player)
        // FLAG_SECURE blocks screenshots and screen recording and blanks this window in the
        // recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Keeps the display awake while videos play, so the screen does not dim between touches.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_backwhite)
        supportActionBar!!.title = ""

        val extras: Bundle? = intent.extras
        if (extras != null) {
            // The intent must supply "subject", "chapter", "title" and "video"; if any of them is
            // missing, the !! throws.
            subject = extras.getString("subject")!!
            chapter = extras.getString("chapter")!!
            title = extras.getString("title")!!
            // Bundle.getInt returns 0 when "pos" is absent, so the pager then starts on the first
            // video.
            startPosition = extras.getInt("pos")
            urlList = extras.getStringArrayList("video")!!
            videoCount = urlList.size
        }
        viewpager = findViewById(R.id.viewpagerVideo)
        // The adapter receives the pager itself as well as the list, plus the index that playback
        // should begin at.
        val viewPagerAdapter = VideosAdapter(viewpager, urlList,startPosition)
        viewpager.adapter = viewPagerAdapter

    }

    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        // The toolbar Up arrow behaves exactly like the system back button.
        onBackPressed()
        return true
    }
    fun getUrlName():String{
        return url
    }
    /**
     * Advances one page with animation. It wraps to page 0 from the last page.
     */
    fun moveToNextVideo(){
        val currentPosition: Int = viewpager.currentItem
        // For example, with 5 videos lastPosition is 4: from page 4 the pager jumps to 0, and from
        // page 2 it goes to 3.
        val lastPosition: Int = viewpager.adapter!!.itemCount - 1
        val lastItem = currentPosition == lastPosition
        if (lastItem) {
            // The wrap to page 0 happens only while the pager has child views attached; otherwise
            // the call does nothing.
            if (viewpager.childCount > 0) {
                viewpager.setCurrentItem(0, true)
            }

        } else {
            viewpager.setCurrentItem(viewpager.currentItem + 1, true)
        }
    }


}
