package com.selvonor.posbillmobile.app.adapter;

import androidx.fragment.app.FragmentManager;

import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragMainGroups;

/** The booking screen's main-group pager: the same titled-fragment pager as FragMainGroups.SubAdapter. */
public class MyAdapter extends FragMainGroups.SubAdapter {

    public MyAdapter(FragmentManager fm) {
        super(fm);
    }
}
