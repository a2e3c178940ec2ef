/*
 * Lists deposit entries with bill text and a German-formatted price, and lets callers change a
 * row's quantity directly on its on-screen view. getView fills a row only when it inflates it and
 * records the row's holder in a map keyed by position. update later looks up that holder to write
 * the new quantity into both the model and the quantity TextView.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.GetDepositsModel;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GetDepositsAdapter extends BaseAdapter {

    private Context mContext;
    private GetDepositsModel model;
    private ArrayList<GetDepositsModel> mGetDepositsDataArrayList;
    private View view;

    /**
     * Keys are autoboxed Integer positions; values are the holders last drawn for them.
     */
    HashMap<Serializable, ViewHolder> viewHolderHashMap;

    public GetDepositsAdapter(Context mActivity, ArrayList<GetDepositsModel> mGetDepositsDataArrayList) {
        mContext = mActivity;
        this.mGetDepositsDataArrayList = mGetDepositsDataArrayList;
        viewHolderHashMap = new HashMap<>();
    }

    /**
     * Each position gets its own view type, so the ListView only hands back a convertView built
     * for the same position and the text set at inflation stays correct without rebinding;
     * Math.max keeps the count at least 1 for an empty list.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mGetDepositsDataArrayList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        model = mGetDepositsDataArrayList.get(position);

        if (convertView == null) {

            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.get_deposits, null, true);
            view = convertView;
            holder = new ViewHolder();
            holder.tvPrice = view.findViewById(R.id.tvPrice);
            holder.tvBilltext = view.findViewById(R.id.tvBilltext);
            holder.qty = view.findViewById(R.id.qty);
            holder.tvBilltext.setText(mGetDepositsDataArrayList.get(position).getBillTest());
            double getPrice = mGetDepositsDataArrayList.get(position).getPrice();
            String formattedPrice = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(getPrice);
            holder.tvPrice.setText(formattedPrice);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches store the holder, so the map always holds the most recent holder for each
        // position that has been drawn.
        if (viewHolderHashMap.containsKey(position)) {

            viewHolderHashMap.put(position, holder);

            return convertView;
        } else {

            viewHolderHashMap.put(position, holder);

        }
        return convertView;
    }

    /**
     * pos must already have been passed to getView, or the map returns no holder. The count is
     * shown with a comma decimal separator: 2.5 becomes "2,5" and 3.0 becomes "3,0".
     */
    public void update(int pos, double count) {
        ViewHolder holder = viewHolderHashMap.get(pos);
        mGetDepositsDataArrayList.get(pos).setQty(count);
        String getqty = String.valueOf(count).replace(".", ",");
        holder.qty.setText(getqty);
    }

    public class ViewHolder {
        TextView tvPrice, tvBilltext, qty;
        LinearLayout llItem;
    }

}
