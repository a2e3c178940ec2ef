/*
 * Shows one scrollable tab per sub-heading, each tab holding a page of articles. newInstance
 * stores the sub-heading list and an article list as serializable fragment arguments. onCreateView
 * inflates the layout, reads both lists back and, when the sub-heading list is present, calls
 * setupViewPager. setupViewPager fills a SubAdapter with one FragSubGroupsArticles page per
 * sub-heading and binds it to the ViewPager and the TabLayout. SubAdapter keeps the titles and
 * pages on the same positions.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragMainGroups extends Fragment {

    View v;
    ViewPager mViewPager;
    TabLayout tabLayout;
    SubAdapter adapter;
    List<Artikel> artikelsList = new ArrayList<>();
    ArrayList<ViewGetHgugartPageSubHeading> subHeadingLsit = new ArrayList<>();

    public FragMainGroups() {

    }

    /**
     * Both lists are cast to Serializable here, and onCreateView casts them back to ArrayList, so
     * callers should pass ArrayList instances.
     */
    public static Fragment newInstance(List<ViewGetHgugartPageSubHeading> data, List<Artikel> items) {
        Fragment f = new FragMainGroups();
        Bundle b = new Bundle();
        b.putSerializable("key", (Serializable) data);
        b.putSerializable("keyItems", (Serializable) items);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_sub_frag_one, container, false);

        mViewPager = v.findViewById(R.id.viewpager);
        tabLayout = v.findViewById(R.id.tabLayout);

        Bundle b = getArguments();
        // Without arguments the fields keep their initial empty lists, so setupViewPager still
        // runs and builds a pager with no tabs.
        if (b != null) {
            subHeadingLsit = (ArrayList<ViewGetHgugartPageSubHeading>) b.getSerializable("key");
            artikelsList = (ArrayList<Artikel>) b.getSerializable("keyItems");
        }
        // The list is null when the bundle exists but has no "key" entry; then no adapter is set
        // and the pager stays empty.
        if (subHeadingLsit != null)
            setupViewPager();

        return v;
    }

    private void setupViewPager() {
        // Stops page building when the fragment is not attached to its host, because the child
        // fragment manager below needs that host.
        if (!isAdded())
            return;
        adapter = new SubAdapter(getChildFragmentManager());
        // Position i in the adapter matches sub-heading i: that sub-heading's articles fill the
        // page and getSubGrp() becomes its tab title.
        for (int i = 0; i < subHeadingLsit.size(); i++)
            adapter.addFragment(FragSubGroupsArticles.newInstance(subHeadingLsit.get(i).getArtikel()), subHeadingLsit.get(i).getSubGrp());

        // Keeps up to three pages on each side of the current page alive, so nearby tabs are not
        // recreated when the user switches between them.
        mViewPager.setOffscreenPageLimit(3);
        // The TabLayout is linked to the pager before the adapter is set; it takes its tab titles
        // from getPageTitle once the adapter is attached.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setting the adapter
        mViewPager.setAdapter(adapter);
        mViewPager.getAdapter().notifyDataSetChanged();

    }
    /**
     * Pager adapter over fragments that are all created in advance; addFragment appends to two
     * parallel lists so that each page and its title stay at the same index.
     */
    public static class SubAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public SubAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        /**
         * Returning POSITION_NONE for every page tells the pager that no page keeps its position,
         * so each notifyDataSetChanged rebuilds every live page instead of reusing it.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
