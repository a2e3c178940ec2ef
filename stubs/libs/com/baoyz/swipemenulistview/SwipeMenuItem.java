package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the swipe-menu list library's menu button (not served): a centred label of a fixed
 * width (setWidth, pixels) with an optional icon above the title.
 */
public class SwipeMenuItem extends TextView {

    public SwipeMenuItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }

    public void setTitleSize(int sp) {
        setTextSize(sp);
    }

    public void setIcon(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }
}
