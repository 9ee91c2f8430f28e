/*
 * Hosts a ViewPager that pages through every entry of one lesson, one CodePage per page.
 * onCreateView reads the lesson, the list size and the 1-based index from the arguments, attaches
 * the adapter and opens the page for that index. The adapter then builds each page on demand from
 * position + 1. The page change listener is attached, but all of its callbacks are empty.
 */
package dalveRo.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * fragment container for view pager.
 */

public class CodePageContainer extends Fragment {

    /**
     * Only lesson, index and listSize are set here, from the arguments.
     */
    private String lesson, title, code;
    private int index, listSize;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter myPagerAdapter;
    private SharedPreferences settings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View containerLayout =  inflater.inflate(R.layout.page_container, container, false);
        viewPager = containerLayout.findViewById(R.id.page_container);
        Bundle args = getArguments();
        if (args != null) {
            lesson = args.getString("lesson");
            listSize = args.getInt("listSize");
            index = args.getInt("index");
        }

        // Uses the child fragment manager, so page fragments are removed and restored with this
        // container.
        myPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        // Pages are 0-based and indexes are 1-based: index 3 opens position 2, and getItem builds
        // that page with index 3.
        viewPager.setCurrentItem(index - 1);
        viewPager.addOnPageChangeListener(pageChangeListener);

        return containerLayout;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int scrollState) {}
    };

    /**
     * The state-saving adapter drops off-screen page fragments and keeps their saved state, so a
     * long lesson does not hold every page in memory.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // listSize sets the page count; when it is zero, or when no arguments were given, the
            // pager has no pages.
            return listSize;
        }

        @Override
        public Fragment getItem(int position) {
            CodePage codePage = new CodePage();
            return codePage.getInstance(lesson, position + 1, listSize);
        }
    }

}
