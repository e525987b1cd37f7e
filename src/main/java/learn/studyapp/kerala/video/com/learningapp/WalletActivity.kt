/*
 * Shows the user's coin balance above two tabs that explain how to earn and spend coins. setupUI
 * links a TabLayout and a ViewPager in both directions and uses MyAdapter to supply one fragment
 * per tab. When the network check passes, it fetches the point total through Retrofit and writes
 * it into txtPoints; otherwise it shows a "Network Failure" snackbar. Back and Up both start a
 * screen chosen by the "from" extra and then finish this one.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import androidx.appcompat.app.AppCompatActivity
import learn.studyapp.kerala.video.com.learningapp.Model.unreadcount
import learn.studyapp.kerala.video.com.learningapp.ui.wallet.EarnGemsFragment
import learn.studyapp.kerala.video.com.learningapp.ui.wallet.UseGemsFragment
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletActivity : AppCompatActivity() {
    private lateinit var txtActionbartitle: TextView
    /**
     * Holds the caller's name from the extras; onBackPressed compares it with "notification" and
     * "profile" to decide where to go.
     */
    private lateinit var from: String
    /**
     * Filled in later by the pointsfromserver callback, not during setup.
     */
    private lateinit var txtPoints: TextView
    private lateinit var clMain: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.title = ""

        setupUI()


    }

    private fun setupUI() {
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.text = getString(R.string.my_wallet)

        val extras: Bundle? = intent.extras
        if (extras != null) {
            from = extras.getString("from")!!
        }

        val tabview: TabLayout = findViewById(R.id.tabwallet)
        val viewPager = findViewById<ViewPager>(R.id.viewpagerwallet)
        txtPoints = findViewById(R.id.tv_dash_walletamount)
        clMain = findViewById(R.id.cl_mainwallet)

        // The order in which tabs are added must match the adapter positions: 0 is the earn tab
        // and 1 is the use tab.
        tabview.addTab(tabview!!.newTab().setText("How to earn Coins ?"))

        tabview.addTab(tabview!!.newTab().setText("How to use Coins ?"))


        tabview.tabGravity = TabLayout.GRAVITY_FILL


        // tabCount is 2 at this point, so getCount returns 2 and the pager has two pages.
        val adapter = MyAdapter(
            supportFragmentManager, tabview.tabCount
        )
        viewPager.adapter = adapter
        // This listener moves the tab indicator when the user swipes, and the tab listener below
        // moves the pager when a tab is tapped, so the two stay in step.
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabview
            )
        )
        tabview.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        if (Constantz.networkCheck(this)) {
            pointsfromserver()
        } else {
            val snackbar = Snackbar.make(
                clMain,
                "Network Failure",
                Snackbar.LENGTH_LONG
            )
            snackbar.show()
        }
    }

    override fun onBackPressed() {
        val intent: Intent
        // Instead of popping the back stack, this starts a new activity: "notification" opens
        // NotificationActivity, "profile" opens MyProfileActivity, and any other value opens
        // MainActivity.
        intent = if (from == "notification") {
            Intent(this, NotificationActivity::class.java)
        } else if (from == "profile") {
            Intent(this, MyProfileActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
     * RESUMED; the other page stops at STARTED.
     */
    class MyAdapter(
        fm: FragmentManager,
        internal var totalTabs: Int
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        // this is for fragment tabs
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {

                    EarnGemsFragment()

                }
                1 -> {

                    UseGemsFragment()

                }
                else -> {

                    // Any position beyond 1 falls back to the earn fragment.
                    EarnGemsFragment()

                }
            }
        }

        // this counts total number of tabs
        override fun getCount(): Int {
            return totalTabs
        }
    }

    /**
     * Reads the stored "onesignal" id and a stored token, builds a Bearer header from the token,
     * and sends the activitypoint request. enqueue returns immediately, and the result arrives
     * later in one of the two callbacks.
     */
    fun pointsfromserver() {
        val preferenceHelper = PreferenceHelper(this)
        val oneSignalId = preferenceHelper.getString("onesignal")!!
        val header = "Bearer " + PreferenceHelper(this).getString("")!!

        val service = ApiClient.buildService(ApiInterface::class.java)

        val call = service.activitypoint(
            getString(R.string.accept),
            header,
            oneSignalId
        )
        call.enqueue(object : Callback<unreadcount> {
            override fun onFailure(call: Call<unreadcount>, t: Throwable) {
                // The failed call is cancelled, and the error message is shown in a short toast.
                call.cancel()
                Toast.makeText(
                    this@WalletActivity,
                    t.message.toString(),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(call: Call<unreadcount>, response: Response<unreadcount>) {
                // A non-2xx response leaves the displayed total unchanged.
                if (response.isSuccessful) {
                    val data = response.body()!!
                    // status must equal "TRUE" exactly; any other value replaces the total with
                    // blank spaces.
                    if (data.status == "TRUE") {
                        val points = data.totalPoints
                        txtPoints.text = points
                    } else {
                        txtPoints.text = "  "
                    }


                }

            }

        }
        )
    }
}
