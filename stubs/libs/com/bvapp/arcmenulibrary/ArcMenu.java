/*
 * Stacks the added items in a plain vertical column above a round "+" button that shows or hides
 * them without animation, unlike the library, which spreads its items along an arc.
 */
package com.bvapp.arcmenulibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the arc-menu library (not served): a round "+" button that shows and hides the
 * added items above it, each with its label beside it as a tooltip when tooltips are on. A tap on
 * an item calls its listener and closes the menu.
 */
public class ArcMenu extends LinearLayout {

    private final LinearLayout items;
    private boolean showTooltip;
    private int toolTipBackColor, toolTipCorner, toolTipPadding, toolTipTextSize, toolTipTextColor;
    private int childSize = LayoutParams.WRAP_CONTENT;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setVisibility(GONE);
        addView(items);
        TextView main = new TextView(context);
        main.setText("+");
        main.setTextSize(24);
        main.setTextColor(0xFFFFFFFF);
        main.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xFF1E88E5);
        main.setBackground(round);
        main.setOnClickListener(v -> items.setVisibility(items.getVisibility() == VISIBLE ? GONE : VISIBLE));
        addView(main, new LayoutParams(dp(56), dp(56)));
    }

    public void showTooltip(boolean show) {
        showTooltip = show;
    }

    public void setToolTipBackColor(int color) {
        toolTipBackColor = color;
    }

    public void setToolTipCorner(int cornerDp) {
        toolTipCorner = cornerDp;
    }

    public void setToolTipPadding(int paddingDp) {
        toolTipPadding = paddingDp;
    }

    public void setToolTipTextSize(int sp) {
        toolTipTextSize = sp;
    }

    public void setToolTipTextColor(int color) {
        toolTipTextColor = color;
    }

    public void setChildSize(int px) {
        childSize = px;
    }

    public void addItem(View item, String label, OnClickListener listener) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        if (showTooltip) {
            TextView tip = new TextView(getContext());
            tip.setText(label);
            tip.setTextSize(toolTipTextSize);
            tip.setTextColor(toolTipTextColor);
            int padding = dp(toolTipPadding);
            tip.setPadding(padding, padding, padding, padding);
            GradientDrawable back = new GradientDrawable();
            back.setColor(toolTipBackColor);
            back.setCornerRadius(dp(toolTipCorner));
            tip.setBackground(back);
            row.addView(tip);
        }
        item.setOnClickListener(v -> {
            listener.onClick(v);
            items.setVisibility(GONE);
        });
        row.addView(item, new LayoutParams(childSize, childSize));
        items.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
