/*
 * Builds a three-tab screen whose tabs and ViewPager stay in step, with each page supplied by the
 * inner pager adapter as a child fragment. onCreateView adds the tabs first, sizes the adapter
 * from the resulting tab count, and then wires pager-to-tab and tab-to-pager listeners so that a
 * swipe or a tap moves both.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.R

class DoubtsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view=   inflater.inflate(R.layout.fragment_doubts, container, false)
        var tabLayout = view.findViewById<TabLayout>(R.id.tabDoubt);
      var  viewPager = view.findViewById<ViewPager>(R.id.viewpagerDoubt)
        tabLayout.addTab(tabLayout.newTab().setText("Feed"))
        tabLayout.addTab(tabLayout.newTab().setText("My Doubts"))
        tabLayout.addTab(tabLayout.newTab().setText("My Answers"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // The adapter's page count is read from the tab count here, so it is 3 only because
        // exactly three tabs were added above. A tab added without a matching getItem case would
        // fall to the else branch.
        val adapter = MyAdapter(childFragmentManager, tabLayout.getTabCount())
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Selecting tab 2, for example, moves the pager to page 2 and MyAnswerFragment.
        // Reselecting or unselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.getPosition())
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    inner class MyAdapter(fm: FragmentManager,     // Init the tab numbers
                          internal var totalTabs: Int) : FragmentPagerAdapter(
        fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> FeedFragment()
                1 -> MyDoubtFragment()
                2 -> MyAnswerFragment()
                else -> MyAnswerFragment()
            }
        }

        override fun getCount(): Int {
            return totalTabs
        }

    }

    override fun onDestroy() {

        super.onDestroy()

    }

}
