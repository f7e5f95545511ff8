/*
 * Builds the main screen's two-page pager, a contact list and a "more" page, with tab titles from
 * a string array. Swipe gestures are consumed by the pager's touch listener, so pages change
 * through the tabs. Each page change is reported to MainActivity, which records it and shows or
 * hides its button. The hosting activity must be a MainActivity, because it is cast to the page
 * listener.
 */
package net.brivabex.wsp;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.brivabex.wsp.contact.ContactListFragment;

public class MainPagerFragment extends Fragment {

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_pager, container, false);

        pager = rootView.findViewById(R.id.pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pager.setAdapter(new MainPagerAdapter(getActivity(), getChildFragmentManager()));
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //return true - disabled touch
            }
        });
        pager.addOnPageChangeListener((MainActivity) getActivity());
        TabLayout tabLayout = rootView.findViewById(R.id.toolbarTabs);
        tabLayout.setupWithViewPager(pager);

        // Assumes at least two tabs; the second one shows a dots icon.
        TabLayout.Tab tabMore = tabLayout.getTabAt(1);
        tabMore.setIcon(R.mipmap.ic_dots);

        return rootView;
    }

    /**
     * The page count follows the string array's length, while getItem has pages only for positions
     * 0 and 1.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles;

        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            tabTitles = context.getResources().getStringArray(R.array.tabTitles);
        }

        // fragment shown for the given tab
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new ContactListFragment();
            } else if (position == 1) {
                fragment = new MoreFragment();
            }
            return fragment;
        }

        // number of tabs
        @Override
        public int getCount() {
            return tabTitles == null ? 0 : tabTitles.length;
        }

        // title of the given tab
        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the position number as text when no titles were loaded.
            return tabTitles == null ? "" + position : tabTitles[position];
        }
    }
}
