package com.selvonor.posbillmobile.app.adapter;

import androidx.fragment.app.FragmentManager;

import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragMainGroups;

/** The settings tabs' pager: the same titled-fragment pager as FragMainGroups.SubAdapter. */
public class HomeFragViewPagerAdapter extends FragMainGroups.SubAdapter {

    public HomeFragViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
