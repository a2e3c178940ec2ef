/*
 * Builds the settings screen as a tabbed ViewPager holding the connection and general settings
 * fragments, and shows the app version. onCreateView fills the pager through setupViewPager, links
 * the TabLayout to it so tab titles come from the adapter, and appends the package versionName to
 * the version text view.
 */
package com.selvonor.posbillmobile.app.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.SettingsActivity;
import com.selvonor.posbillmobile.app.adapter.HomeFragViewPagerAdapter;

/**
 * Main Setting fragment
 *
 */
public class FragSettings extends Fragment {



    private ViewPager viewPager;

    private TabLayout mTabLayout;
private TextView versionNumber;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // A limit of 2 keeps pages beside the current one alive, so the tabs keep their views when
        // switching.
        viewPager.setOffscreenPageLimit(2);
        // The cast requires the host activity to be SettingsActivity; its tabPosition decides
        // whether item 2 is selected.
        if (((SettingsActivity) getActivity()).tabPosition == 2 ) {
            viewPager.setCurrentItem(2);
        }

        mTabLayout = view.findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(viewPager);
        versionNumber = view.findViewById(R.id.textViewVersionNumber);
        String ve="";
        // If the package lookup fails, ve stays empty and nothing is appended.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            ve = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Appends to the text already in the layout rather than replacing it.
        versionNumber.append(ve);

        return view;
}
    /**
     * The order of addFragment calls sets the tab order: connection settings at index 0, general
     * settings at index 1, with titles from string resources.
     */
    private void setupViewPager(ViewPager viewPager) {
        HomeFragViewPagerAdapter adapter = new HomeFragViewPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new FragConnectionSettings(),  getResources().getString(R.string.VERBINDUNG));
        adapter.addFragment(new FragGeneralSettings(), getResources().getString(R.string.ALLGEMEIN));
        viewPager.setAdapter(adapter);
    }
}
