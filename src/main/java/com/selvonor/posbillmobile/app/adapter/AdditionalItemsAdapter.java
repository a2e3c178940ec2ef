/*
 * Shows the additional items offered for a booking as a list, one row per GetAdditionalItemsModel,
 * with its text and its price formatted as German currency. The adapter keeps the caller's list by
 * reference and rebuilds each row view from scratch on every getView call.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.GetAdditionalItemsModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdditionalItemsAdapter extends BaseAdapter {

    private Context mContext;
    ArrayList<GetAdditionalItemsModel> getAdditionalItemsModelsArrayList = new ArrayList<GetAdditionalItemsModel>();


    /**
     * Holds whichever item getView bound most recently; it is overwritten on every call.
     */
    GetAdditionalItemsModel artikelModel;

    public AdditionalItemsAdapter(Context c, ArrayList<GetAdditionalItemsModel> getAdditionalItemsModelsArrayList) {
        mContext = c;

        this.getAdditionalItemsModelsArrayList = getAdditionalItemsModelsArrayList;
    }

    public int getCount() {
        return getAdditionalItemsModelsArrayList.size();
    }

    /**
     * Returns the position, not the model; callers needing the model read
     * getAdditionalItemsModelsArrayList directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        artikelModel = getAdditionalItemsModelsArrayList.get(position);


        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is always replaced by a fresh inflation, so recycled views are not reused
        // and the holder is only tagged onto the new view.
        convertView = mInflater.inflate(R.layout.addition_item_list, null);
        holder = new ViewHolder();
        holder.articleName = convertView.findViewById(R.id.articleName);
        holder.articlePrize = convertView.findViewById(R.id.articlePrize);

        holder.articleName.setText(artikelModel.getText());

        // German currency format gives a comma decimal and a trailing euro sign, e.g. 3.5 becomes
        // "3,50 €".
        String STRPreis = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(artikelModel.getPrice());
        holder.articlePrize.setText(STRPreis);



        convertView.setTag(holder);
        return convertView;
    }

    public class ViewHolder {
        TextView articleName, articlePrize;


    }
}
