/*
 * Shows the billing screen: it inflates the billing layout and fills its list view with a
 * RunnerListAdapter built from the host activity and a fixed string, with no data loading of its
 * own.
 */
package com.selvonor.posbillmobile.app.fragment.Billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.adapter.RunnerListAdapter;

public class BillingFrag extends Fragment {

    private ListView mBillingListview;

    public BillingFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_billing, container, false);
        mBillingListview = rootView.findViewById(R.id.billingListview);

        // The list's rows come only from this adapter; nothing here reloads or updates it after
        // creation.
        RunnerListAdapter mRunnerListAdapter = new RunnerListAdapter(getActivity(),"czgsbjsj");
        mBillingListview.setAdapter(mRunnerListAdapter);
        return rootView;
    }
}
