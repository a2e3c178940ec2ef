/*
 * Shows articles as rows with name, German-formatted price and a plus/minus counter, and narrows
 * them by search text. artikelsList is the caller's list and holds what is shown, while
 * mDisplayValues is a copy of its entries made at construction. Every filter call rebuilds
 * artikelsList from that copy. Counts live in qtyMap keyed by article, so they follow the article
 * through recycling and filtering, and viewHolderHashMap lets updateItem reach the holder last
 * bound to a position.
 */
package com.selvonor.posbillmobile.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CustomPagerAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The same list object the constructor received, so filter and filterForSearch change the
     * caller's list in place.
     */
    ArrayList<Artikel> artikelsList;
    /**
     * Filled once in the constructor; articles added to artikelsList later are not in it and drop
     * out at the next filter call.
     */
    ArrayList<Artikel> mDisplayValues = new ArrayList<Artikel>();
    /**
     * Overwritten by every getView call; the click listeners use the final copy boundArtikel
     * instead.
     */
    Artikel model;
    /**
     * Holds, for each bound position, the holder used by the latest getView call for it.
     */
    HashMap<Integer, ViewHolder> viewHolderHashMap;
    /**
     * A missing entry means a count of 0; lookups rely on Artikel's equals and hashCode.
     */
    HashMap<Artikel, Integer> qtyMap = new HashMap<Artikel, Integer>();


    public CustomPagerAdapter(Context context, ArrayList<Artikel> modelObject) {
        this.mContext = context;
        this.artikelsList = modelObject;

        mDisplayValues.addAll(artikelsList);

        viewHolderHashMap = new HashMap<Integer, ViewHolder>();
    }

    @Override
    public int getCount() {
        return artikelsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the Artikel itself.
        return artikelsList.get(position);
    }

    @Override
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        model = artikelsList.get(position);
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.sub_item_articles, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.minus = view.findViewById(R.id.minus);
            viewHolder.tvAnr = view.findViewById(R.id.tvAnr);
            viewHolder.plus = view.findViewById(R.id.plus);
            viewHolder.tvData = view.findViewById(R.id.tvData);
            viewHolder.tvDemo = view.findViewById(R.id.tvDemo);
            viewHolder.articleName = view.findViewById(R.id.articleName);
            viewHolder.articlePrize = view.findViewById(R.id.articlePrize);
            viewHolder.llCustomNumberPicker = view.findViewById(R.id.llCustomNumberPicker);
            viewHolder.llItemView = view.findViewById(R.id.llItemView);
            // The layout's own background is saved as a ConstantState so it can be restored later
            // as a fresh Drawable.
            Drawable defaultBg = viewHolder.llItemView.getBackground();
            viewHolder.defaultBackground = defaultBg == null ? null : defaultBg.getConstantState();
            // The tag lets a recycled view reuse its holder instead of looking its views up again.
            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();
        }

        if (viewHolderHashMap.containsKey(position)) {
            viewHolderHashMap.put(position, viewHolder);
        } else {
            viewHolderHashMap.put(position, viewHolder);
        }

        viewHolder.articleName.setText(artikelsList.get(position).getText());
        String payPrice = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(model.getPrice());
        viewHolder.articlePrize.setText(payPrice);
        // The count is kept per article in qtyMap, so a recycled row shows its own article's count.
        final Artikel boundArtikel = model;
        Integer storedQty = qtyMap.get(boundArtikel);
        // An article that was never counted shows 0.
        viewHolder.tvData.setText(String.valueOf(storedQty != null ? storedQty : 0));

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At "0" the click does nothing, so a count cannot go below zero.
                if (!finalViewHolder.tvData.getText().toString().equalsIgnoreCase("0")) {
                    // The count is read back from the TextView, so it must hold an integer string;
                    // e.g. 3 becomes 2, is stored for the article, then shown.
                    int count = Integer.parseInt(finalViewHolder.tvData.getText().toString()) - 1;
                    qtyMap.put(boundArtikel, count);
                    finalViewHolder.tvData.setText(String.valueOf(count));
                }
            }
        });

        final ViewHolder finalViewHolder1 = viewHolder;
        viewHolder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit: 0 becomes 1, then 2 on the next click, and so on.
                int count = Integer.parseInt(finalViewHolder1.tvData.getText().toString()) + 1;
                qtyMap.put(boundArtikel, count);
                finalViewHolder1.tvData.setText(String.valueOf(count));
            }
        });

        // Custom colours apply only when "AllowChangeArticleColors" is "true". "#000000" means no
        // custom colour: the background goes back to the layout default and the font falls back to colorTextGreen.
        if (SelvoNorApplication.getInstance().useString("AllowChangeArticleColors").equalsIgnoreCase("true")) {
            // Example: a custom back colour with font "#000000" gives that background with
            // colorTextGreen text.
            if (!artikelsList.get(position).getHexBackColor().equalsIgnoreCase("#000000")) {
                viewHolder.llItemView.setBackgroundColor(Color.parseColor(artikelsList.get(position).getHexBackColor()));
                if (!artikelsList.get(position).getHexFontColor().equalsIgnoreCase("#000000")) {
                    viewHolder.articleName.setTextColor(Color.parseColor(artikelsList.get(position).getHexFontColor()));
                    viewHolder.articlePrize.setTextColor(Color.parseColor(artikelsList.get(position).getHexFontColor()));
                } else {

                    viewHolder.articleName.setTextColor(mContext.getResources().getColor(R.color.colorTextGreen));
                    viewHolder.articlePrize.setTextColor(mContext.getResources().getColor(R.color.colorTextGreen));
                }
            } else {
                // newDrawable gives this row its own instance of the saved default background
                // rather than a shared one.
                viewHolder.llItemView.setBackgroundDrawable(viewHolder.defaultBackground == null ? null : viewHolder.defaultBackground.newDrawable());
            }

            // This block runs whatever the background was, so the font colour ends up depending
            // only on HexFontColor.
            if (!artikelsList.get(position).getHexFontColor().equalsIgnoreCase("#000000")) {
                viewHolder.articleName.setTextColor(Color.parseColor(artikelsList.get(position).getHexFontColor()));
                viewHolder.articlePrize.setTextColor(Color.parseColor(artikelsList.get(position).getHexFontColor()));
            } else {

                viewHolder.articleName.setTextColor(mContext.getResources().getColor(R.color.colorTextGreen));
                viewHolder.articlePrize.setTextColor(mContext.getResources().getColor(R.color.colorTextGreen));
            }
        }



        return view;
    }

    public class ViewHolder {
        TextView articleName, articlePrize, tvData, tvDemo, tvAnr;
        ImageView minus, plus;
        RelativeLayout rlMeterview;
        NumberPicker npNbJours;
        LinearLayout llCustomNumberPicker, llItemView;
        Drawable.ConstantState defaultBackground;
    }

    public void filter(String text) {
        // Lowercased with the default locale, as the article texts are in the loop, so matching
        // ignores case, e.g. "col" keeps "Cola".
        text = text.toLowerCase(Locale.getDefault());
        // Clearing first means both branches rebuild the shown list entirely from mDisplayValues.
        artikelsList.clear();

        if (text.length() == 0) {
            artikelsList.addAll(mDisplayValues);
        } else {
            for (Artikel wp : mDisplayValues) {
                if (wp.getText().toLowerCase().contains(text.toLowerCase(Locale.getDefault()))) {
                    artikelsList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void filterForSearch(String charText) {
        artikelsList.clear();
        // TextUtils.isEmpty treats null and "" alike, so both bring back every article.
        if (TextUtils.isEmpty(charText)) {
            artikelsList.addAll(mDisplayValues);
            notifyDataSetChanged();
        } else {
            // notifyDataSetChanged runs once per article checked, and an exception while matching
            // is printed, leaving artikelsList with the matches found so far.
            try {
                for (Artikel wp : mDisplayValues) {
                    charText = charText.toLowerCase();
                    if (wp.getText().toLowerCase().contains(charText)) {
                        artikelsList.add(wp);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the whole list only when the holder's tvDemo for this position is not VISIBLE; the
     * position must already be bound, as the holder is read without a null check.
     */
    public void updateItem(int position, double tempQty) {
        ViewHolder viewHolder = viewHolderHashMap.get(position);
        if (viewHolder.tvDemo.getVisibility() != View.VISIBLE) {
            notifyDataSetChanged();
        }
    }


}
