/*
 * Shows a runner list whose row count is the length of the data string, with each row displaying
 * the same fixed text. getView inflates a new row on every call and does not use the recycled
 * view.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;

public class RunnerListAdapter extends BaseAdapter {

    Context mContext;
    String mData;

    public RunnerListAdapter(Context mContext, String mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A five-character string gives five rows; the characters themselves are never read.
        return mData.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.runner_list_items, parent, false);
        TextView tvName = myView.findViewById(R.id.tvName);
        tvName.setText("Bitburger 0,2l ");
        return myView;

    }
}
