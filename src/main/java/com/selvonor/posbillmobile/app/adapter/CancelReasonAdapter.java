/*
 * Lists cancellation reasons as one text row each, taken from the list given to the constructor.
 * Because every position has its own view type, getView sets the text only when it inflates a row,
 * and a reused row already shows its own reason.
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

public class CancelReasonAdapter extends BaseAdapter {

    /**
     * This empty list is replaced by the constructor's argument, which is kept by reference.
     */
    ArrayList<String> cancelReasonList = new ArrayList<>();

    Context mContext;

    public CancelReasonAdapter(Context mContext, ArrayList<String> mData) {
        this.mContext = mContext;
        this.cancelReasonList = mData;
    }

    @Override
    public int getCount() {
        return cancelReasonList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the reason string.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position gets its own view type, and the type count equals the item count (at least one). A recycled
     * view therefore only returns to the position it was built for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets its text; a non-null convertView is returned unchanged.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.cancel_reason, parent, false);

            // The holder is not stored as the view's tag, so it serves only to set the text here.
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvReason = convertView.findViewById(R.id.tvReason);

            viewHolder.tvReason.setText(cancelReasonList.get(position));
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tvReason;
    }


}
