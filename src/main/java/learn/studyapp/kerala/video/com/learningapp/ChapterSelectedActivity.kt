/*
 * Hosts four tab pages for one chapter in a ViewPager: classes, notes, practice and revision.
 * onCreate reads the chapter details and the originating mode from the intent extras. setupUI then
 * links the tabs and the pager in both directions and opens the tab that matches frmStr. Going
 * back starts ChapterActivity with frmStr as its "from" extra and finishes this screen.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import learn.studyapp.kerala.video.com.learningapp.ui.chapters.ClassesFragment
import learn.studyapp.kerala.video.com.learningapp.ui.chapters.NotesFragment
import learn.studyapp.kerala.video.com.learningapp.ui.chapters.PracticeFragment
import learn.studyapp.kerala.video.com.learningapp.ui.chapters.RevisionFragment

class ChapterSelectedActivity : AppCompatActivity() {

    var subjectName = ""
    var course_code = ""
    var chapter_no = ""
    var chapter_name = ""
    var frmStr: String = "home"
    lateinit var txtHeadActionBar: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_chapter_selected)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back);
        supportActionBar!!.setTitle("")
        val bundle = intent.extras
        // When extras exist, all five keys must be present, because each !! throws on a missing
        // key. Without extras, the empty defaults and "home" remain.
        if (bundle != null) {
            subjectName = intent.extras!!.getString("subject")!!
            course_code = intent.extras!!.getString("course_code")!!
            chapter_no = intent.extras!!.getString("chapter_no")!!
            chapter_name = intent.extras!!.getString("chapter_name")!!
            frmStr = intent.extras!!.getString("frmStr")!!
        }
        setupUI()
    }

    private fun setupUI() {
        val tabLayout = findViewById<TabLayout>(R.id.tabchapter)
        val viewPager = findViewById<ViewPager>(R.id.viewpagerchapter)
        txtHeadActionBar = findViewById(R.id.action_titletwo)
        txtHeadActionBar.setText(chapter_name)
        // This order fixes the indices used by getItem and by the selection below: 0 classes, 1
        // notes, 2 practice, 3 revision.
        tabLayout.addTab(tabLayout.newTab().setText("CLASSES"))
        tabLayout.addTab(tabLayout.newTab().setText("Notes"))
        tabLayout.addTab(tabLayout.newTab().setText("PRACTICE"))
        tabLayout.addTab(tabLayout.newTab().setText("Revision"))



        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        val adapter = MyAdapter(
            supportFragmentManager,
            tabLayout.tabCount
        )


        viewPager.adapter = adapter


        // Swipes move the tab highlight here, and the tab listener below moves the pager on taps.
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Both "exercise" and "practise" open PRACTICE. For example, "revise" selects index 3, and
        // onTabSelected then moves the pager to Revision.
        if (frmStr.equals("exercise")) {
            tabLayout.getTabAt(2)!!.select()
        }else if (frmStr.equals("practise")) {
            tabLayout.getTabAt(2)!!.select()
        }
        else if (frmStr.equals("revise")) {
            tabLayout.getTabAt(3)!!.select()
        }
        else  if (frmStr.equals("notes")) {
            tabLayout.getTabAt(1)!!.select()
        } else {
            // Tab 0 is already selected once added, so the pager stays on its first page.
            tabLayout.getTabAt(0)!!.select()
        }

    }

    fun getSubject(): String {
        return subjectName
    }


    fun getCourse(): String {
        return course_code
    }

    fun getChapterno(): String {
        return chapter_no
    }
    fun getChapterName(): String {
        return chapter_name
    }

    /**
     * With this behaviour, only the visible page is resumed.
     */
    internal inner class MyAdapter(
        fm: FragmentManager,
        internal var totalTabs: Int
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * This is called only for positions that have no fragment yet. The else branch is
         * unreached while totalTabs is 4.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return ClassesFragment()
                1 -> return NotesFragment()
                2 -> return PracticeFragment()
                3 -> return RevisionFragment()
                else -> return ClassesFragment()
            }
        }
        override fun getCount(): Int {
            return totalTabs
        }
    }

    /**
     * ChapterActivity needs the "from" extra set here, or its onCreate throws.
     */
    override fun onBackPressed() {
        val intent = Intent(this, ChapterActivity::class.java)
        intent.putExtra("from",frmStr)
        startActivity(intent)
        finish()
    }

    /* return set true when supportActionBar clicked */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true;
    }

}
