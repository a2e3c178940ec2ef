/*
 * Shows the split-operation screen; onCreateView only inflates the layout and returns it, without
 * attaching any data or listeners.
 */
package com.selvonor.posbillmobile.app.fragment.split;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvonor.posbillmobile.app.R;

public class SplitFragSplitVorgang extends Fragment
{

    public SplitFragSplitVorgang()
    {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_split_frag_split_vorgang, container, false);


        return view;

    }
}
