/*
 * Shows one row per booked item with quantity, text, a German-formatted price and an extra line of
 * additional text that can be shown or hidden. getView builds each row and its ViewHolder and
 * records the holder in viewHolderHashMap by position. It then sets the extra text's starting
 * visibility from the "switchShowAdditionalText" preference. The row's info icon toggles that
 * text, and so does updateItem from outside, which finds the holder in the same map; updateItem
 * therefore only works for positions getView has already bound.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.model.BookedItemsModel;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BookedListItemsadapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so changes the caller makes to this list show after the next
     * redraw.
     */
    ArrayList<BookedItemsModel> bookedItemsModelsList;
    Context context;
    /**
     * Holds, for each position, the holder built by the latest getView call for that position;
     * updateItem reads it.
     */
    HashMap<Integer, ViewHolder> viewHolderHashMap;

    public BookedListItemsadapter(Context context, ArrayList<BookedItemsModel> bookedItemsModelsList1) {
        this.context = context;
        this.bookedItemsModelsList = bookedItemsModelsList1;
        viewHolderHashMap = new HashMap<Integer, ViewHolder>();
    }


    @Override
    public int getCount() {
        return bookedItemsModelsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the BookedItemsModel, so callers get an Integer
        // back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, so each holder and its
        // click listener belong to exactly this position.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.booked_items, parent, false);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.qty = convertView.findViewById(R.id.qty);
        viewHolder.addInfoText = convertView.findViewById(R.id.addInfoText);
        viewHolder.infoIcon = convertView.findViewById(R.id.infoIcon);
        viewHolder.hv = convertView.findViewById(R.id.hv);
        viewHolder.Text = convertView.findViewById(R.id.Text);
        viewHolder.Price = convertView.findViewById(R.id.Price);

        viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty additional text means there is nothing to show; the text must not be
                // null here or in the checks below.
                if (!bookedItemsModelsList.get(position).getAdditionalText().equalsIgnoreCase("")) {
                    // Double quotes are removed before display, so a text stored with surrounding
                    // quotes shows without them.
                    viewHolder.addInfoText.setText(bookedItemsModelsList.get(position).getAdditionalText().replace("\"", ""));
                    // hv and addInfoText are switched together: hidden if the text is currently
                    // shown, shown otherwise.
                    if (viewHolder.addInfoText.getVisibility() == View.VISIBLE) {
                        viewHolder.hv.setVisibility(View.GONE);
                        viewHolder.addInfoText.setVisibility(View.GONE);
                    } else {
                        viewHolder.hv.setVisibility(View.VISIBLE);
                        viewHolder.addInfoText.setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.NoAdditonalInfo), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // This keeps any quotes; the quote-free version replaces it below only when the preference
        // expands the row.
        viewHolder.addInfoText.setText(bookedItemsModelsList.get(position).getAdditionalText());

        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (bookedItemsModelsList.get(position).getAdditionalText().equalsIgnoreCase("")) {
            viewHolder.infoIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.infoIcon.setVisibility(View.VISIBLE);
        }

        // Both branches store the holder, so the map ends up holding this call's holder for the
        // position.
        if (viewHolderHashMap.containsKey(position)) {
            viewHolderHashMap.put(position, viewHolder);
        } else {
            viewHolderHashMap.put(position, viewHolder);
        }

        // When the preference "switchShowAdditionalText" is "true", non-empty
        // texts start expanded. In every other case they start collapsed.
        if (SelvoNorApplication.getInstance().useString("switchShowAdditionalText").equalsIgnoreCase("true")) {
            if (!bookedItemsModelsList.get(position).getAdditionalText().equalsIgnoreCase("")) {
                viewHolder.hv.setVisibility(View.VISIBLE);
                viewHolder.addInfoText.setVisibility(View.VISIBLE);
                viewHolder.addInfoText.setText(bookedItemsModelsList.get(position).getAdditionalText().replace("\"", ""));
            } else {
                viewHolder.hv.setVisibility(View.GONE);
                viewHolder.addInfoText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.hv.setVisibility(View.GONE);
            viewHolder.addInfoText.setVisibility(View.GONE);
        }

        // The quantity's string form gets a decimal comma, e.g. 2.5 becomes "2,5".
        viewHolder.qty.setText(String.valueOf(bookedItemsModelsList.get(position).getQTY()).replace(".", ","));
        viewHolder.Text.setText(String.valueOf(bookedItemsModelsList.get(position).getText()));
        // Locale.GERMANY gives a euro amount with a decimal comma, e.g. 12.5 formats as "12,50 €".
        String payPrice = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(bookedItemsModelsList.get(position).getEPrice());
        viewHolder.Price.setText(payPrice);
        return convertView;
    }

    /**
     * hv is shown and hidden together with addInfoText wherever visibility changes.
     */
    public class ViewHolder {

        TextView qty, Text, Price, addInfoText;
        ImageView infoIcon;
        HorizontalScrollView hv;
    }

    /**
     * Flips the extra text of an already bound row without rebinding it; position must have been
     * passed to getView first, since the holder is read from the map without a null check.
     */
    public void updateItem(int position) {
        ViewHolder viewHolder = viewHolderHashMap.get(position);

        if (viewHolder.addInfoText.getVisibility() == View.VISIBLE) {
            viewHolder.hv.setVisibility(View.GONE);
            viewHolder.addInfoText.setVisibility(View.GONE);
        } else {
            viewHolder.hv.setVisibility(View.VISIBLE);
            viewHolder.addInfoText.setVisibility(View.VISIBLE);
        }

    }


}
