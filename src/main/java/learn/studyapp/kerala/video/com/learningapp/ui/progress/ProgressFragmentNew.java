/*
 * Hosts a two-tab screen: a ViewPager whose adapter creates the attendance and exam performance
 * pages, linked to a TabLayout that takes its tab labels from getPageTitle. The pages are children
 * of this fragment, so they are managed by its child fragment manager.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import learn.studyapp.kerala.video.com.learningapp.R;

public class ProgressFragmentNew extends Fragment {

    public ProgressFragmentNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_progress_report, container, false);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout2);
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * FragmentPagerAdapter keeps each page fragment in the manager after it is first made, and
     * calls getItem only for positions that have not been created yet.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * This must match the cases handled in getItem and getPageTitle; positions at or above it
         * are never requested.
         */
        private int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // attendance page
                    return new AttendanceFragment();
                case 1: // exam performance page
                    return new ExamPerformanceFragment();
                // Any position other than 0 or 1 falls back to the attendance page.
                default:
                    return new AttendanceFragment();
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Attendance";
                case 1:
                    return "Exam performance";
                default:
                    // Out-of-range positions have no title.
                    return null;
            }
        }
    }
}
