/*
 * Lists the given strings, inflating one row per array entry with that string in a TextView.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;

public class GetAddtionalTestsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference; getCount reads its length, so a null array would throw there.
     */
    String[] mDataList;

    public GetAddtionalTestsAdapter(Context mContext, String[] mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the string.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and replaces convertView.
        convertView = mInflater.inflate(R.layout.get_additinal_text_layout, parent, false);
        TextView tvData = convertView.findViewById(R.id.tvData);
        // String.valueOf turns a null entry into the text "null".
        tvData.setText(String.valueOf(mDataList[position]));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
