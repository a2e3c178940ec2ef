/*
 * Supplies a list of strings to a spinner or list, one row_textview row per string. getView
 * inflates a row only when no recycled view is given, caching its TextView in a ListContent holder
 * stored as the view's tag. Reused rows skip findViewById and just receive the string at the
 * current position.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> title = new ArrayList<>();

    private LayoutInflater mInflater;

    public SpinnerAdapter(Context context, ArrayList<String> title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string; callers read title themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {

        ListContent holder;
        if (vi == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = mInflater.inflate(R.layout.row_textview, null);
            holder = new ListContent();
            holder.text = vi.findViewById(R.id.textView1);
            vi.setTag(holder);
        } else {
            holder = (ListContent) vi.getTag();
        }

        holder.text.setText(title.get(position));

        return vi;
    }
    /**
     * Holder kept in each row's tag; being static, it holds no reference to the adapter.
     */
    static class ListContent {
        TextView text;
    }

}
