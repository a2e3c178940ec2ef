/*
 * Feeds a list with in-house voucher texts, one row per model, using the same pricelist row layout
 * as the price list. getView reuses a recycled row when given one and always rewrites its text
 * from the model at that position.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;

import java.util.ArrayList;

public class GetInHouseVoucherAdapter extends BaseAdapter {

    private Context mContext;
    ArrayList<GetInHouseTextModel> mPriceListAdapterArrayList = new ArrayList<>();

    public GetInHouseVoucherAdapter(Context mActivity, ArrayList<GetInHouseTextModel> mPriceListAdapterArrayList) {
        mContext = mActivity;
        this.mPriceListAdapterArrayList = mPriceListAdapterArrayList;
    }

    @Override
    public int getCount() {
        return mPriceListAdapterArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the model, so callers look the model up in their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pricelist, null);
        }
        TextView textView = convertView.findViewById(R.id.textPrice);
        // The text is set on every call because a recycled row still shows another position's
        // voucher text.
        textView.setText(mPriceListAdapterArrayList.get(position).getIHTText());
        return convertView;
    }
}
