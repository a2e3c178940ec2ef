/*
 * Shows a searchable list of articles, each row with its number, name, price in German currency
 * and a minus/plus counter. filter refills artikelsList, the list the rows are drawn from, out of
 * mDisplayValues, the full copy taken in the constructor. Counts live in qtyMap keyed by the
 * Artikel object, so a count stays with its article when filtering changes the positions.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.Artikel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ArtikelSearchAdapter extends BaseAdapter {
    Context mContext;
    /**
     * This is the caller's list itself; filter clears and refills it, so the caller sees the
     * filtered contents.
     */
    List<Artikel> artikelsList = null;
    /**
     * Copy of every article at construction, used as the source for each filter pass.
     */
    List<Artikel> mDisplayValues = new ArrayList<>();
    /**
     * Maps each position to the holder last bound to it; after recycling, that holder's view may
     * be shared with other positions.
     */
    HashMap<Integer, ViewHolder> viewHolderHashMap;
    HashMap<Artikel, Integer> qtyMap = new HashMap<Artikel, Integer>();


    Artikel artikelModel;

    public ArtikelSearchAdapter(Context c, List<Artikel> artikelsList) {
        mContext = c;
        this.artikelsList = artikelsList;
        this.mDisplayValues.addAll(artikelsList);
        viewHolderHashMap = new HashMap<Integer, ViewHolder>();
    }

    /**
     * Linear search by ArtikelID in the currently filtered list. It returns the index there, or -1
     * when nothing matches. An empty list returns -1 without parsing; otherwise a non-numeric
     * string throws NumberFormatException.
     */
    public int getID(String string) {
        for (int i = 0; i < artikelsList.size(); i++) {
            if (artikelsList.get(i).getArtikelID() == Integer.parseInt(string)) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return artikelsList.size();
    }

    public Object getItem(int position) {
        return artikelsList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Sets the shared field for this bind; boundArtikel below freezes it for the listeners.
        artikelModel = artikelsList.get(position);


        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.sub_item_articles, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.minus = convertView.findViewById(R.id.minus);
            viewHolder.tvAnr = convertView.findViewById(R.id.tvAnr);
            viewHolder.plus = convertView.findViewById(R.id.plus);
            viewHolder.tvData = convertView.findViewById(R.id.tvData);
            viewHolder.tvDemo = convertView.findViewById(R.id.tvDemo);
            viewHolder.articleName = convertView.findViewById(R.id.articleName);
            viewHolder.articlePrize = convertView.findViewById(R.id.articlePrize);

            viewHolder.llCustomNumberPicker = convertView.findViewById(R.id.llCustomNumberPicker);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolderHashMap.containsKey(position)) {
            viewHolderHashMap.put(position, viewHolder);
        } else {
            viewHolderHashMap.put(position, viewHolder);
        }


        viewHolder.tvAnr.setVisibility(View.VISIBLE);
        viewHolder.tvAnr.setText(artikelsList.get(position).getArtikelNr());

        viewHolder.articleName.setText(artikelModel.getText().replace("\"",""));


        String STRPreis = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(artikelModel.getPrice());
        viewHolder.articlePrize.setText(STRPreis);

        // A final local, so the click listeners update the article bound now and not whatever
        // artikelModel holds after later binds.
        final Artikel boundArtikel = artikelModel;
        Integer storedQty = qtyMap.get(boundArtikel);
        // Articles that were never counted show 0.
        viewHolder.tvData.setText(String.valueOf(storedQty != null ? storedQty : 0));

        // The count is kept per article in qtyMap and shown in tvData, not in the Artikel. Minus
        // stops at "0", so the count never goes negative.
        viewHolder.minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!viewHolder.tvData.getText().toString().equalsIgnoreCase("0")) {
                    int qty = Integer.parseInt(viewHolder.tvData.getText().toString());
                    qty = qty - 1;
                    qtyMap.put(boundArtikel, qty);
                    viewHolder.tvData.setText(String.valueOf(qty));
                }

            }
        });
        // Reads the current count from tvData, so "2" becomes 3, which is stored and shown. There
        // is no upper bound.
        viewHolder.plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int qty = Integer.parseInt(viewHolder.tvData.getText().toString());
                qty = qty + 1;
                qtyMap.put(boundArtikel, qty);

                viewHolder.tvData.setText(String.valueOf(qty));

            }
        });


        return convertView;
    }

    /**
     * Case-insensitive substring match on the name or the article number; "cola" keeps an article
     * named "Coca Cola". Empty input restores every article. The final notifyDataSetChanged makes
     * the rows redraw.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        artikelsList.clear();
        if (TextUtils.isEmpty(charText)) {
            artikelsList.addAll(mDisplayValues);
        } else {
            for (Artikel artikel : mDisplayValues) {
                if (artikel.getText().toLowerCase().contains(charText.toLowerCase()) || artikel.getArtikelNr().toLowerCase().contains(charText.toLowerCase())) {
                    artikelsList.add(artikel);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the whole list only when the row's tvDemo is not visible; otherwise it does nothing.
     * A position never bound has no holder, and reading it throws NullPointerException.
     */
    public void updateItem(int position) {

        //get the ViewHolder back to get fast UI access instead findById.
        ViewHolder holder = viewHolderHashMap.get(position);

        if (holder.tvDemo.getVisibility() != View.VISIBLE) {
            notifyDataSetChanged();
        }

    }

    public class ViewHolder {

        TextView articleName, articlePrize;
        TextView tvData, tvDemo, tvAnr;
        ImageView minus, plus;
        NumberPicker npNbJours;
        RelativeLayout rlMeterview;
        LinearLayout llCustomNumberPicker;
    }

}
